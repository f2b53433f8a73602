/*
 * Click listener that opens ImagePreviewActivity with the message's own text as
 * INTENT_IMAGE_MESSAGE. Unlike OneToOneMessageAdapterClosure, the value is read from the message
 * at click time.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;
import com.solberix.models.OneOnOneMessage;

class OneToOneMessageAdapterClosure3 implements View.OnClickListener {
    private final OneToOneMessageAdapter adapter;
    private final OneOnOneMessage message;

    OneToOneMessageAdapterClosure3(OneToOneMessageAdapter adapter, OneOnOneMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // Failures to start the activity are printed and swallowed.
        try {
            Intent intent = new Intent(adapter.context, ImagePreviewActivity.class);
            intent.putExtra("INTENT_IMAGE_MESSAGE", message.message);
            adapter.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
