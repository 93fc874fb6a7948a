/*
 * Builds a list of AssureIDImage from a JSON array, one per element, in order. Null or empty input
 * returns null. A non-object element throws JSONException, which ends the loop, and the partly
 * filled instance is returned.
 */
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Images {
	public ArrayList<AssureIDImage> images;
	private Images() {
	}
	public static Images fromJsonArray(JSONArray jsonArray) {
		Images re = null;
		if (jsonArray != null && jsonArray.length() > 0) {
			try {
				re = new Images();
				re.images = new ArrayList<AssureIDImage>();
				for (int i = 0; i < jsonArray.length(); i ++)
					re.images.add(AssureIDImage.fromJson(jsonArray.getJSONObject(i)));
			}
			catch (JSONException e) {}
		}
		return re;
	}
}
