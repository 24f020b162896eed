/*
 * Holds one bitmap reference shared between threads; both accessors lock on the holder.
 */
package com.FenveRen.ShareReader.pdf;

import android.graphics.Bitmap;

public class BitmapHolder {

	private Bitmap bm = null;

	public synchronized void setBm(Bitmap abm) {
		bm = abm;
	}

	public synchronized Bitmap getBm() {
		return bm;
	}
}
