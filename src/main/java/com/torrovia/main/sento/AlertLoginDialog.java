/*
 * Shows a non-cancelable alert with a title, a message and one "Ok" button whose action is chosen
 * by closeoption: when true the button finishes the hosting activity, otherwise a "url" type opens
 * objId with ACTION_VIEW. Constructor arguments live in fields, are written to the saved-state
 * bundle and are read back in onCreateDialog when the fragment is re-created.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AlertLoginDialog extends DialogFragment {

	private String testomessaggio = null;
	private String titolomessaggio = null;
	private String type = null;
	private String objId = null;
	private boolean closeoption = true;
	private Context context = null;

	/**
	 * Used by the framework when it re-creates the fragment; the fields then come from the saved
	 * bundle.
	 */
	public AlertLoginDialog() {
	}

	public AlertLoginDialog(String testo, String titolo, String type,
			String objId, Context c, boolean closeoption) {
		this.testomessaggio = testo;
		this.titolomessaggio = titolo;
		this.type = type;
		this.objId = objId;
		this.closeoption = closeoption;

		this.context = c;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("testomessaggio", testomessaggio);
		outState.putString("titolomessaggio", titolomessaggio);
		outState.putString("type", type);
		outState.putString("objId", objId);
		// These keys must match the ones read back in onCreateDialog.
		outState.putBoolean("closeoption", closeoption);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// ricreato dopo una rotazione: riprendo il messaggio salvato
		if (savedInstanceState != null) {
			testomessaggio = savedInstanceState.getString("testomessaggio");
			titolomessaggio = savedInstanceState.getString("titolomessaggio");
			type = savedInstanceState.getString("type");
			objId = savedInstanceState.getString("objId");
			closeoption = savedInstanceState.getBoolean("closeoption");
		}

		DialogInterface.OnClickListener dialogClickListener_close = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Expects type to be non-null when closeoption is false; any value other than
					// "url" makes Ok only dismiss the dialog.
					if (type.equals("url")) {
						Intent messageIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(objId));
						startActivity(messageIntent);
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}

			}
		};

		DialogInterface.OnClickListener dialogClickListener_onlyclose = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					// Finishes the hosting activity, not just the dialog.
					getActivity().finish();

					break;
				}

			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(testomessaggio);
		builder.setCancelable(false);
		// il DialogFragment applica il proprio flag al dialog
		setCancelable(false);

		// For example, closeoption true gives a negative "Ok" that closes the activity, while
		// false gives a positive "Ok" that may open the link.
		if (closeoption == true) {
			builder.setNegativeButton("Ok", dialogClickListener_onlyclose);
		} else {
			builder.setPositiveButton("Ok", dialogClickListener_close);
		}

		builder.setTitle(titolomessaggio);
		AlertDialog dialog = builder.create();
		return dialog;
	}
}
