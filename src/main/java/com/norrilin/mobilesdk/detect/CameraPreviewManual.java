/*
 * Implements tap-to-capture on top of the preview base. surfaceCreated installs a tap listener
 * that shows the activity's overlay, removes itself and starts tryAutoFocus; focusing ends in
 * onAutoFocus, which calls takePicture, and the JPEG arrives in onPictureTaken, which stops the
 * preview and forwards bytes, size and format to the PictureTakenListener. If the capture call
 * throws, the tap listener is reinstalled for another try. restartPreview runs a two-pass layout:
 * the first surfaceChanged resizes the view and returns, and the one caused by that resize applies
 * parameters and starts the preview.
 */
package com.norrilin.mobilesdk.detect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;

import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.ViewBracketsView;

@SuppressLint("ViewConstructor")
public class CameraPreviewManual extends CameraPreviewBase implements Camera.PictureCallback{

    private static final String TAG = CameraPreviewManual.class.getName();

    private OnClickListener tapListener;

    public CameraPreviewManual(Activity activity,  int sensitivity,
                               ViewBracketsView bracketsView,
                               LayoutMode layoutMode, Intent intent,
                               int resizeWidth, int resizeHeight,
                               PictureTakenListener pictureTakenListener)  {
        // The intent must carry extras, or getExtras() returns null and this throws.
        super(activity, layoutMode, sensitivity, intent.getExtras().getInt("cardType"),
                resizeWidth, resizeHeight, pictureTakenListener);

        this.setClickable(true);

    }
    /**
     * Tries to auto focus before taking a picture.
     *
     */
    private void tryAutoFocus() {
        // With auto mode supported, switches to it and posts the autoFocus call 100 ms later on a
        // Handler bound to the current thread's looper; otherwise focuses in the mode already set.
        // With hasAutoFocus false, or on any RuntimeException from the camera, it captures at
        // once.
        try {
            if (hasAutoFocus) {
                camera.cancelAutoFocus();

                if(camera.getParameters() != null &&
                        camera.getParameters().getSupportedFocusModes() != null &&
                        camera.getParameters().getSupportedFocusModes().contains(
                                Camera.Parameters.FOCUS_MODE_AUTO)) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(parameters);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            camera.autoFocus(CameraPreviewManual.this);
                        }
                    }, 100);
                } else {
                    camera.autoFocus(CameraPreviewManual.this);
                }
            } else {
                takePicture();
            }
        } catch (RuntimeException re) {
            takePicture();
        }
    }
    @Override
    protected void restartPreview(int width, int height) {
        if (camera == null)
            return;

        // Stop preview during parameter change
        camera.stopPreview();

        Camera.Parameters parameters = camera.getParameters();

        boolean isPortrait = isPortrait2();

        // First pass: choose sizes and resize the view. If that changed the layout at depth 1,
        // return with the preview stopped; the surfaceChanged from the new layout finds
        // layoutApplied true and goes straight to applying parameters.
        if (!layoutApplied) {
            previewSize = chooseBestPreviewSize(isPortrait, width, height);
            pictureSize = pickPictureSize(previewSize);

            layoutApplied = adjustSurfaceLayoutSize2(previewSize, isPortrait, width, height);

            if (layoutApplied && layoutDepth <= 1)
                return;
        }

        applyParameters(parameters, isPortrait);

        // Start preview again
        layoutApplied = false;
        try {
            camera.startPreview();
        } catch (Exception e) {
            String errorMessage = "Failed to start preview";

            Utils.logMessage(TAG, errorMessage + ": " + e.getMessage());

            // Remove unusable size and retry in case selected size gives error
            supportedPreviewSizes.remove(previewSize);
            previewSize = null;

            // On failure the rejected size is dropped and surfaceChanged is re-entered at depth 2,
            // so the retry picks the next-best size and starts without the early return; an empty
            // list ends the retries.
            if (supportedPreviewSizes.size() > 0) {
                surfaceChanged(null, 0, width, height);
            } else {
                Utils.logMessage(TAG, "Gave up starting preview");
            }
        }

        if (readyCallback != null)
            readyCallback.onPreviewReady();
    }


    /**
     * Take picture
     *
     */
    public void takePicture() {
        try {
            // Only the JPEG callback is passed, so onPictureTaken receives compressed bytes. On
            // failure the tap listener is restored, and setOnClickListener makes the view
            // clickable again.
            camera.takePicture(null, null, null, this);
        } catch (Exception e) {
            Utils.logMessage(TAG, "Failed to take picture: " + e.getMessage());
            if (tapListener != null)
                setOnClickListener(tapListener);
            return;
        }
        try {
            // Stops any focus run still in progress; its errors are ignored.
            camera.cancelAutoFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Handles Camera Auto-Focus
     *
     * @param success - prior success
     * @param camera  - Camera
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Captures whether or not focusing succeeded.
        takePicture();
    }


    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The reported width and height come from the camera's current picture size, which
        // applyParameters set.
        camera.stopPreview();

        int width = camera.getParameters().getPictureSize().width;
        int height = camera.getParameters().getPictureSize().height;
        pictureTakenListener.onPictureTaken(data, width, height, camera.getParameters().getPictureFormat());
    }
    /**
     * Surface has been created and camera is to be set.
     *
     * @param holder - Surface Holder
     */
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Rebuilt on each surfaceCreated. activity must be a CameraCardDetectActivityBase or the
        // cast in onClick throws; the listener detaches itself before focusing, so further taps
        // start no second capture.
        tapListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CameraCardDetectActivityBase)activity).setOverlayVisibility(android.view.View.VISIBLE);
                setClickable(false);
                setOnClickListener(null);
                if(camera != null) {
                    tryAutoFocus();
                }
            }
        };
        setOnClickListener(tapListener);
    }
}
