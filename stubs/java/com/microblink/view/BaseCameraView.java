// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class BaseCameraView (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;

public abstract class BaseCameraView extends FrameLayout {
    private Orientation initialOrientation;
    private CameraType cameraType = CameraType.CAMERA_DEFAULT;
    private CameraAspectMode aspectMode = CameraAspectMode.ASPECT_FILL;
    protected CameraEventsListener cameraEventsListener;

    public BaseCameraView(Context context) { super(context); }

    public void changeConfiguration(Configuration newConfig) { }

    public void setInitialOrientation(Orientation orientation) { initialOrientation = orientation; }
    public Orientation getHostScreenOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.ORIENTATION_LANDSCAPE_RIGHT : Orientation.ORIENTATION_PORTRAIT;
    }
    public void setCameraType(CameraType type) { cameraType = type; }
    public void setAspectMode(CameraAspectMode mode) { aspectMode = mode; }
    /**
     * The listener is stored but never called in this stub, since no camera opens; the SDK reports
     * preview start and stop, errors and autofocus through it.
     */
    public void setCameraEventsListener(CameraEventsListener listener) { cameraEventsListener = listener; }
    public void setOrientationAllowedListener(OrientationAllowedListener listener) { }
    public void setOnSizeChangedListener(OnSizeChangedListener listener) { }
    public void setOnActivityFlipListener(OnActivityFlipListener listener) { }
    public void setVideoResolutionPreset(VideoResolutionPreset preset) { }
    public void setForceUseLegacyCamera(boolean legacy) { }
    public void setPinchToZoomAllowed(boolean allowed) { }
    public void setRequestedSurfaceViewForCameraDisplay(CameraSurface surface) { }
    public void setOptimizeCameraForNearScan(boolean optimize) { }
    public void setAnimateRotation(boolean animate) { }
    public void setMeteringAreas(RectF[] areas, boolean rotateWithDevice) { }
    /**
     * Always false in this stub, and setTorchState always hands false to its callback; the SDK's
     * view answers from the opened camera.
     */
    public boolean isCameraTorchSupported() { return false; }
    public void setTorchState(boolean on, SuccessCallback callback) { if (callback != null) callback.onOperationDone(false); }
    public void addChildView(View view, boolean rotatable) { addView(view); }

    // lifecycle: no camera is opened without the native library
    public void create() { }
    public void start() { }
    public void resume() { }
    public void pause() { }
    public void stop() { }
    public void destroy() { }
}
