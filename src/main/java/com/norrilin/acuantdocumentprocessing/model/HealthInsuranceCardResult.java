/*
 * Turns a health insurance card JSON response into a result object. fromJson parses the string,
 * then walks five optional arrays (ListAddress, ListTelephone, ListEmail, ListWeb, ListPlanCode)
 * and merges the values of each target key into one string field, joining repeats with ", ". The
 * list-backed fields are reset to empty strings before any array is read, and the join logic
 * depends on that. A JSONException anywhere in the method is caught, the inherited error is set,
 * and the partly filled object is still returned.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ProcessingResult so a caller can check error on the returned object.
 */
public class HealthInsuranceCardResult extends ProcessingResult {
	
	/**
	 * Holds every FullAddress value from the ListAddress entries, in array order, joined with ",
	 * ". It is empty after parsing when no entry has that key.
	 */
	public String fullAddress;
	/**
	 * Like fullAddress, these collect the State, Street, Zip and City keys of the ListAddress
	 * entries.
	 */
	public String state;
	public String street;
	public String zip;
	public String city;
	
	/**
	 * Built from the "Value" key of each entry in ListPlanCode, ListTelephone, ListEmail and
	 * ListWeb respectively, joined the same way as the address fields.
	 */
	public String planCode;
	public String telephone;
	public String email;
	public String web;
	
	/**
	 * Private, so instances come only from fromJson.
	 */
	private HealthInsuranceCardResult() {
	}
	/**
	 * Always returns an instance. It is created as the first step inside the try, so even an
	 * unparseable jsonString yields an object, with error set.
	 */
	public static HealthInsuranceCardResult fromJson(String jsonString, String errorTracker) {
		HealthInsuranceCardResult hicr = null;
		try {
			hicr = new HealthInsuranceCardResult();
			JSONObject jsonObject = new JSONObject(jsonString);
			
			
			
			Utils.optString(jsonObject, "CopayEr");
			Utils.optString(jsonObject, "CopayOv");
			Utils.optString(jsonObject, "CopaySp");
			Utils.optString(jsonObject, "CopayUc");
			Utils.optString(jsonObject, "Coverage");
			Utils.optString(jsonObject, "ContractCode");
			Utils.optString(jsonObject, "DateOfBirth");
			Utils.optString(jsonObject, "Deductible");
			Utils.optString(jsonObject, "EffectiveDate");
			Utils.optString(jsonObject, "Employer");
			Utils.optString(jsonObject, "ExpirationDate");
			Utils.optString(jsonObject, "FirstName");
			Utils.optString(jsonObject, "GroupName");
			Utils.optString(jsonObject, "GroupNumber");
			Utils.optString(jsonObject, "IssuerNumber");
			Utils.optString(jsonObject, "LastName");
			Utils.optString(jsonObject, "MemberId");
			Utils.optString(jsonObject, "MemberName");
			Utils.optString(jsonObject, "MiddleName");
			Utils.optString(jsonObject, "NamePrefix");
			Utils.optString(jsonObject, "NameSuffix");
			Utils.optString(jsonObject, "Other");
			Utils.optString(jsonObject, "PayerId");
			Utils.optString(jsonObject, "PlanAdmin");
			Utils.optString(jsonObject, "PlanProvider");
			Utils.optString(jsonObject, "PlanType");
			Utils.optString(jsonObject, "RxBin");
			Utils.optString(jsonObject, "RxGroup");
			Utils.optString(jsonObject, "RxId");
			Utils.optString(jsonObject, "RxPcn");
			
			
			// list section
			hicr.city = "";
			// Starting each field at "" lets the length() == 0 test pick out the first value. A
			// null start would throw on length() instead.
			hicr.fullAddress = "";
			hicr.state = "";
			hicr.street = "";
			hicr.zip = "";
			hicr.planCode = "";
			hicr.telephone = "";
			hicr.email = "";
			hicr.web = "";
			// Each element is an object whose City, FullAddress, State, Street and Zip keys feed
			// the matching fields. The null test in the loop condition means a missing array gives
			// zero iterations.
			JSONArray addressArray = Utils.getJsonArrayOrNull(jsonObject, "ListAddress");
			for (int i = 0; addressArray != null && i < addressArray.length(); i++) {
				// get and initialize the address object
				JSONObject listItem = null;
				try{
					// Each element is turned into a JSONObject by parsing its string form.
					listItem = new JSONObject(addressArray.get(i).toString());
				}
				catch (JSONException e){}
				
				// go through key/value pairs within that object
				Iterator<String> addressValuesKey = listItem.keys();
				// Keys other than the five address keys are passed over. Each key maps to its own
				// field, so key order inside one entry does not change the result.
				while (addressValuesKey.hasNext()) {
					String key = addressValuesKey.next();
					String value = null;
					try{
						value = listItem.getString(key);
					}
					catch (JSONException e){}
					// set class member by key
					if (key.equals("City")){
						// The first value is taken as it is, and later ones are appended. For
						// example, cities "Austin" then "Dallas" give "Austin, Dallas".
						if (hicr.city.length() == 0)
							hicr.city = value;
						else
							hicr.city = hicr.city + ", " + value;
					}
					if (key.equals("FullAddress")){
						if (hicr.fullAddress.length() == 0)
							hicr.fullAddress = value;
						else
							hicr.fullAddress = hicr.fullAddress + ", " + value;
					}
					if (key.equals("State")){
						if (hicr.state.length() == 0)
							hicr.state = value;
						else
							hicr.state = hicr.state + ", " + value;
					}
					if (key.equals("Street")){
						if (hicr.street.length() == 0)
							hicr.street = value;
						else
							hicr.street = hicr.street + ", " + value;
					}
					if (key.equals("Zip")){
						if (hicr.zip.length() == 0)
							hicr.zip = value;
						else
							hicr.zip = hicr.zip + ", " + value;
					}
					
				}
			}
			
			
			// Only each entry's "Value" key counts. Entries {"Value":"111"} and {"Value":"222"}
			// leave telephone as "111, 222".
			JSONArray telephoneArray = Utils.getJsonArrayOrNull(jsonObject, "ListTelephone");
			for (int i = 0; telephoneArray != null && i < telephoneArray.length(); i++) {
				JSONObject telephoneItem = null;
				try{
					telephoneItem = new JSONObject(telephoneArray.get(i).toString());
				}
				catch (JSONException e){}
				Iterator<String> telephoneValuesKey = telephoneItem.keys();
				while (telephoneValuesKey.hasNext()) {
					String key = telephoneValuesKey.next();
					String value = null;
					try{
						value = telephoneItem.getString(key);
					}
					catch (JSONException e){}
					if (key.equals("Value")){
						if (hicr.telephone.length() == 0)
							hicr.telephone = value;
						else
							hicr.telephone = hicr.telephone + ", " + value;
					}
				}
			}
			
			
			// Same pattern as telephones, collecting email values.
			JSONArray emailArray = Utils.getJsonArrayOrNull(jsonObject, "ListEmail");
			for (int i = 0; emailArray != null && i < emailArray.length(); i++) {
				JSONObject emailItem = null;
				try{
					emailItem = new JSONObject(emailArray.get(i).toString());
				}
				catch (JSONException e){}
				Iterator<String> emailValuesKey = emailItem.keys();
				while (emailValuesKey.hasNext()) {
					String key = emailValuesKey.next();
					String value = null;
					try{
						value = emailItem.getString(key);
					}
					catch (JSONException e){}
					if (key.equals("Value")){
						if (hicr.email.length() == 0)
							hicr.email = value;
						else
							hicr.email = hicr.email + ", " + value;
					}
				}
			}
			
			
			
			// Same pattern, collecting web values.
			JSONArray webArray = Utils.getJsonArrayOrNull(jsonObject, "ListWeb");
			for (int i = 0; webArray != null && i < webArray.length(); i++) {
				JSONObject webItem = null;
				try{
					webItem = new JSONObject(webArray.get(i).toString());
				}
				catch (JSONException e){}
				Iterator<String> webValuesKey = webItem.keys();
				while (webValuesKey.hasNext()) {
					String key = webValuesKey.next();
					String value = null;
					try{
						value = webItem.getString(key);
					}
					catch (JSONException e){}
					if (key.equals("Value")){
						if (hicr.web.length() == 0)
							hicr.web = value;
						else
							hicr.web = hicr.web + ", " + value;
					}
				}
			}
			
			
			// Same pattern, collecting plan code values.
			JSONArray planCodeArray = Utils.getJsonArrayOrNull(jsonObject, "ListPlanCode");
			for (int i = 0; planCodeArray != null && i < planCodeArray.length(); i++) {
				JSONObject planCodeItem = null;
				try{
					planCodeItem = new JSONObject(planCodeArray.get(i).toString());
				}
				catch (JSONException e){}
				Iterator<String> planCodeValuesKey = planCodeItem.keys();
				while (planCodeValuesKey.hasNext()) {
					String key = planCodeValuesKey.next();
					String value = null;
					try{
						value = planCodeItem.getString(key);
					}
					catch (JSONException e){}
					if (key.equals("Value")){
						if (hicr.planCode.length() == 0)
							hicr.planCode = value;
						else
							hicr.planCode = hicr.planCode + ", " + value;
					}
				}
			}
			
			// front and back images
			String frontImage = Utils.optString(jsonObject, "FrontImage");
			if (frontImage != null)
				Utils.decodeBitmap(frontImage);
			String backImage = Utils.optString(jsonObject, "BackImage");
			if (backImage != null)
				Utils.decodeBitmap(backImage);
		} catch (JSONException e) {
			// Code -6 marks a response that is not valid JSON. Fields assigned before the failing
			// step keep their values.
			hicr.error = new com.norrilin.acuantcommon.model.Error(-6, "Invalid Json response");
		}
		return hicr;
	}
}
