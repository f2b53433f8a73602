package com.torrovia.main.sento;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Iscrizione dal link ospite di VistaLogin: apre VistaRegistrazione su un profilo nuovo
public class Registration extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// senza extra "relatore" VistaRegistrazione crea un nuovo profilo (/profile/api/create)
		Intent cnlIntent = new Intent(getBaseContext(), VistaRegistrazione.class);
		// Finishing right after the launch keeps this pass-through screen out of the back stack.
		startActivityForResult(cnlIntent, 0);
		finish();
	}
}
