/*
 * Bottom-sheet callback that does nothing on state changes and zeroes the sheet's vertical
 * translation on its first slide event only, the same as SingleChatActivityClosure.
 */
package com.solberix.activities;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

class SingleChatActivityClosure2 extends BottomSheetBehavior.BottomSheetCallback {

    final SingleChatActivity chatActivity;
    /**
     * Kept per instance, so each callback resets the translation once.
     */
    boolean first=true;

    SingleChatActivityClosure2(SingleChatActivity singleChatActivity) {
        chatActivity = singleChatActivity;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {

    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        if (first){
            first = false;
            bottomSheet.setTranslationY(0);}
    }
}
