// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class LanguageUtils (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.locale;

import android.content.res.Resources;

public final class LanguageUtils {
    private LanguageUtils() { }

    /**
     * This does nothing here; the SDK applies its language setting to these resources.
     */
    public static void setLanguageConfiguration(Resources resources) { }
}
