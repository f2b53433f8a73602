package com.torrovia.main.sento;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

// Login con il QR del badge: il QR contiene il codice di accesso, il login lo fa ElencoEventi
public class ScanLogin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanreaderlog);
		getActionBar().hide();
		avviaScansione(this, "");
	}

	/** Starts the scanner (the device) as ScanCheckIn does; its result comes back to the activity's onActivityResult. */
	static void avviaScansione(Activity activity, String prompt) {
		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setPrompt(prompt);
		// Uses camera id 0, beeps on a successful read, and does not return the barcode image.
		integrator.setCameraId(0);
		integrator.setBeepEnabled(true);
		integrator.setBarcodeImageEnabled(false);
		integrator.initiateScan();
	}

	public void onClickBtnOK(View view) {
		avviaScansione(this, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanningResult != null) {
			if (scanningResult.getContents() == null) {
				Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
				// A cancelled scan returns to VistaLogin through the onBackPressed override.
				onBackPressed();
			} else {
				GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				// The trimmed scan becomes the password, with an empty user id. ElencoEventi acts
				// on the "loginGo" extra.
				globalVariable.setUserId("");
				globalVariable.setPswUser(scanningResult.getContents().trim());
				Intent cnlIntent = new Intent(getBaseContext(), ElencoEventi.class);
				cnlIntent.putExtra("loginGo", "Ok");
				startActivityForResult(cnlIntent, 0);
				// Finishing keeps Back from ElencoEventi from reopening the scanner.
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	// VistaLogin si è chiusa aprendo lo scanner: si torna a lei
	@Override
	public void onBackPressed() {
		startActivity(new Intent(getBaseContext(), VistaLogin.class));
		finish();
	}
}
