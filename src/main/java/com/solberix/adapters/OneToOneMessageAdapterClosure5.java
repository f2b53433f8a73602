/*
 * Click listener with the same effect as OneToOneMessageAdapterClosure4: it opens
 * ImagePreviewActivity with element 1 of the captured array as INTENT_IMAGE_MESSAGE.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;

class OneToOneMessageAdapterClosure5 implements View.OnClickListener {
    private final String[] handwriteMessDownloaded;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure5(OneToOneMessageAdapter adapter, String[] handwriteMessDownloaded) {
        this.adapter = adapter;
        this.handwriteMessDownloaded = handwriteMessDownloaded;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(adapter.context, ImagePreviewActivity.class);
            // The array is read when clicked. With fewer than two elements, the
            // ArrayIndexOutOfBoundsException is caught and printed, and the screen stays
            // unchanged.
            intent.putExtra("INTENT_IMAGE_MESSAGE", handwriteMessDownloaded[1]);
            adapter.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
