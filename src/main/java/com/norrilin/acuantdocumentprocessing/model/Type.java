/*
 * Parses a document type description: the Class value into classType, GeographicRegions into a
 * list of strings, and SupportedImages into one map per entry holding its Light and Side ints. The
 * instance is made before the try, so it is returned even after a JSONException, whose stack trace
 * is printed. Fields filled before the failure keep their values.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Type{
	/**
	 * Stays 0 unless the "Class" key is present.
	 */
	public int classType;
	/**
	 * Null when the array is absent. It is an empty list when the array exists but is empty.
	 */
	public ArrayList<String> geographicRegions;
	/**
	 * Null when the array is absent or empty. Each map holds only the keys its entry has.
	 */
	public ArrayList<HashMap> supportedImages;

	private Type(){

	}
	public static Type fromJson(JSONObject jsonObject){
		Type re = new Type();
		try{
			// The has() check leaves classType at its default of 0 when the key is missing.
			if(jsonObject.has("Class"))
				re.classType = Utils.optInt(jsonObject, "Class");
			Utils.optString(jsonObject, "ClassCode");
			Utils.optString(jsonObject, "ClassName");
			Utils.optString(jsonObject, "CountryCode");
			JSONArray jsonArray = Utils.optJsonArray(jsonObject, "GeographicRegions");
			if(jsonArray != null){
				re.geographicRegions = new ArrayList<String>();
				for(int i = 0;i < jsonArray.length();i++)
					re.geographicRegions.add(jsonArray.getString(i));
			}
			Utils.optString(jsonObject, "Id");
			if(jsonObject.has("IsGeneric"))
				Utils.optBoolean(jsonObject, "IsGeneric");
			Utils.optString(jsonObject, "Issue");
			Utils.optString(jsonObject, "IssueType");
			Utils.optString(jsonObject, "IssuerCode");
			Utils.optString(jsonObject, "IssuerName");
			Utils.optString(jsonObject, "KeesingCode");
			Utils.optString(jsonObject, "Name");
			if(jsonObject.has("Size"))
				Utils.optInt(jsonObject, "Size");
			jsonArray = Utils.optJsonArray(jsonObject, "SupportedImages");
			// The length check means an empty SupportedImages array leaves supportedImages null,
			// unlike geographicRegions, which becomes an empty list.
			if(jsonArray != null && jsonArray.length() > 0){
				re.supportedImages = new ArrayList<HashMap>();
				for(int i = 0;i < jsonArray.length();i++){
					JSONObject json = jsonArray.getJSONObject(i);
					// An entry {"Light":1} gives the map {Light=1} with no Side key, so readers
					// must handle a missing key.
					HashMap<String, Integer> map = new HashMap<String, Integer>();
					if(json.has("Light"))
						map.put("Light", json.getInt("Light"));
					if(json.has("Side"))
						map.put("Side", json.getInt("Side"));
					re.supportedImages.add(map);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return re;
	}
}
