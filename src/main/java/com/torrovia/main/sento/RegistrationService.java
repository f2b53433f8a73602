package com.torrovia.main.sento;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Chiede il token push come faceva C2DM: la risposta (registration_id) arriva a C2DMRegistrationReceiver
public class RegistrationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// The broadcast PendingIntent in "app" identifies this application to the registration
		// service.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", getPackageName());
		// servizio di registrazione del sistema (Google Services Framework)
		registrationIntent.setPackage("com.google.android.gsf");
		startService(registrationIntent);
		// One-shot service: it stops once the request is handed off and is not restarted if
		// killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
