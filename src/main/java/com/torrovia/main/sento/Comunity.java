/*
 * Variant of ElencoEventi that lists the events of a configured group without asking for
 * credentials. It overrides the three hooks the parent's loading task and list clicks call.
 * caricaEventi fetches the group feed through caricaComm, verificaLogin accepts any loaded result,
 * and apriEvento records the choice before handing over to the parent's entraEvento.
 */
package com.torrovia.main.sento;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.parser.login.Evento;
import info.parser.login.Login;
import info.parser.login.LoginParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

// Scelta dell'evento nella versione community: gli eventi del gruppo (multiGroup) configurato
public class Comunity extends ElencoEventi {

	@Override
	Login caricaEventi() throws ParserConfigurationException, IOException, SAXException {
		GlobalClass gc = (GlobalClass) getApplicationContext();
		// The group code is URL-encoded, while the language is appended as is.
		String url = "https://manage.events.example/xml/events.xml?group=" + codifica(gc.getMultiGroup())
				+ "&lang=" + gc.getLanguage();
		return new LoginParser().caricaComm(url, onLine, gc);
	}

	@Override
	boolean verificaLogin() {
		// No credentials are checked here; the parent has already rejected a null result before
		// calling this.
		return true;
	}

	/** Ricorda l'evento scelto (PrimaClasse lo riapre al prossimo avvio) e lo apre. */
	@Override
	void apriEvento(Evento evento) {
		GlobalClass gc = (GlobalClass) getApplicationContext();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putString("comCodEvento", evento.getCode());
		editor.apply();
		// A logged-out record with empty user and password is stored under "loguser" plus the
		// notification event code, the same key the parent writes for a logged-in user.
		logData ld = new logData();
		ld.setLoggato("0");
		ld.setUser("");
		ld.setPsw("");
		ld.setCodEvento(evento.getCode());
		ld.setLoggatochat("");
		try {
			InternalStorage.writeObject(getApplicationContext(), "loguser" + gc.getEventoNotifica(), ld);
		} catch (IOException e) {
			e.printStackTrace();
		}
		entraEvento(evento.getCode());
	}
}
