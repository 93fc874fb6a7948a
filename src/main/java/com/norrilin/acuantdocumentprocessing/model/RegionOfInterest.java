/*
 * Builds a region of interest from JSON. It returns null for null input. Otherwise each of height,
 * width, x and y is read as an int only when its key exists, and a present value that is not an
 * int throws JSONException, which is caught while the instance is still returned.
 */
package com.norrilin.acuantdocumentprocessing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionOfInterest {

	private RegionOfInterest() {
		
	}
	public static RegionOfInterest fromJson(JSONObject jsonObject) {
		RegionOfInterest re = null;
		try {
			if (jsonObject != null) {
				re = new RegionOfInterest();
				if (jsonObject.has("height"))
					jsonObject.getInt("height");
				if (jsonObject.has("width"))
					jsonObject.getInt("width");
				if (jsonObject.has("x"))
					jsonObject.getInt("x");
				if (jsonObject.has("y"))
					jsonObject.getInt("y");
			}
		} catch (JSONException e) {

		}
		return re;
	}
}
