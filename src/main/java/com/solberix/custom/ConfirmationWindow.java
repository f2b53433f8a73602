package com.solberix.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A yes/no question in a dialog, shown on creation; subclasses act on the answer. */
public class ConfirmationWindow {
    private final AlertDialog dialog;

    public ConfirmationWindow(Context context, String negativeButtonTitle, String message) {
        dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        setPositiveResponse();
                    }
                })
                .setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        setNegativeResponse();
                    }
                }).create();
        dialog.show();
    }

    protected void setNegativeResponse() {
        dialog.dismiss();
    }

    protected void setPositiveResponse() {
        dialog.dismiss();
    }
}
