// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class Log (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.util;

public final class Log {
    private static final String TAG = "Microblink";

    private Log() { }

    public static void v(Object who, String msg, Object... args) { android.util.Log.v(TAG, format(who, msg, args)); }
    public static void d(Object who, String msg, Object... args) { android.util.Log.d(TAG, format(who, msg, args)); }
    public static void i(Object who, String msg, Object... args) { android.util.Log.i(TAG, format(who, msg, args)); }
    public static void w(Object who, String msg, Object... args) { android.util.Log.w(TAG, format(who, msg, args)); }
    public static void e(Object who, String msg, Object... args) { android.util.Log.e(TAG, format(who, msg, args)); }
    public static void e(Object who, Throwable t, String msg, Object... args) { android.util.Log.e(TAG, format(who, msg, args), t); }

    /** Replaces each "{}" in msg by the next argument. */
    private static String format(Object who, String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        if (who != null) sb.append(who.getClass().getSimpleName()).append(": ");
        int from = 0, arg = 0, at;
        while ((at = msg.indexOf("{}", from)) >= 0 && arg < args.length) {
            sb.append(msg, from, at).append(args[arg++]);
            from = at + 2;
        }
        return sb.append(msg.substring(from)).toString();
    }
}
