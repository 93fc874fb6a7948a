/*
 * Holds a captured Bitmap together with its string data. Both start as null.
 */
package com.norrilin.acuantdocumentprocessing.model;

import android.graphics.Bitmap;

public class IdData {
	public Bitmap image;
	public String data;

	public IdData() {
		image = null;
		data = null;
	}
}
