/*
 * Opens the image preview for a handwritten message, using the second entry of handwriteMess as
 * the INTENT_IMAGE_MESSAGE extra.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;

class ChatroomMessageAdapterClosure4 implements View.OnClickListener {

    final String[] handwriteMess;
    final ChatroomMessageAdapter adapter;

    ChatroomMessageAdapterClosure4(ChatroomMessageAdapter adapter, String[] handwriteMess) {
        this.adapter = adapter;
        this.handwriteMess = handwriteMess;
    }

    @Override
    public void onClick(View v) {
        try {

            Intent intent = new Intent(adapter.getContext(), ImagePreviewActivity.class);
            // handwriteMess must have at least two entries. A one-entry array makes this line
            // throw, and the catch below prints the error and ignores the tap.
            intent.putExtra("INTENT_IMAGE_MESSAGE", handwriteMess[1]);
            adapter.getContext().startActivity(intent);
            // Tapped on image
        } catch (Exception ex) {
            // A nested try makes sure even printing the stack trace cannot throw out of onClick.
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
