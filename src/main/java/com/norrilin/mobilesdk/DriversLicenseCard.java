/*
 * Turns a driver's license result from JSON into a card object: Gson fills the annotated fields,
 * then fromJson records the side it was given and decodes each image byte array into an Android
 * Bitmap. Every step runs inside the single static fromJson call, so a card is ready to read as
 * soon as it returns. The getters only hand back stored values, except the three read flags, which
 * turn a missing value into false. String fields start as empty strings, so a key missing from the
 * JSON leaves its getter returning "" rather than null.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrilin.mobilesdk.util.NullStringToEmptyAdapterFactory;
import com.norrilin.mobilesdk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DriversLicenseCard extends Card {
    private static final String TAG = DriversLicenseCard.class.getName();

    @SerializedName("AuthenticationObject")
    private String authenticationObject = "";

    @SerializedName("AuthenticationResult")
    private String authenticationResult = "";

    @SerializedName("AuthenticationResultSummary")
    private ArrayList<String> authenticationResultSummary = new ArrayList<>();

    /**
     * These three flags use the Boolean wrapper, so an absent key leaves null, and their getters
     * map that null to false.
     */
    @SerializedName("IsOcrRead")
    private Boolean ocrRead;

    @SerializedName("IsBarcodeRead")
    private Boolean barcodeRead;

    @SerializedName("IsIDVerified")
    private Boolean idVerified;

    /**
     * Primitive booleans default to false, so a response without the key reads as not verified or
     * not corrected.
     */
    @SerializedName("IsAddressVerified")
    private boolean addressVerified;

    @SerializedName("IsAddressCorrected")
    private boolean addressCorrected;

    /**
     * The JSON key Id is stored as documentId.
     */
    @SerializedName("Id")
    private String documentId = "";

    @SerializedName("Address")
    private String address = "";

    @SerializedName("City")
    private String city = "";

    @SerializedName("Zip")
    private String zip = "";

    @SerializedName("State")
    private String state = "";

    @SerializedName("IdCountry")
    private String idCountry = "";

    @SerializedName("Eyes")
    private String eyes = "";

    @SerializedName("Hair")
    private String hair = "";

    @SerializedName("Height")
    private String height = "";

    @SerializedName("Weight")
    private String weight = "";

    @SerializedName("Class")
    private String licenseClass = "";

    @SerializedName("Restriction")
    private String restriction = "";

    @SerializedName("Sex")
    private String sex = "";

    @SerializedName("DateOfBirth4")
    private String dateOfBirth4 = "";

    @SerializedName("IssueDate4")
    private String issueDate4 = "";

    @SerializedName("ExpirationDate4")
    private String expirationDate4 = "";

    @SerializedName("Address2")
    private String address2 = "";

    @SerializedName("Address3")
    private String address3 = "";

    @SerializedName("Address4")
    private String address4 = "";

    @SerializedName("Address5")
    private String address5 = "";

    @SerializedName("Address6")
    private String address6 = "";

    @SerializedName("CountryShort")
    private String countryShort = "";

    @SerializedName("County")
    private String county = "";

    @SerializedName("DateOfBirth")
    private String dateOfBirth = "";

    @SerializedName("DateOfBirthLocal")
    private String dateOfBirthLocal = "";

    @SerializedName("DocType")
    private String docType = "";

    @SerializedName("Endorsements")
    private String endorsements = "";

    @SerializedName("ExpirationDate")
    private String expirationDate = "";

    @SerializedName("FatherName")
    private String fatherName = "";

    @SerializedName("IssueDate")
    private String issueDate = "";

    @SerializedName("IssueDateLocal")
    private String issueDateLocal = "";

    @SerializedName("MotherName")
    private String motherName = "";

    @SerializedName("NameLast")
    private String nameLast = "";

    @SerializedName("NameLast1")
    private String nameLast1 = "";

    @SerializedName("NameLast2")
    private String nameLast2 = "";

    @SerializedName("NameMiddle")
    private String nameMiddle = "";

    @SerializedName("NameSuffix")
    private String nameSuffix = "";

    @SerializedName("Nationality")
    private String nationality = "";

    @SerializedName("Original")
    private String original = "";

    @SerializedName("PlaceOfBirth")
    private String placeOfBirth = "";

    @SerializedName("PlaceOfIssue")
    private String placeOfIssue = "";

    @SerializedName("SigNum")
    private String sigNum = "";

    /**
     * This key is lowercase, unlike the other keys in this class, and must match the response
     * exactly.
     */
    @SerializedName("license")
    private String license = "";

    @SerializedName("NameFirst")
    private String nameFirst = "";

    @SerializedName("NameFirst_NonMRZ")
    private String nameFirstNonMrz = "";

    @SerializedName("NameLast_NonMRZ")
    private String nameLastNonMrz = "";

    @SerializedName("NameMiddle_NonMRZ")
    private String nameMiddleNonMrz = "";

    @SerializedName("NameSuffix_NonMRZ")
    private String nameSuffixNonMrz = "";

    @SerializedName("TransactionId")
    private String transactionId = "";

    /**
     * Image bytes stay null when the key is absent, and fromJson then skips decoding that image.
     */
    @SerializedName("FaceImage")
    private byte[] faceImage = null;

    @SerializedName("SignImage")
    private byte[] signImage = null;

    @SerializedName("ReformattedImageTwo")
    private byte[] reformattedImageTwo = null;

    @SerializedName("ReformattedImage")
    private byte[] reformattedImage = null;

    /**
     * The wrapper type keeps null for a missing rating instead of reporting 0.
     */
    @SerializedName("DocumentVerificationConfidenceRating")
    private Integer documentVerificationConfidenceRating = null;

    /**
     * Not annotated, so Gson would match a JSON key named side, but fromJson overwrites it right
     * after parsing with its argument.
     */
    private int side;
    /**
     * Derived from the byte arrays in fromJson rather than parsed; each stays null when its bytes
     * are missing or cannot be decoded.
     */
    private Bitmap faceBitmap = null;
    private Bitmap signBitmap;
    private Bitmap reformattedBitmap;
    private Bitmap reformattedBitmapTwo;


    /**
     * Callers must pass a non-empty JSON object string: for empty input Gson returns null and the
     * side assignment below throws NullPointerException, and malformed JSON makes Gson throw
     * JsonSyntaxException, which is not caught here.
     */
    public static DriversLicenseCard fromJson(String sResult, int side) {
        Utils.logMessage(TAG, "public static DRIVERS_LICENSE ExampleLicenseCardWithJson(String sResult)");
        Utils.logMessage(TAG, "sResult=" + sResult);

        // The adapter factory has to be registered before create(), because a Gson instance's
        // adapters are fixed once it is built, so a new instance is built on each call.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<DriversLicenseCard>()).create();
        // Gson fills fields by their annotated names and ignores JSON keys that match no field.
        DriversLicenseCard norrilinDriversLicenseCard = gson.fromJson(sResult, DriversLicenseCard.class);
        // Set after parsing so the caller's value wins over anything Gson read for side.
        norrilinDriversLicenseCard.side = side;

        // decodeByteArray returns null for bytes it cannot read as an image, so a non-null array
        // can still leave the bitmap null.
        if (norrilinDriversLicenseCard.faceImage != null) {
            norrilinDriversLicenseCard.faceBitmap = BitmapFactory.decodeByteArray(norrilinDriversLicenseCard.faceImage, 0, norrilinDriversLicenseCard.faceImage.length);
        }

        if (norrilinDriversLicenseCard.signImage != null) {
            norrilinDriversLicenseCard.signBitmap = BitmapFactory.decodeByteArray(norrilinDriversLicenseCard.signImage, 0, norrilinDriversLicenseCard.signImage.length);
        }

        if (norrilinDriversLicenseCard.reformattedImage != null) {
            norrilinDriversLicenseCard.reformattedBitmap = BitmapFactory.decodeByteArray(norrilinDriversLicenseCard.reformattedImage, 0, norrilinDriversLicenseCard.reformattedImage.length);
        }

        if (norrilinDriversLicenseCard.reformattedImageTwo != null) {
            norrilinDriversLicenseCard.reformattedBitmapTwo = BitmapFactory.decodeByteArray(norrilinDriversLicenseCard.reformattedImageTwo, 0, norrilinDriversLicenseCard.reformattedImageTwo.length);
        }

        // The returned card's bitmaps are all decoded by now, so callers need no further setup.
        return norrilinDriversLicenseCard;
    }

    /**
     * Returns the IdCountry value of the ID Card.
     *
     * @return IdCountry value of the ID Card.
     */
    public String getIdCountry() {
        return idCountry;
    }

    /**
     * Returns the IsBarcodeRead parameter of the ID Card.
     *
     * @return IsBarcodeRead parameter of the ID Card.
     */
    public boolean getBarcodeRead() {
        // Boolean.TRUE.equals returns false for both null and FALSE, so a missing IsBarcodeRead
        // never throws on unboxing.
        return Boolean.TRUE.equals(barcodeRead);
    }

    /**
     * Returns the IsIDVerified value of the ID Card.
     *
     * @return IsIDVerified value of the ID Card.
     */
    public boolean getIdVerified() {
        // A null IsIDVerified reads as false, as with the other read flags.
        return Boolean.TRUE.equals(idVerified);
    }

    /**
     * Returns the IsOcrRead value of the ID Card.
     *
     * @return IsOcrRead value of the ID Card.
     */
    public boolean getOcrRead() {
        // A null IsOcrRead reads as false.
        return Boolean.TRUE.equals(ocrRead);
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getIssueDate4() {
        return issueDate4;
    }

    public String getIssueDateLocal() {
        return issueDateLocal;
    }

    public String getLicenseClass() {
        return licenseClass;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getLicense() {
        return license;
    }

    public String getMotherName() {
        return motherName;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public String getNameFirstNonMrz() {
        return nameFirstNonMrz;
    }

    public String getNameLast() {
        return nameLast;
    }

    public String getNameLast1() {
        return nameLast1;
    }

    public String getNameLast2() {
        return nameLast2;
    }

    public String getNameLastNonMrz() {
        return nameLastNonMrz;
    }

    public String getNameMiddle() {
        return nameMiddle;
    }

    public String getNameMiddleNonMrz() {
        return nameMiddleNonMrz;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public String getNameSuffixNonMrz() {
        return nameSuffixNonMrz;
    }

    public String getNationality() {
        return nationality;
    }

    public String getOriginal() {
        return original;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public String getPlaceOfIssue() {
        return placeOfIssue;
    }

    /**
     * Returns the side passed to fromJson, not a value from the response.
     */
    public int getSide() {
        return side;
    }


    public String getRestriction() {
        return restriction;
    }

    public String getAddress() {
        return address;
    }

    public String getSex() {
        return sex;
    }

    public String getAddress2() {
        return address2;
    }

    public String getSigNum() {
        return sigNum;
    }

    public String getAddress3() {
        return address3;
    }

    public String getState() {
        return state;
    }

    public String getAddress4() {
        return address4;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getAddress5() {
        return address5;
    }

    public String getWeight() {
        return weight;
    }

    public String getAddress6() {
        return address6;
    }

    public String getZip() {
        return zip;
    }

    public String getAuthenticationObject() {
        return authenticationObject;
    }

    /**
     * False when the response omits IsAddressCorrected.
     */
    public boolean getAddressCorrected() {
        return addressCorrected;
    }

    public String getAuthenticationResult() {
        return authenticationResult;
    }

    public boolean getAddressVerified() {
        return addressVerified;
    }

    /**
     * Returns the card's own list, so a caller that changes it changes this card's summary.
     */
    public ArrayList<String> getAuthenticationResultSummary() {
        return authenticationResultSummary;
    }

    public String getCity() {
        return city;
    }

    public String getCountryShort() {
        return countryShort;
    }


    public String getCounty() {
        return county;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfBirth4() {
        return dateOfBirth4;
    }

    public String getDateOfBirthLocal() {
        return dateOfBirthLocal;
    }

    public String getDocType() {
        return docType;
    }

    /**
     * Null when the response carries no confidence rating.
     */
    public Integer getDocumentVerificationConfidenceRating() {
        return documentVerificationConfidenceRating;
    }

    public String getEndorsements() {
        return endorsements;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getExpirationDate4() {
        return expirationDate4;
    }

    public String getEyes() {
        return eyes;
    }

    /**
     * Null when FaceImage was absent or its bytes could not be decoded.
     */
    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getHair() {
        return hair;
    }

    public String getHeight() {
        return height;
    }

}
