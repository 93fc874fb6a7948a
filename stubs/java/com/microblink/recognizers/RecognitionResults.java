// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class RecognitionResults (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.recognizers;

import android.os.Parcel;
import android.os.Parcelable;
import com.microblink.view.recognition.RecognitionType;

public class RecognitionResults implements Parcelable {
    public RecognitionResults() { }

    private BaseRecognitionResult[] results;
    private RecognitionType type = RecognitionType.UNSUCCESSFUL;

    public RecognitionResults(BaseRecognitionResult[] results, RecognitionType type) {
        this.results = results;
        this.type = type;
    }

    public BaseRecognitionResult[] getRecognitionResults() { return results; }

    public RecognitionType getRecognitionType() { return type; }

    /**
     * Reads nothing, and writeToParcel writes nothing here, so a parcelled copy has null results
     * and type UNSUCCESSFUL; the SDK's class carries its results across.
     */
    protected RecognitionResults(Parcel in) { }
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { }

    public static final Creator<RecognitionResults> CREATOR = new Creator<RecognitionResults>() {
        @Override public RecognitionResults createFromParcel(Parcel in) { return new RecognitionResults(in); }
        @Override public RecognitionResults[] newArray(int size) { return new RecognitionResults[size]; }
    };
}
