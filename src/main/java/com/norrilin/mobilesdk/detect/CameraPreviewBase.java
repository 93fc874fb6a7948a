/*
 * Shows a live camera preview on a SurfaceView and sizes both the view and the camera's preview
 * and picture resolutions to fit it. Surface callbacks drive the flow: surfaceCreated fetches the
 * shared camera from AppContext and reads its supported sizes, surfaceChanged counts nesting in
 * layoutDepth and hands off to the subclass's restartPreview, and surfaceDestroyed releases the
 * camera. applyParameters reads the previewSize and pictureSize fields, so chooseBestPreviewSize
 * and pickPictureSize must fill them before it runs. The supported-size lists must be loaded by
 * surfaceCreated before any size is chosen.
 */
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.util.Utils;

import java.io.IOException;
import java.util.List;

/**
 * Registers itself as the holder's callback, the camera's frame callback and an autofocus
 * callback; the frame and focus handlers here do nothing, and subclasses override them.
 */
public abstract class CameraPreviewBase extends SurfaceView implements
        ComponentCallbacks,
        Camera.AutoFocusCallback,
        Camera.PreviewCallback,SurfaceHolder.Callback{

    /**
     * FitToParent scales the preview until it fits entirely inside the available area; NoBlank
     * scales it until the area is covered, so one side may extend past it.
     */
    public enum LayoutMode {
        FitToParent,
        NoBlank
    };
    protected SurfaceHolder surfaceHolder;
    protected PictureTakenListener pictureTakenListener;
    protected Activity activity;
    protected  LayoutMode layoutMode;
    protected Camera.Parameters parameters;
    protected  Camera camera;
    protected Camera.Size previewSize;
    protected  Camera.Size pictureSize;
    protected List<Camera.Size> supportedPreviewSizes;
    protected  List<Camera.Size> supportedPictureSizes;
    protected boolean sizeMatched;
    protected  boolean hasAutoFocus;

    /**
     * Nesting count of surfaceChanged calls. restartPreview may re-enter surfaceChanged after a
     * failed start, which raises it to 2 and disables the early return taken at depth 1.
     */
    protected int layoutDepth = 0;

    /**
     * A negative centerX leaves the view's position alone; when it is 0 or more,
     * adjustSurfaceLayoutSize2 sets margins that centre the view on (centerX, centerY).
     */
    protected int centerX = -1;
    protected int centerY;
    /**
     * Set through setOnPreviewReady and invoked at the end of each restartPreview pass that does
     * not return early; may stay null.
     */
    protected PreviewReadyCallback readyCallback = null;
    /**
     * True after the layout was changed and the resulting surfaceChanged is still awaited;
     * surfaceDestroyed and each preview start reset it so sizes are recomputed.
     */
    protected boolean layoutApplied = false;


    public interface PreviewReadyCallback {
        public void onPreviewReady();
    }
    /**
     * The resize dimensions go to setResizeWidth and setResizeHeight, which are empty hooks in
     * this class; registering as holder callback here is what makes surfaceCreated fire once the
     * surface exists.
     */
    public CameraPreviewBase(Activity activity, LayoutMode layoutMode, int sensitivity, int cardType, int resizeWidth, int resizeHeight, PictureTakenListener pictureTakenListener) {
        super(activity);

        this.activity = activity;
        this.layoutMode = layoutMode;
        setResizeWidth(resizeWidth);
        setResizeHeight(resizeHeight);

        this.pictureTakenListener = pictureTakenListener;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Starts from the first supported picture size and keeps it when either side is already 1500
     * or more; otherwise each size at least as large in both dimensions replaces the current
     * choice. E.g. [640x480, 1920x1080, 1280x720] starts at 640x480, moves to 1920x1080, and skips
     * 1280x720. Requires supportedPictureSizes to be non-empty.
     */
    protected Camera.Size pickPictureSize(Camera.Size previewSize) {
        Utils.logMessage("CameraPreviewBase", "surfaceChanged(" + "Camera.Size" +previewSize + ")");
        int previewWidth = previewSize.width;
        int previewHeight = previewSize.height;

        Camera.Size selectedPictureSize = supportedPictureSizes.get(0);

        if(selectedPictureSize.width < 1500 && selectedPictureSize.height < 1500){
            //Use the largest picture size available
            for (Camera.Size pictureSize : supportedPictureSizes) {
                if (selectedPictureSize == null ||
                        (pictureSize.width >= selectedPictureSize.width
                                && pictureSize.height >= selectedPictureSize.height)) {
                    selectedPictureSize = pictureSize;
                }
            }
        }

        return selectedPictureSize;
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        Utils.logMessage("CameraPreviewBase", "surfaceChanged(" + "SurfaceHolder" + sh + "int format " + format + "int width " + width + "int height " + height + ")");
        layoutDepth ++;
        restartPreview(width, height);
        layoutDepth --;
    }
    /**
     * Picks the supported preview size whose width/height ratio is closest to the surface's,
     * preferring a size no smaller in both dimensions on a tie. In portrait the dimensions are
     * swapped first, so a 1080x1920 surface targets 1920/1080 ≈ 1.78, where 1920x1080 (distance
     * about 0) beats 640x480 (1.33, distance about 0.44). Throws if supportedPreviewSizes is
     * empty.
     */
    protected Camera.Size chooseBestPreviewSize(boolean isPortrait, int width, int height) {
        Utils.logMessage("CameraPreviewBase", "surfaceChanged(" + "boolean" +isPortrait + "int width " + width  + "int height " + height  + ")");
        if (isPortrait) {
            int temp = height;
            height = width;
            width = temp;
        }
        final float MaxDistance = Float.MAX_VALUE;

        float targetRatio = (float) width / height;
        Camera.Size selectedSize = supportedPreviewSizes.get(0);
        float minDistance = MaxDistance;
        for (Camera.Size size : supportedPreviewSizes) {
            float distance = Math.abs(targetRatio - ((float) size.width / size.height));;
            if (distance < minDistance ||
                    (distance == minDistance
                            && size.width >= selectedSize.width
                            && size.height >= selectedSize.height)) {
                selectedSize = size;
                minDistance = distance;
            }
        }

        // Set on every call, so adjustSurfaceLayoutSize2 afterwards gives the view the full
        // available area instead of the scaled size.
        sizeMatched = true;
        for (Camera.Size size : supportedPreviewSizes) {
            if (size.width >= selectedSize.width && size.height >= selectedSize.height &&
                    Math.abs(minDistance - ((float) size.width / size.height)) < 0.01) {
                selectedSize = size;
            }
        }

        return selectedSize;
    }
    /**
     * Writes orientation, focus mode, JPEG quality and the chosen preview and picture sizes into
     * the given parameters, then pushes them in one setParameters call; camera, previewSize and
     * pictureSize must be non-null.
     */
    protected void applyParameters(Camera.Parameters parameters, boolean isPortrait) {
        Utils.logMessage("CameraPreviewBase", "adjustSurfaceLayoutSize(" + "Camera.Parameters" + parameters + "boolean portrait " + isPortrait +  ")");
        int rotation;
        // setDisplayOrientation exists only from API level 8, so older systems get the orientation
        // as a raw parameter string.
        if (Build.VERSION.SDK_INT < 8) {
            if(isPortrait){
                parameters.set("orientation", "portrait");
            } else {
                parameters.set("orientation", "landscape");
            }
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();

            // For these two models the angle is (360 − rotation) mod 360, e.g. a display at
            // ROTATION_90 gets 270.
            if (Build.MODEL.equals("GT-P5100")) {
                switch (display.getRotation()) {
                    case Surface.ROTATION_0: rotation = 0; break;
                    case Surface.ROTATION_90: rotation = 270; break;
                    case Surface.ROTATION_180: rotation = 180; break;
                    case Surface.ROTATION_270: rotation = 90; break;
                    default: rotation = 90;
                }
            } else if (Build.MODEL.equals("Nexus 10")) {
                switch (display.getRotation()) {
                    case Surface.ROTATION_0: rotation = 0; break;
                    case Surface.ROTATION_90: rotation = 270; break;
                    case Surface.ROTATION_180: rotation = 180; break;
                    case Surface.ROTATION_270: rotation = 90; break;
                    default: rotation = 90;
                }
            } else {
                // All other models get (90 − rotation) mod 360: ROTATION_0 gives 90, ROTATION_90
                // gives 0, ROTATION_180 gives 270.
                switch (display.getRotation()) {
                    case Surface.ROTATION_0: rotation = 90; break;
                    case Surface.ROTATION_90: rotation = 0; break;
                    case Surface.ROTATION_180: rotation = 270; break;
                    case Surface.ROTATION_270: rotation = 180; break;
                    default: rotation = 90;
                }
            }

            camera.setDisplayOrientation(rotation);
        }

        // Prefers continuous video focus, then continuous picture, then auto; when none is
        // supported hasAutoFocus is cleared, so a capture skips the focusing step.
        if (camera != null && camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null &&
                camera.getParameters().getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }else if (camera != null && camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null &&
            camera.getParameters().getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }else if (camera != null && camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null &&
            camera.getParameters().getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }else {
            hasAutoFocus = false;
        }
        // 100 is the top of the 1–100 range the camera accepts for JPEG quality.
        parameters.setJpegQuality(100);

        parameters.setPreviewSize(previewSize.width, previewSize.height);

        // When Utils.isNexus9() holds and the width is at least 3000, both sides are halved in
        // place on the shared pictureSize object, e.g. 4000x3000 becomes 2000x1500; a later call
        // leaves it alone since 2000 is under 3000.
        if(this.pictureSize.width >= 3000 && Utils.isNexus9()){
            pictureSize.width = this.pictureSize.width/2;
            pictureSize.height = this.pictureSize.height/2;
        }

        parameters.setPictureSize(pictureSize.width, pictureSize.height);

        // Nothing reaches the camera until this call; a rejected value makes it throw a
        // RuntimeException to the caller.
        camera.setParameters(parameters);


    }

    /**
     * Called from surfaceChanged with the surface's new width and height, inside the layoutDepth
     * increment.
     */
    protected abstract void restartPreview(int width, int height);

    /**
     * Reads the resource configuration rather than the display rotation; any value other than
     * portrait, including undefined, counts as not portrait.
     */
    protected boolean isPortrait2(){
        Utils.logMessage("CameraPreviewBase", "isPortrait(" + ")");
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * Scales the preview to the available area, matching the preview's width against
     * availableHeight in portrait. E.g. preview 1280x720, portrait, available 1080x2000: factH =
     * 2000/1280 ≈ 1.56 and factW = 1080/720 = 1.5, so FitToParent gives 1080x1920 and NoBlank
     * gives 1125x2000. The parent must be a RelativeLayout or the cast throws.
     */
    protected boolean adjustSurfaceLayoutSize2(Camera.Size previewSize, boolean isPortrait, int availableWidth, int availableHeight) {
        Utils.logMessage("CameraPreviewBase", "adjustSurfaceLayoutSize(" + "Camera.Size" + previewSize + "boolean portrait " + isPortrait + ", int availableWidth " + availableWidth + ", int availableHeight " + availableHeight +  ")");
        float tmpLayoutHeight, tmpLayoutWidth;
        if (isPortrait) {
            tmpLayoutWidth = previewSize.width;
            tmpLayoutHeight = previewSize.height;
        } else {
            tmpLayoutHeight = previewSize.width;
            tmpLayoutWidth = previewSize.height;
        }

        float factH, factW, fact;
        factH = availableHeight / tmpLayoutWidth;
        factW = availableWidth / tmpLayoutHeight;

        if (layoutMode == LayoutMode.FitToParent) {
            fact = (factH < factW) ? factH : factW;
        } else {
            fact = (factH < factW) ? factW : factH;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

        int layoutHeight = (int)(tmpLayoutWidth * fact);
        int layoutWidth = (int)(tmpLayoutHeight * fact);

        if (sizeMatched) {
            layoutWidth = availableWidth;
            layoutHeight = availableHeight;
        }

        // Only a real change calls setLayoutParams, which relays out the view and leads to another
        // surfaceChanged; restartPreview relies on this true result to wait for that call.
        if (layoutHeight != getHeight() || layoutWidth != getWidth()) {

            layoutParams.height = layoutHeight;
            layoutParams.width = layoutWidth;
            if (centerX >= 0) {
                layoutParams.topMargin = centerY - layoutHeight / 2;
                layoutParams.leftMargin = centerX - layoutWidth / 2;
            }
            setLayoutParams(layoutParams);

            return true;
        } else {
            return false;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // No response to configuration

    }

    @Override
    public void onLowMemory() {
        // No response to low-memory


        Log.d("LOW", "MEMORY");
    }
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    protected void setOnPreviewReady(PreviewReadyCallback callback) {
        readyCallback = callback;
    }
    protected void setResizeWidth(int width){

    }
    protected void setResizeHeight(int height){

    }
    /**
     * Does nothing until surfaceCreated has obtained a camera.
     */
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        Utils.logMessage("CameraPreviewBase", "setOneShotPreviewCallback(" +  "PreviewCallback" + callback + ")");
        if (camera == null)
            return;

        camera.setOneShotPreviewCallback(callback);
    }
    /**
     * If AppContext hands back no camera, the size lists and parameters stay unset and
     * restartPreview returns early. An IOException from setPreviewDisplay releases the camera
     * again.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Utils.logMessage("CameraPreviewBase", "surfaceCreated(" + "SurfaceHolder" + holder + ")");
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        try {
            camera = AppContext.getInstance().getCamera();
            if(camera != null){
                parameters = camera.getParameters();
                supportedPreviewSizes = parameters.getSupportedPreviewSizes();
                supportedPictureSizes = parameters.getSupportedPictureSizes();
                // Starts from the device's autofocus feature flag; applyParameters may later clear
                // it.
                hasAutoFocus = activity.getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
                camera.setPreviewCallback(this);
                camera.setPreviewDisplay(surfaceHolder);
            }

        } catch (IOException ioe) {
            Utils.logMessage("CameraPreviewBase", ioe.getMessage());

            AppContext.getInstance().releaseCamera();
        }
    }
    public void onPreviewFrame(byte[] data, Camera camera) {
    }
    public void onAutoFocus(boolean success, Camera camera) {

    }

    /**
     * Surface has been destroyed and camera is no longer valid.
     *
     * @param holder - Surface Holder
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Utils.logMessage("CameraPreviewBase", "public void surfaceDestroyed(SurfaceHolder holder)");
        // Cleared so the next surfaceChanged recomputes sizes and layout from scratch.
        layoutApplied = false;
        AppContext.getInstance().releaseCamera();
    }

}
