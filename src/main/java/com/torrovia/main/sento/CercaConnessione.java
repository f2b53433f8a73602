/*
 * Static check that the device has an active network that is connected. It returns false when
 * either the connectivity service or the active network info is missing.
 */
package com.torrovia.main.sento;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CercaConnessione {

	public CercaConnessione() {

	}

	// true se c'e' una rete attiva e connessa
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

}
