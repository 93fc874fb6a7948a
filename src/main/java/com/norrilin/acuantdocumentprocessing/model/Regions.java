/*
 * Wraps a JSON array as a list of DocumentElement, one per element, in order. Null or empty input
 * returns null. A non-object element ends the loop, and the partly filled instance is returned.
 */
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Regions {
	/**
	 * Package-private, so only code in this package can read the list directly.
	 */
	ArrayList<DocumentElement> elements;
	private Regions() {
	}
	public static Regions fromJsonArray(JSONArray jsonArray) {
		Regions re = null;
		if (jsonArray != null && jsonArray.length()>0) {
			try {
				re = new Regions();
				re.elements = new ArrayList<DocumentElement>();
				for (int i = 0; i < jsonArray.length(); i ++)
					re.elements.add(DocumentElement.fromJson(jsonArray.getJSONObject(i)));
				
			}
			catch (JSONException e)  {}
		}
		
		return re;
	}
}
