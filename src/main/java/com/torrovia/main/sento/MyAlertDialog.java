/*
 * Shows an alert with a title, a message and a single Ok button. The three values are written to
 * the saved state and read back in onCreateDialog, so a dialog rebuilt after recreation shows the
 * same text. With closeoption set, Ok also finishes the hosting activity.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class MyAlertDialog extends DialogFragment {

	private String testomessaggio = null;
	private String titolomessaggio = null;
	private boolean closeoption = false;

	/**
	 * The framework recreates the fragment through this constructor, which leaves the fields null
	 * and false until onCreateDialog reads the saved bundle.
	 */
	public MyAlertDialog() {
	}

	public MyAlertDialog(String testo, String titolo, boolean closeoption) {
		this.testomessaggio = testo;
		this.titolomessaggio = titolo;
		this.closeoption = closeoption;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("testomessaggio", testomessaggio);
		outState.putString("titolomessaggio", titolomessaggio);
		outState.putBoolean("closeoption", closeoption);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// ricreato dopo una rotazione: riprendo il messaggio salvato
		if (savedInstanceState != null) {
			testomessaggio = savedInstanceState.getString("testomessaggio");
			titolomessaggio = savedInstanceState.getString("titolomessaggio");
			closeoption = savedInstanceState.getBoolean("closeoption");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(titolomessaggio);
		builder.setMessage(testomessaggio);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// con closeoption si chiude anche la vista
				if (closeoption && getActivity() != null) {
					getActivity().finish();
				}
			}
		});

		return builder.create();
	}

}
