package com.torrovia.main.sento;

import info.parser.config.Configurazione;

/**
 * Holds one Configurazione for the process. It stays null until setConfigurazione is called.
 */
public class SingletonProva 
{
	//Rappresenta il mio Singleton
	private static SingletonProva instance;
	private Configurazione configurazione = null;
	//Il costruttore dev'essere privato
	private SingletonProva(){}
	//Metodo per il recupero del singleton
	public static SingletonProva getIstance()
	{
		if(instance == null)
			instance = new SingletonProva();
		return instance;
	}
	//Recupero della configurazione
	public Configurazione getConfigurazione(){return configurazione;}
	//Per il settaggio della configurazione
	public void setConfigurazione(Configurazione cf){this.configurazione = cf;}
}
