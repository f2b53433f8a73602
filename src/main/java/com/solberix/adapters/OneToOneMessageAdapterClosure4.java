/*
 * Click listener that opens ImagePreviewActivity for element 1 of an array captured at
 * construction.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;

class OneToOneMessageAdapterClosure4 implements View.OnClickListener {
    private final String[] handwriteMess;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure4(OneToOneMessageAdapter adapter, String[] handwriteMess) {
        this.adapter = adapter;
        this.handwriteMess = handwriteMess;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(adapter.context, ImagePreviewActivity.class);
            // handwriteMess needs at least two elements, e.g. {"x", "img.png"} previews img.png. A
            // shorter array throws inside the try, the exception is printed, and no preview opens.
            intent.putExtra("INTENT_IMAGE_MESSAGE", handwriteMess[1]);
            adapter.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
