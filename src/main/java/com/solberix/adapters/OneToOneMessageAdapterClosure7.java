/*
 * Click listener that opens the file named by the whole message text through FileOpenIntentHelper,
 * using the clicked view's context. Unlike OneToOneMessageAdapterClosure10, it does no '#'
 * splitting.
 */
package com.solberix.adapters;

import android.view.View;

import com.solberix.helpers.FileOpenIntentHelper;
import com.solberix.models.OneOnOneMessage;

class OneToOneMessageAdapterClosure7 implements View.OnClickListener {
    private final OneToOneMessageAdapter adapter;
    private final OneOnOneMessage message;

    OneToOneMessageAdapterClosure7(OneToOneMessageAdapter adapter, OneOnOneMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        try {
            // Exceptions from the helper are printed, not rethrown.
            FileOpenIntentHelper.openFile(view.getContext(), message.message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
