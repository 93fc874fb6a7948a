// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class RecognizerSettingsUtils (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.recognizers.settings;

import java.util.ArrayList;
import java.util.List;

public final class RecognizerSettingsUtils {
    private RecognizerSettingsUtils() { }

    public static RecognizerSettings[] filterOutRecognizersThatRequireAutofocus(RecognizerSettings[] settings) {
        List<RecognizerSettings> kept = new ArrayList<>();
        for (RecognizerSettings s : settings) {
            if (s != null && !s.requiresAutofocus()) kept.add(s);
        }
        return kept.toArray(new RecognizerSettings[0]);
    }
}
