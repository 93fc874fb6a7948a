// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class RecognitionSettings (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.recognizers.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognitionSettings implements Parcelable {
    public RecognitionSettings() { }

    private RecognizerSettings[] recognizerSettingsArray;
    private int recognitionMode;

    public RecognizerSettings[] getRecognizerSettingsArray() { return recognizerSettingsArray; }

    public void setRecognizerSettingsArray(RecognizerSettings[] settings) { recognizerSettingsArray = settings; }

    public int getRecognitionMode() { return recognitionMode; }

    /**
     * Reads nothing, and writeToParcel writes nothing here, so a parcelled copy has null
     * recognizer settings and mode 0, while the SDK's class carries them across.
     */
    protected RecognitionSettings(Parcel in) { }
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { }

    public static final Creator<RecognitionSettings> CREATOR = new Creator<RecognitionSettings>() {
        @Override public RecognitionSettings createFromParcel(Parcel in) { return new RecognitionSettings(in); }
        @Override public RecognitionSettings[] newArray(int size) { return new RecognitionSettings[size]; }
    };
}
