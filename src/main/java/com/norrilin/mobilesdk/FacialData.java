package com.norrilin.mobilesdk;

import com.norrilin.mobilesdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facial Data Object that is returned from Facial Match Services.
 */
public class FacialData extends Card {
    private static final String TAG = FacialData.class.getName();

    /**
     * Facial match result.
     */
    public Boolean facialMatch;

    /**
     * Transaction ID of the performed processing.
     */
    public String transactionId;

    /**
     * Facial match confidence rating.
     */
    public String confidenceRating;

    public Boolean authorized;

    /**
     * Parses a Facial Data Object from a JSON response.
     *
     * @param strJson JSON response of the facial match service
     * @return the parsed Facial Data Object.
     */
    public static FacialData fromJson(String strJson) {
        Utils.logMessage(TAG,"public static FacialData ExampleFacialDataWithJson(String sResult)");
        Utils.logMessage(TAG, "sResult=" + strJson);
        // Created before parsing, so a malformed response still yields a non-null object whose
        // fields are null.
        FacialData norrilinFacialData = new FacialData();
        try{
            JSONObject jsonObject = new JSONObject(strJson);

            // Fields are set in this order. A missing key throws, which leaves that field and
            // every later one null, and the exception is only logged.
            norrilinFacialData.facialMatch = jsonObject.getBoolean("FacialMatch");
            norrilinFacialData.authorized = AppContext.getInstance().isBusy();
            norrilinFacialData.transactionId = jsonObject.getString("TransactionId");
            // getString turns a numeric rating into text, e.g. 87 becomes "87".
            norrilinFacialData.confidenceRating = jsonObject.getString("FacialMatchConfidenceRating");

        } catch ( JSONException ex ) {
            Utils.logMessage(TAG, ex.getMessage());
        }

        return norrilinFacialData;
    }

}
