/*
 * Click listener that opens ImagePreviewActivity for an image URL captured at construction, passed
 * under the extra key INTENT_IMAGE_MESSAGE.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;

class OneToOneMessageAdapterClosure implements View.OnClickListener {
    private final OneToOneMessageAdapter adapter;
    private final String absoluteUrl;

    OneToOneMessageAdapterClosure(OneToOneMessageAdapter adapter, String absoluteUrl) {
        this.adapter = adapter;
        this.absoluteUrl = absoluteUrl;
    }

    @Override
    public void onClick(View view) {
        // Any exception from building or starting the intent is printed and swallowed, so a failed
        // launch leaves the list as it was.
        try {
            Intent intent = new Intent(adapter.context, ImagePreviewActivity.class);
            intent.putExtra("INTENT_IMAGE_MESSAGE", absoluteUrl);
            adapter.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
