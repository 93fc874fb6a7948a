/*
 * Static helpers that hold three shared drawables, pick out particular devices from Build strings,
 * check the front camera's capability level, and query network state and memory. The drawables are
 * static, so one set by any caller is seen by every caller in the process until replaced. The
 * device checks read the Build fields again on each call and keep no result.
 */
package com.norrilin.mobilesdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class Utils {

    /**
     * The getters return null until the matching setter has been called.
     */
    private static Drawable overlayDrawable;

    private static Drawable logoDrawable;

    private static Drawable borderDrawable;

    public static void logMessage(String tag, String msg){
        // Logging is intentionally a no-op.
    }

    public static Drawable getOverlayDrawable() {
        return overlayDrawable;
    }

    public static void setOverlayDrawable(Drawable overlayDrawable) {
        Utils.overlayDrawable = overlayDrawable;
    }

    /**
     * Returns false below API 23. Next, three exact model strings decide the answer before any
     * camera is queried: two give false and one gives true. Otherwise it returns true as soon as a
     * front-facing camera reports exactly the FULL level. A camera access error gives false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Boolean hasFullHardwareCamera(Activity activity){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        String Model = Build.MODEL;
        if(Model.equals("Nexus 9"))
            return false;

        if(Model.equals("Nexus 5X"))
            return false;

        if(Model.equals("Nexus 6P"))
            return true;

        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

        try {
            String[] ids = manager.getCameraIdList();

            for (String id : ids){
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);

                Integer lenseDirection = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras that report no facing, or that face another way, are skipped.
                if(lenseDirection != null && lenseDirection == CameraMetadata.LENS_FACING_FRONT){

                    Integer hardwareLevel =
                            characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                        return true;
                    else
                        Utils.logMessage("Img" ,"INFO_SUPPORTED_HARDWARE_LEVEL "+
                                characteristics.get(CameraCharacteristics
                                        .INFO_SUPPORTED_HARDWARE_LEVEL));
                }

            }

            return false;
        }
        catch(CameraAccessException ex){
        }

        return false;
    }

    /**
     * A network that is still connecting also counts. If there is no active network, the result is
     * false.
     */
    public static boolean isNetworkConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni!=null&&ni.isConnectedOrConnecting();
    }

    /**
     * Fills and returns a new snapshot on each call.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Activity activity){
        ActivityManager am=(ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();

        am.getMemoryInfo(memoryInfo);

        return memoryInfo;
    }

    public static Drawable getBorderDrawable() {
        return borderDrawable;
    }

    public static void setBorderDrawable(Drawable borderDrawable) {
        Utils.borderDrawable = borderDrawable;
    }

    /**
     * Reads the character just after the last occurrence of the base string. A, P or V in any case
     * passes, and R passes only when followed by 4. For "X-100P" with base "X-100", the index is 5
     * and the character is P, so the result is true. For "X-100" alone, nothing follows, so the
     * result is false.
     */
    private static boolean hasModelSuffix(String model,String modelA){
        int stindex=model.lastIndexOf(modelA)+modelA.length();

        if(model.length()>stindex){
            String vt=model.substring(stindex,stindex+1);

            if(vt.equalsIgnoreCase("A"))
                return true;
            if(vt.equalsIgnoreCase("P"))
                return true;
            if(vt.equalsIgnoreCase("V"))
                return true;
            if(vt.equalsIgnoreCase("R")){
                if(model.length()>(stindex+1)) {
                    vt = model.substring(stindex,stindex+2);

                    if (vt.equalsIgnoreCase("R4"))
                        return true;
                }
            }
        }
        return false;
    }

    public static Drawable getLogoDrawable(){
        return logoDrawable;
    }

    public static void setLogoDrawable(Drawable drawable){
        logoDrawable = drawable;
    }

    /**
     * Trims and upper-cases the model first. If both base codes appear, only the first one checked
     * decides the result.
     */
    public static boolean isGalaxyS7(){
        String model = Build.MODEL;

        if(model==null)
            return false;

        model=model.trim().toUpperCase();

        if(model.equalsIgnoreCase(""))
            return false;

        if(model.contains("SM-G935")||model.contains("SM-G930")){
            if(model.indexOf("SM-G935")!=-1){
                final String modelA="SM-G935";

                return hasModelSuffix(model,modelA);
            }
            if(model.indexOf("SM-G930")!=-1){
                final String modelA="SM-G930";

                return hasModelSuffix(model,modelA);
            }
        }
        return false;
    }

    /**
     * Matches two exact model strings, ignoring case.
     */
    public static boolean isNexus9(){
        String model = Build.MODEL;
        if(model.equalsIgnoreCase("Nexus 9") || model.equalsIgnoreCase("Nexus 10"))
            return true;
        return false;
    }


    /**
     * True when either manufacturer check matches.
     */
    public static boolean isKnownProblemDevice(){
       return isElephone() || isSonyXperia();
    }

    public static boolean isElephone(){
        String model = Build.MANUFACTURER;
        if(model.equalsIgnoreCase("Elephone"))
            return true;
        return false;
    }


    /**
     * Both the manufacturer and the device must match, ignoring case.
     */
    public static boolean isMotorolaShamu(){
        return (Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.DEVICE.equalsIgnoreCase("shamu"));
    }

    /**
     * All three strings are lower-cased. The manufacturer must contain one word, and the device or
     * the model must contain the other.
     */
    public static boolean isSonyXperia(){
        return (Build.MANUFACTURER.toLowerCase().contains("sony") && (Build.DEVICE.toLowerCase().contains("xperia") || Build.MODEL.toLowerCase().contains("xperia")));
    }

    private final static List<String> excludedModels = Arrays.asList("GT-I9300");
    private final static List<String> extraModels = Arrays.asList();

}
