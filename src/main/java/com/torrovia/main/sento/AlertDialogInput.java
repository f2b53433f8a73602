/*
 * A dialog with a single text field that passes the typed code to the host MainActivity when OK is
 * pressed. The host must be a MainActivity, or the cast fails; Cancel closes the dialog without a
 * callback.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

public class AlertDialogInput extends DialogFragment implements DialogInterface.OnClickListener {
		
		private EditText editQuantity;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			editQuantity = new EditText(getActivity());
			// The second setTitle replaces the first, so the dialog shows "Attention!".
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.app_name)
					.setMessage("Please enter your Code:")
					.setTitle("Attention!")
					.setPositiveButton("OK", this)
					.setNegativeButton("CANCEL", null).setView(editQuantity)
					.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Passes the text as typed, even when empty; no trimming or checking is done here.
			String stringEnteredByUser = editQuantity.getText().toString();
			((MainActivity) getActivity())
					.onUserSelectValue(stringEnteredByUser);
			dialog.dismiss();
		}
	}
