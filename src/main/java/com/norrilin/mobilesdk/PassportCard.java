/*
 * Builds a passport card from a JSON result: Gson fills the nationality and three image byte
 * arrays from their named keys, then fromJson decodes each array that is present into its matching
 * Bitmap field. A missing array leaves its Bitmap null, and BitmapFactory also yields null for
 * bytes it cannot decode.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PassportCard extends Card{

    private static final String TAG = PassportCard.class.getPackage().getName() + ".PassportCard";

    @SerializedName("Nationality")
    private String nationality;

    @SerializedName("FaceImage")
    private byte[] faceImage;

    @SerializedName("ReformattedImage")
    private byte[] reformattedImage;

    @SerializedName("SignImage")
    private byte[] signImage;

    private Bitmap faceBitmap;

    private Bitmap reformattedBitmap;

    private Bitmap signBitmap;

    public PassportCard(){
        super();
        new ArrayList<>();

    }

    public static PassportCard fromJson(String sResult){
        String TAG1 = "public static PASSPORT AcuanPassportCardWithJson(String sResult)";
        com.norrilin.mobilesdk.util.Utils.logMessage(TAG, TAG1);
        // The whole JSON payload, image bytes included, is written to the log.
        com.norrilin.mobilesdk.util.Utils.logMessage(TAG, "sResult=" + sResult);

        Gson gson = new Gson();
        // Gson's default mapping expects each byte array as a JSON array of numbers.
        PassportCard card = gson.fromJson(sResult,PassportCard.class);

        if(card.faceImage != null){
            card.faceBitmap = BitmapFactory.decodeByteArray(card.faceImage, 0, card.faceImage.length);
        }
        if(card.reformattedImage != null){
            card.reformattedBitmap = BitmapFactory.decodeByteArray(card.reformattedImage, 0, card.reformattedImage.length);
        }
        if(card.signImage != null){
            card.signBitmap = BitmapFactory.decodeByteArray(card.signImage, 0, card.signImage.length);
        }

        return card;
    }

    public String getNationality() {
        return nationality;
    }
}
