/*
 * Holder pairing a LimpeChiSiamo.ViewHolder with a Bitmap through getters and setters; both fields
 * stay null until they are set.
 */
package com.torrovia.main.sento;

import android.graphics.Bitmap;

public class ImageClass {

	LimpeChiSiamo.ViewHolder aHolder = null;
	Bitmap bitmap = null;

	
	public LimpeChiSiamo.ViewHolder getaHolder() {
		return aHolder;
	}
	public void setaHolder(LimpeChiSiamo.ViewHolder aHolder) {
		this.aHolder = aHolder;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	
}
