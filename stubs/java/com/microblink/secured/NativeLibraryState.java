// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class NativeLibraryState (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.secured;

public final class NativeLibraryState {
    private NativeLibraryState() { }

    /** The native recogniser is not part of this build, so it is never loaded. */
    public static boolean isLoaded() { return false; }
}
