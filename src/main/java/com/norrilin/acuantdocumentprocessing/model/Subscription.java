/*
 * Parses a subscription object and returns the instance created up front, including after a
 * JSONException. Int and boolean keys are checked with has() first, so absent keys do not throw. A
 * present value of the wrong type raises JSONException, which is caught and skips the remaining
 * reads.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {

	private Subscription() {
		
	}
	public static Subscription fromJson(JSONObject jsonObject) {
		Subscription re = new Subscription();
		try {
			if (jsonObject.has("DocumentProcessMode"))
				jsonObject.getInt("DocumentProcessMode");
			Utils.optString(jsonObject, "Id");
			if (jsonObject.has("IsActive"))
				jsonObject.getBoolean("IsActive");
			if (jsonObject.has("IsDevelopment"))
				jsonObject.getBoolean("IsDevelopment");
			if (jsonObject.has("IsTrial"))
				jsonObject.getBoolean("IsTrial");
			Utils.optString(jsonObject, "Name");
			if (jsonObject.has("StorePII"))
				jsonObject.getBoolean("StorePII");
		} catch (JSONException e) {

		}
		return re;
	}
	
}
