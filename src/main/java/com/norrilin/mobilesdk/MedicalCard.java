/*
 * Parses a medical card response with org.json into a card that keeps only contact and plan
 * details: address parts, plan codes, telephones, emails and web entries. fromJson first reads a
 * fixed set of top-level string keys and the image fields, then sets every kept field to "", then
 * walks five lists and joins repeated values into one string per field. A missing top-level key
 * throws JSONException before the fields are set to "", and the outer catch then returns a card
 * whose fields are all null. Errors inside the lists are logged per entry, so one bad entry never
 * aborts the parse.
 */
package com.norrilin.mobilesdk;

import android.graphics.BitmapFactory;

import com.norrilin.mobilesdk.util.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only city, state and zip have getters; the other fields are set during parsing but cannot be
 * read from outside.
 */
public class MedicalCard extends Card {
    private static final String TAG = MedicalCard.class.getName();

    /**
     * These hold either null, when parsing stopped early, or a string that joins one or more list
     * values with ", ".
     */
    private String city;
    private String fullAddress;
    private String state;
    private String street;
    private String zip;
    private String planCode;
    private String telephone;
    private String email;
    private String web;

    /**
     * Never returns null: a new card is created before parsing, so on any JSONException the caller
     * still gets an object, possibly with null fields.
     */
    public static MedicalCard fromJson(String sResult) {
        JSONArray jsonArray;
        JSONObject jsonObject1;

        Utils.logMessage(TAG,"public static MedicalCard ExampleMedicalCardWithJson(String sResult)");
        Utils.logMessage(TAG, "sResult=" + sResult);

        MedicalCard norrilinMedicalCard = new MedicalCard();

        try {
            // A string that is not a JSON object throws here and goes straight to the outer catch,
            // leaving every field null.
            JSONObject jsonObject = new JSONObject(sResult);

            // getString throws when a key is missing, so each of these keys must be present for
            // the list parsing below to run.
            String sCopayEr = jsonObject.getString("CopayEr");
            String sCopayOv = jsonObject.getString("CopayOv");
            String sCopaySp = jsonObject.getString("CopaySp");
            String sCopayUc = jsonObject.getString("CopayUc");
            String sCoverage = jsonObject.getString("Coverage");
            String sContractCode = jsonObject.getString("ContractCode");
            String sDateOfBirth = jsonObject.getString("DateOfBirth");
            String sDeductible = jsonObject.getString("Deductible");
            String sEffectiveDate = jsonObject.getString("EffectiveDate");
            String sEmployer = jsonObject.getString("Employer");
            String sExpirationDate = jsonObject.getString("ExpirationDate");
            String sFirstName = jsonObject.getString("FirstName");
            String sGroupName = jsonObject.getString("GroupName");
            String sGroupNumber = jsonObject.getString("GroupNumber");
            String sIssuerNumber = jsonObject.getString("IssuerNumber");
            String sLastName = jsonObject.getString("LastName");
            String sMemberId = jsonObject.getString("MemberId");
            String sMemberName = jsonObject.getString("MemberName");
            String sMiddleName = jsonObject.getString("MiddleName");
            String sNamePrefix = jsonObject.getString("NamePrefix");
            String sNameSuffix = jsonObject.getString("NameSuffix");
            String sOther = jsonObject.getString("Other");
            String sPayerId = jsonObject.getString("PayerId");
            String sPlanAdmin = jsonObject.getString("PlanAdmin");
            String sPlanProvider = jsonObject.getString("PlanProvider");
            String sPlanType = jsonObject.getString("PlanType");
            String sRxBin = jsonObject.getString("RxBin");
            String sRxGroup = jsonObject.getString("RxGroup");
            String sRxId = jsonObject.getString("RxId");
            String sRxPcn = jsonObject.getString("RxPcn");
            String sTransactionId = jsonObject.getString("TransactionId");

            // ReformattedImage is read without a presence check, while ReformattedImageTwo below
            // is read only when present.
            byte[] pReformattedImageBytes = com.norrilin.mobilesdk.util.ManageApp.getInstance().readByteArray(jsonObject, "ReformattedImage");
            byte[] pReformattedImageTwoBytes = null;
            // isNull is true for both an absent key and a JSON null, which makes the second image
            // optional.
            if (!jsonObject.isNull("ReformattedImageTwo")) {
                pReformattedImageTwoBytes = com.norrilin.mobilesdk.util.ManageApp.getInstance().readByteArray(jsonObject, "ReformattedImageTwo");
            }
            if (pReformattedImageBytes != null) {
                BitmapFactory.decodeByteArray(pReformattedImageBytes, 0, pReformattedImageBytes.length);
            }
            if (pReformattedImageTwoBytes != null) {
                BitmapFactory.decodeByteArray(pReformattedImageTwoBytes, 0, pReformattedImageTwoBytes.length);
            }
            // The empty strings are needed before the loops: each loop calls length() on the field
            // to choose between assigning and appending, which would throw on null.
            norrilinMedicalCard.city = "";
            norrilinMedicalCard.fullAddress = "";
            norrilinMedicalCard.state = "";
            norrilinMedicalCard.street = "";
            norrilinMedicalCard.zip = "";
            norrilinMedicalCard.planCode = "";
            norrilinMedicalCard.telephone = "";
            norrilinMedicalCard.email = "";
            norrilinMedicalCard.web = "";

            // Values found in several list entries are joined with ", "
            jsonArray = getJsonArray(jsonObject, "ListAddress");
            // An empty array from getJsonArray means zero iterations, so the field stays "".
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Each element is converted back to text and parsed again; an element that is
                    // not an object fails here and is replaced by an empty object, so it adds
                    // nothing.
                    jsonObject1 = new JSONObject(jsonArray.get(i).toString());
                } catch (JSONException ex) {
                    Utils.logMessage(TAG, ex.getMessage());
                    jsonObject1 = new JSONObject();
                }
                // Each entry can fill several address fields at once; keys other than the five
                // checked below are ignored.
                Iterator<String> it = jsonObject1.keys();
                while (it.hasNext()) {
                    String sKey = it.next();
                    String sValue = null;
                    try {
                        sValue = jsonObject1.getString(sKey);
                    } catch (JSONException ex) {
                        Utils.logMessage(TAG, ex.getMessage());
                    }
                    if (sKey.equals("City")) {
                        if (norrilinMedicalCard.city.length() == 0) {
                            norrilinMedicalCard.city = sValue;
                        } else {
                            // Example: entries {"City":"Austin"} then {"City":"Dallas"} give city
                            // "Austin" after the first and "Austin, Dallas" after the second.
                            norrilinMedicalCard.city = norrilinMedicalCard.city + ", " + sValue;
                        }
                    }
                    if (sKey.equals("FullAddress")) {
                        if (norrilinMedicalCard.fullAddress.length() == 0) {
                            norrilinMedicalCard.fullAddress = sValue;
                        } else {
                            norrilinMedicalCard.fullAddress = norrilinMedicalCard.fullAddress + ", " + sValue;
                        }
                    }
                    if (sKey.equals("State")) {
                        if (norrilinMedicalCard.state.length() == 0) {
                            norrilinMedicalCard.state = sValue;
                        } else {
                            norrilinMedicalCard.state = norrilinMedicalCard.state + ", " + sValue;
                        }
                    }
                    if (sKey.equals("Street")) {
                        if (norrilinMedicalCard.street.length() == 0) {
                            norrilinMedicalCard.street = sValue;
                        } else {
                            norrilinMedicalCard.street = norrilinMedicalCard.street + ", " + sValue;
                        }
                    }
                    if (sKey.equals("Zip")) {
                        if (norrilinMedicalCard.zip.length() == 0) {
                            norrilinMedicalCard.zip = sValue;
                        } else {
                            norrilinMedicalCard.zip = norrilinMedicalCard.zip + ", " + sValue;
                        }
                    }
                }
            }
            // Telephone, email, web and plan code entries are read the same way, but only their
            // Value key counts.
            jsonArray = getJsonArray(jsonObject, "ListTelephone");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject1 = new JSONObject(jsonArray.get(i).toString());
                } catch (JSONException ex) {
                    Utils.logMessage(TAG, ex.getMessage());
                    jsonObject1 = new JSONObject();
                }
                Iterator<String> it = jsonObject1.keys();
                while (it.hasNext()) {
                    String sKey = it.next();
                    String sValue = null;
                    try {
                        sValue = jsonObject1.getString(sKey);
                    } catch (JSONException ex) {
                        Utils.logMessage(TAG, ex.getMessage());
                    }
                    // Example: [{"Value":"555-0100","Type":"Work"},{"Value":"555-0199"}] gives
                    // telephone "555-0100, 555-0199"; Type is skipped.
                    if (sKey.equals("Value")) {
                        if (norrilinMedicalCard.telephone.length() == 0) {
                            norrilinMedicalCard.telephone = sValue;
                        } else {
                            norrilinMedicalCard.telephone = norrilinMedicalCard.telephone + ", " + sValue;
                        }
                    }
                }
            }
            // Same pattern as telephones, filling email from each entry's Value.
            jsonArray = getJsonArray(jsonObject, "ListEmail");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject1 = new JSONObject(jsonArray.get(i).toString());
                } catch (JSONException ex) {
                    Utils.logMessage(TAG, ex.getMessage());
                    jsonObject1 = new JSONObject();
                }
                Iterator<String> it = jsonObject1.keys();
                while (it.hasNext()) {
                    String sKey = it.next();
                    String sValue = null;
                    try {
                        sValue = jsonObject1.getString(sKey);
                    } catch (JSONException ex) {
                        Utils.logMessage(TAG, ex.getMessage());
                    }
                    if (sKey.equals("Value")) {
                        if (norrilinMedicalCard.email.length() == 0) {
                            norrilinMedicalCard.email = sValue;
                        } else {
                            norrilinMedicalCard.email = norrilinMedicalCard.email + ", " + sValue;
                        }
                    }
                }
            }
            // Same pattern, filling web from each entry's Value.
            jsonArray = getJsonArray(jsonObject, "ListWeb");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject1 = new JSONObject(jsonArray.get(i).toString());
                } catch (JSONException ex) {
                    Utils.logMessage(TAG, ex.getMessage());
                    jsonObject1 = new JSONObject();
                }
                Iterator<String> it = jsonObject1.keys();
                while (it.hasNext()) {
                    String sKey = it.next();
                    String sValue = null;
                    try {
                        sValue = jsonObject1.getString(sKey);
                    } catch (JSONException ex) {
                        Utils.logMessage(TAG, ex.getMessage());
                    }
                    if (sKey.equals("Value")) {
                        if (norrilinMedicalCard.web.length() == 0) {
                            norrilinMedicalCard.web = sValue;
                        } else {
                            norrilinMedicalCard.web = norrilinMedicalCard.web + ", " + sValue;
                        }
                    }
                }
            }
            // Same pattern, filling planCode from each entry's Value.
            jsonArray = getJsonArray(jsonObject, "ListPlanCode");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject1 = new JSONObject(jsonArray.get(i).toString());
                } catch (JSONException ex) {
                    Utils.logMessage(TAG, ex.getMessage());
                    jsonObject1 = new JSONObject();
                }
                Iterator<String> it = jsonObject1.keys();
                while (it.hasNext()) {
                    String sKey = it.next();
                    String sValue = null;
                    try {
                        sValue = jsonObject1.getString(sKey);
                    } catch (JSONException ex) {
                        Utils.logMessage(TAG, ex.getMessage());
                    }
                    if (sKey.equals("Value")) {
                        if (norrilinMedicalCard.planCode.length() == 0) {
                            norrilinMedicalCard.planCode = sValue;
                        } else {
                            norrilinMedicalCard.planCode = norrilinMedicalCard.planCode + ", " + sValue;
                        }
                    }
                }
            }
        }  catch (JSONException ex) {
            // Only failures outside the list loops reach this point, because each loop catches its
            // own exceptions.
            Utils.logMessage(TAG, ex.getMessage());
        }

        // The card is returned whether or not parsing finished, so callers must allow for null
        // fields.
        return norrilinMedicalCard;
    }

    /**
     * Returns the named array, or an empty array when the key is missing or its value is not an array. The
     * JSONException is logged rather than thrown.
     */
    private static JSONArray getJsonArray(JSONObject jsonObject, String name) {
        JSONArray jsonArray;
        try {
            jsonArray = jsonObject.getJSONArray(name);
        } catch (JSONException ex) {
            Utils.logMessage(TAG, ex.getMessage());
            // The empty array lets the caller's loop skip the list without a separate check.
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }


    /**
     * Returns "" when ListAddress had no City, or null when parsing stopped before the fields were
     * set to "".
     */
    public String getCity() {
        return city;
    }

    /**
     * Joined states from all address entries, or "" when none was given.
     */
    public String getState() {
        return state;
    }

    /**
     * Joined zip values from all address entries, or "" when none was given.
     */
    public String getZip() {
        return zip;
    }
}
