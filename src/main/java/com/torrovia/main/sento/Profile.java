/*
 * Defines a class with no fields and an empty no-argument constructor.
 */
package com.torrovia.main.sento;

public class Profile{


	public Profile(){

	}

}
