/*
 * Parses an ID processing response. It reads top-level values, then passes each nested section
 * that is present to that section's own parser: Subscription, Biographic, Classification and
 * Device as objects, and Alerts, DataFields, Fields, Images and Regions as arrays. A JSONException
 * stops parsing, and the instance is returned without error being set.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IDResult extends ProcessingResult {

	private IDResult() {
		
	}
	
	/**
	 * The instance is created first inside the try, so it is returned even when jsonString cannot
	 * be parsed.
	 */
	public static IDResult fromJson(String jsonString) {
		IDResult re = null;
		try {
			re = new IDResult();
			JSONObject jsonObject = new JSONObject(jsonString);
			
			Utils.optString(jsonObject, "InstanceId");
			Utils.optString(jsonObject, "AuthenticationSensitivity");
			Utils.optString(jsonObject, "EngineVersion");
			Utils.optString(jsonObject, "LibraryVersion");
			Utils.optString(jsonObject, "ProcessMode");
			Utils.optString(jsonObject, "Result");
			
            //Subscription
			JSONObject subscriptionObject = Utils.optJsonObject(jsonObject, "Subscription");
			// Each section is parsed only when its key yields a non-null value, so a response that
			// lacks a section skips that parser.
			if (subscriptionObject != null)
                Subscription.fromJson(subscriptionObject);
			
			//Biographic
			JSONObject biographicObject = Utils.optJsonObject(jsonObject, "Biographic");
			if (biographicObject != null)
				Biographic.fromJson(biographicObject);
			
			//Classification
			JSONObject classificationObject = Utils.optJsonObject(jsonObject, "Classification");
			if (classificationObject != null)
				Classification.fromJson(classificationObject);
			
			//Device
			JSONObject deviceObject = Utils.optJsonObject(jsonObject, "Device");
			if (deviceObject != null)
				Device.fromJson(deviceObject);
			
			// Arrays get the same null guard. Images and Regions also return null on their own for
			// empty arrays.
			JSONArray alertsArray = Utils.optJsonArray(jsonObject, "Alerts");
			if (alertsArray != null)
				Alerts.fromJson(alertsArray);
			JSONArray dataFieldsArray = Utils.optJsonArray(jsonObject, "DataFields");
			if (dataFieldsArray != null)
				DataFields.fromJson(dataFieldsArray);
			JSONArray fieldsArray = Utils.optJsonArray(jsonObject, "Fields");
			if (fieldsArray != null)
				Fields.fromJson(fieldsArray);
			JSONArray imagesArray = Utils.optJsonArray(jsonObject, "Images");
			if (imagesArray != null)
				Images.fromJsonArray(imagesArray);
			JSONArray regionsArray = Utils.optJsonArray(jsonObject, "Regions");
			if (regionsArray != null)
				Regions.fromJsonArray(regionsArray);
			
		} catch (JSONException e) {

		}
		return re;
	}

}
