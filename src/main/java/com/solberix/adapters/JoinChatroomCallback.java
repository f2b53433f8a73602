/*
 * Ends the non-cancelable progress dialog that OneToOneMessageAdapterClosure15 shows while joining
 * a chatroom. Success and failure both dismiss it, so the dialog does not stay up whichever way
 * the join ends.
 */
package com.solberix.adapters;

import android.app.ProgressDialog;

import com.solberix.interfaces.CometchatCallbacks;

class JoinChatroomCallback implements CometchatCallbacks {
    private final OneToOneMessageAdapterClosure15 span;
    private final ProgressDialog progressDialog;

    JoinChatroomCallback(OneToOneMessageAdapterClosure15 span, ProgressDialog progressDialog) {
        this.span = span;
        this.progressDialog = progressDialog;
    }

    @Override
    public void successCallback() {
        // A null dialog is skipped, so callers may pass none.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void failCallback() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
