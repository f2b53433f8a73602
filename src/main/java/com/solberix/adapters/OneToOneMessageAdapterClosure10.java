/*
 * Click listener that opens a file whose path is embedded in the message text after a '#'
 * separator.
 */
package com.solberix.adapters;

import android.view.View;

import com.solberix.helpers.FileOpenIntentHelper;
import com.solberix.models.OneOnOneMessage;

class OneToOneMessageAdapterClosure10 implements View.OnClickListener {
    private final OneToOneMessageAdapter adapter;
    private final OneOnOneMessage message;

    OneToOneMessageAdapterClosure10(OneToOneMessageAdapter adapter, OneOnOneMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // Takes the second '#'-separated piece and trims it, e.g. "doc#/files/a.pdf " gives
        // "/files/a.pdf". The text must contain a '#', because this split runs outside the try.
        String messages = message.message.split("#")[1];
        messages = messages.trim();
        try {
            FileOpenIntentHelper.openFile(view.getContext(), messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
