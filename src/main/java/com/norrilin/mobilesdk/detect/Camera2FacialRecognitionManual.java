/*
 * Runs a front-camera face capture screen that feeds each preview frame to a ZFaceLiveCapture
 * instance and ends once either of two rolling per-frame value series has swung both below 0.17
 * and above 0.22. onResume opens the camera and starts a countdown, and the surface callbacks then
 * call updateDisplayOrientation, which picks rotationMode, displaySize and previewSize and starts
 * buffered preview. onPreviewFrame records samples, draws the mapped rectangle on the overlay
 * view, and starts a worker thread per frame that keeps the highest-scoring frame as a bitmap and
 * reports completion to the SDK listener. If the countdown ends first, handleTimeout reports a
 * timeout with the best or the last frame. The UI thread, the camera callback and the worker
 * threads all share rotationMode, previewData, resultBitmap and the two completion flags.
 */
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.FaceCaptureView;
import com.velmeno.R;

import cvlib.zfacelive.ZFaceInfo;
import cvlib.zfacelive.ZFaceLiveCapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Camera2FacialRecognitionManual extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Splits the flat "WxH,WxH,..." size list in findClosestPreviewSize.
     */
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    private Bitmap resultBitmap;
    private SurfaceView surfaceView;
    Camera.Parameters cameraParameters;
    private boolean retryPending;
    private FaceCaptureView faceCaptureView;
    boolean previewRunning = false;
    private byte[] previewData;
    private int previewHeight;
    private int previewWidth;
    /**
     * Set only by updateDisplayOrientation to 0 to 3. It selects the formula in mapToDisplayRect
     * and the bitmap rotation: 1 rotates by 270 degrees, 2 by 90, 3 by 180 and 0 not at all.
     */
    private int rotationMode = 0;
    /**
     * Default only; onResume replaces it with the controller's timeout when a controller instance
     * exists.
     */
    private int timeoutSeconds = 20;
    private SurfaceHolder surfaceHolder;
    private CountDownTimer timeoutTimer = null;
    private Camera camera;
    private Point displaySize;
    private Point previewSize;
    /**
     * Set once a completion has been reported; the timer's onFinish and the timeout reporting
     * paths check it so a timeout is not reported after a completion.
     */
    private boolean faceCaptureCompleted;
    private ZFaceLiveCapture faceCapture;
    private byte[] previewBuffer;
    private boolean captureInProgress;
    /**
     * Maximum length of each sample series; resetThresholds puts it back to 100.
     */
    private int sampleLimit = 100;
    private ArrayList<Float> firstSamples;
    private ArrayList<Float> secondSamples;
    /**
     * Starts at 0, so the first sampled frame whose two values sum above zero becomes
     * resultBitmap.
     */
    private float maxFaceScore;
    /**
     * Set by resetThresholds. A sample must be strictly below lowerThreshold or strictly above
     * upperThreshold to count; values in between count for neither side.
     */
    private float lowerThreshold;
    private float upperThreshold;
    /**
     * Guards against reporting twice: onPreviewFrame drops frames while it is true, and the worker
     * thread sets it before notifying the listener.
     */
    private boolean livenessDetected = false;

    // True when the series holds values both below the lower and above the upper threshold.
    private boolean hasFirstSeriesCrossingThresholds() {
        if(firstSamples == null) return false;
        // A single value cannot be both below and above the band, so at least two samples are
        // required. Example: [0.15, 0.20, 0.25] yields hasBottom from 0.15 and hasTop from 0.25,
        // so the result is true.
        if(firstSamples.size() <= 1) return false;

        boolean hasTop = false;
        boolean hasBottom = false;
        for(int x=0; x<firstSamples.size();x++){
            if(firstSamples.get(x) < lowerThreshold){
                hasBottom = true;
            } else if(firstSamples.get(x) > upperThreshold){
                hasTop = true;
            }
        }

        return (hasTop && hasBottom);
    }

    /**
     * Applies the same band-crossing test as hasFirstSeriesCrossingThresholds to secondSamples;
     * both series share the same thresholds.
     */
    private boolean hasSecondSeriesCrossingThresholds() {
        if(secondSamples == null) return false;
        if(secondSamples.size() <= 1) return false;

        boolean hasTop = false;
        boolean hasBottom = false;
        for(int x=0; x<secondSamples.size();x++){
            if(secondSamples.get(x) < lowerThreshold){
                hasBottom = true;
            } else if(secondSamples.get(x) > upperThreshold){
                hasTop = true;
            }
        }

        return (hasTop && hasBottom);
    }

    /**
     * Preference order: the listed preview size closest to displaySize, then a picture size
     * matching the display aspect, then displaySize itself rounded down to multiples of 8.
     */
    private static Point chooseOptimalPreviewSize(Camera.Parameters parameters, Point displaySize) {
        // Tries the raw flattened parameter strings first and falls back to the typed API below
        // only when both keys are absent or blank.
        String previewSizeValueString = parameters.get("preview-size-values");
        if (previewSizeValueString == null) {
            previewSizeValueString = parameters.get("preview-size-value");
        }

        // Rebuilds the same comma-joined text from getSupportedPreviewSizes, for example
        // "1280x720,640x480", so that findClosestPreviewSize parses one format in either case.
        if (previewSizeValueString == null || previewSizeValueString.trim().equalsIgnoreCase("")) {
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            if (supportedPreviewSizes != null && supportedPreviewSizes.size() > 0) {
                for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                    Camera.Size s = supportedPreviewSizes.get(i);
                    String v = s.width + "x" + s.height;
                    if (i == 0 || previewSizeValueString == null) {
                        previewSizeValueString = v;
                    } else {
                        previewSizeValueString += ("," + v);
                    }
                }
            }
        }

        Point previewSize = null;
        if (previewSizeValueString != null) {
            // The picture-size fallback is tried only if no preview size could be parsed or none
            // had positive dimensions.
            List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            previewSize = findClosestPreviewSize(previewSizeValueString, displaySize);
            if (previewSize == null) {
                previewSize = findPictureSizeMatchingAspect(supportedPictureSizes,displaySize.x, displaySize.y);
            }
        }

        if (previewSize == null) {
            // Shifting right by 3 and back left clears the low three bits and rounds down to a
            // multiple of 8, for example 1085 becomes 1080 and 1917 becomes 1912.
            int width = displaySize.x >> 3 << 3;
            int height = displaySize.y >> 3 << 3;
            previewSize = new Point(width, height);

            return previewSize;
        }

        return previewSize;
    }

    /**
     * Picks the entry with the smallest sum of absolute width and height differences from
     * screenResolution. For a 1920x1080 screen, 1280x720 scores 640+360=1000 and 1920x1088 scores
     * 8, so 1920x1088 wins. An exact match stops the scan, a tie keeps the earlier entry, and
     * entries with no 'x' or with non-numeric parts are logged and skipped.
     */
    private static Point findClosestPreviewSize(CharSequence previewSizeValueString, Point screenResolution) {
        Point bestSize = null;
        int diffs = Integer.MAX_VALUE;
        String[] split = COMMA_PATTERN.split(previewSizeValueString);
        for (String sizeString : split) {
            sizeString = sizeString.trim();

            int dimPosition = sizeString.indexOf('x');
            if (dimPosition < 0) {
                Log.w("FACIAL", "Bad preview-size: " + sizeString);
            } else {
                int newX;
                int newY;

                try {
                    newX = Integer.parseInt(sizeString.substring(0, dimPosition));
                    newY = Integer.parseInt(sizeString.substring(dimPosition + 1));
                } catch (NumberFormatException e) {
                    Log.w("FACIAL", "Bad preview-size: " + sizeString);
                    continue;
                }

                int newDiffs = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
                if (newDiffs == 0) {
                    bestSize = new Point(newX, newY);
                    break;
                }
                if (newDiffs < diffs) {
                    bestSize = new Point(newX, newY);
                    diffs = newDiffs;
                }
            }
        }

        // Null means no usable entry, and the caller then tries picture sizes.
        if (bestSize == null || bestSize.x <= 0 || bestSize.y <= 0) {
            return null;
        }

        return bestSize;
    }

    /**
     * Returns the smallest supported picture size, at least 600x400 and strictly smaller than x by
     * y in both dimensions, whose aspect ratio is as close to x/y as any seen so far. Example for
     * 1920x1080: 1280x720 is taken, then 960x540 (same ratio, smaller area) replaces it, so
     * 960x540 is returned. If nothing qualifies, x by y itself is returned. Null comes back only
     * for y == 0 or a null list.
     */
    private static Point findPictureSizeMatchingAspect(List<Camera.Size> supportedPictureSizes, int x, int y){
        // Starts far above any real ratio difference, so the first qualifying size always passes
        // the ratio test.
        float ratio = 100;
        if(y == 0) return null;

        float origRatio = (float)x/y;

        Point bestSize = new Point(x,y);

        if(supportedPictureSizes == null) return null;

        for(Camera.Size size: supportedPictureSizes){
            // Sizes not strictly smaller than x by y in both dimensions never qualify, so x by y
            // survives when every listed size is as large or larger.
            if(size.width >= x || size.height >= y) continue;
            float nRatio = (float)size.width/size.height;
            float dRatio = Math.abs(origRatio - nRatio);
            if(dRatio <= ratio){
                if(size.width * size.height < bestSize.x * bestSize.y){
                    // A size under 600x400 is skipped after passing the ratio and area tests, so
                    // it leaves ratio unchanged.
                    if(size.width < 600 || size.height < 400) continue;
                    bestSize = new Point(size.width, size.height);
                    ratio = dRatio;
                }
            }
        }

        return bestSize;
    }

    /**
     * Tears down everything tied to the camera session: the camera, the countdown, the frame
     * buffer and a final faceCapture.a() call. Any exception is logged rather than thrown, so
     * onStop and the timeout path continue.
     */
    private void releaseCamera(){
        try {
            if (camera != null) {
                camera.lock();
                camera.stopPreview();
                // The preview callback is cleared before release so that onPreviewFrame is not
                // invoked for this camera afterwards.
                camera.setPreviewCallback(null);
                camera.release();
                previewRunning = false;
                camera = null;
            }

            if(timeoutTimer != null){
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            previewBuffer = null;

            if(faceCapture != null){
                faceCapture.a();
            }
        } catch (Exception e){
            Log.d("FACIAL", e.getMessage());
        }


    }

    /**
     * Appends the faceInfo.e and faceInfo.f values to their own series until each holds
     * sampleLimit entries. After that, each new value is inserted at index 0 and the last entry is
     * removed, so each list stays at exactly sampleLimit. The order of entries does not matter,
     * because the threshold checks only ask whether any value lies on each side of the band.
     */
    private void recordFaceSample(ZFaceInfo faceInfo) {
        if(firstSamples == null){
            firstSamples = new ArrayList<Float>();
        }

        if(firstSamples.size() < sampleLimit){
            firstSamples.add(faceInfo.e);
        } else {
            firstSamples.add(0,faceInfo.e);
            firstSamples.remove(firstSamples.size()-1);
        }

        if(secondSamples == null){
            secondSamples = new ArrayList<Float>();
        }

        if(secondSamples.size() < sampleLimit){
            secondSamples.add(faceInfo.f);
        } else {
            secondSamples.add(0,faceInfo.f);
            secondSamples.remove(secondSamples.size()-1);
        }
    }

    /**
     * Any running countdown is cancelled first, so calling this again from "Try Again" restarts
     * the full period instead of running two timers.
     */
    private void startTimeoutTimer(){
        if(timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        // Example: timeoutSeconds 20 gives 20000 ms with a tick every 100 ms. Each tick stops the
        // timer once a capture has completed, and onFinish calls handleTimeout only if none has.
        timeoutTimer = new CountDownTimer(timeoutSeconds * 1000, 100){

            @Override
            public void onFinish() {
                if(!faceCaptureCompleted) {
                    handleTimeout();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if(faceCaptureCompleted){
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }

            }
        };
        timeoutTimer.start();
    }

    /**
     * Estimates the diagonal in inches as the pixel size divided by densityDpi. Example: 1600x2560
     * at 320 dpi gives 5 by 8 inches and a diagonal of about 9.43, which counts as large because
     * it is at least 8.
     */
    private boolean isLargeScreen() {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = (double)dm.widthPixels/dm.densityDpi;
        double y = (double)dm.heightPixels/dm.densityDpi;
        double screenInches = Math.sqrt(x * x+ y * y);

        return screenInches >= 8d;
    }

    /**
     * Needs camera and cameraParameters to be set, which surfaceCreated ensures before its call.
     * Preview is stopped first because the orientation, preview size and buffer change below, and
     * preview restarts at the end.
     */
    private void updateDisplayOrientation() {
        if(previewRunning) {
            camera.stopPreview();
        }

        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        boolean largeScreen = isLargeScreen();

        // Three device classes get separate tables of display orientation and rotationMode. When
        // displaySize is swapped to (height, width), its x is taken from the display's height in
        // that rotation.
        if(Utils.isKnownProblemDevice()) {
            switch (rotation) {
                case Surface.ROTATION_0: {
                    camera.setDisplayOrientation(90);
                    rotationMode = 1;
                    displaySize = new Point(display.getHeight(),display.getWidth());
                }
                break;
                case Surface.ROTATION_90: {
                    camera.setDisplayOrientation(180);
                    rotationMode = 0;
                    displaySize = new Point(display.getWidth(),display.getHeight());
                }
                break;
                case Surface.ROTATION_180: {
                    camera.setDisplayOrientation(270);
                    displaySize = new Point(display.getHeight(),display.getWidth());
                    rotationMode = 2;
                }
                break;
                case Surface.ROTATION_270: {
                    camera.setDisplayOrientation(0);
                    rotationMode = 2;
                    displaySize = new Point(display.getWidth(),display.getHeight());
                }
                break;
                default: {
                    camera.setDisplayOrientation(90);
                    rotationMode = 1;
                }
            }
        } else if (largeScreen){
            if(rotation == Surface.ROTATION_0){
                camera.setDisplayOrientation(0);
                displaySize = new Point(display.getWidth(),display.getHeight());
                rotationMode = 3;
            } else if(rotation == Surface.ROTATION_90){
                camera.setDisplayOrientation(270);
                displaySize = new Point(display.getHeight(),display.getWidth());
                rotationMode = 1;
            } else if (rotation == Surface.ROTATION_270){
                camera.setDisplayOrientation(90);
                displaySize = new Point(display.getWidth(),display.getHeight());
                rotationMode = 2;
            } else {
                rotationMode = 0;
            }
        } else {
            if (rotation == Surface.ROTATION_0) {
                if(Utils.hasFullHardwareCamera(this) || Utils.isMotorolaShamu()){
                    camera.setDisplayOrientation(270);
                    rotationMode = 2;
                } else {
                    camera.setDisplayOrientation(90);
                    rotationMode = 1;
                }
                displaySize = new Point(display.getHeight(),display.getWidth());
            }
            else if(rotation == Surface.ROTATION_90){
                if(Utils.hasFullHardwareCamera(this)) {
                    camera.setDisplayOrientation(180);
                    rotationMode = 0;
                } else {
                    camera.setDisplayOrientation(0);
                    rotationMode = 3;
                }
                displaySize = new Point(display.getWidth(),display.getHeight());
            }
            else if(rotation == Surface.ROTATION_270){
                if(Utils.hasFullHardwareCamera(this)) {
                    camera.setDisplayOrientation(0);
                    rotationMode = 3;
                } else {
                    camera.setDisplayOrientation(180);
                    rotationMode = 0;
                }
                displaySize = new Point(display.getWidth(),display.getHeight());
            }
            else {
                if(Utils.hasFullHardwareCamera(this)) {
                    camera.setDisplayOrientation(180);
                    rotationMode = 1;
                } else {
                    camera.setDisplayOrientation(0);
                    rotationMode = 2;
                }
            }
        }

        // The chosen size goes to faceCapture before preview restarts, so the first frame already
        // arrives at that size.
        this.previewSize = chooseOptimalPreviewSize(cameraParameters,displaySize);
        this.faceCapture.a(previewSize.x, previewSize.y);

        try {
            cameraParameters.setPreviewSize(previewSize.x, previewSize.y);

            List<String> modes = cameraParameters.getSupportedFocusModes();

            // Continuous-video focus is set only when the camera lists it; otherwise the focus
            // mode stays as it was.
            if(modes != null && modes.contains("continuous-video")){
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            if(this.cameraParameters != null && this.cameraParameters.isAutoExposureLockSupported()){
                this.cameraParameters.setAutoExposureLock(false);
            }

            camera.setParameters(cameraParameters);
            camera.setPreviewDisplay(this.surfaceHolder);
            cameraParameters.getPreviewSize();
            // Three bytes per pixel of the preview size actually applied, for example 640x480
            // gives 921600 bytes. The buffer is queued so that frames have a buffer to fill.
            int sizeInBytes = cameraParameters.getPreviewSize().width * cameraParameters.getPreviewSize().height *3;
            this.previewBuffer = new byte[(sizeInBytes)];

            camera.addCallbackBuffer(this.previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
            this.previewRunning = true;
            camera.setPreviewCallback(this);
            camera.startPreview();

        } catch (Exception e){
        }
    }

    /**
     * Called from onCreate before any frame is sampled, so the band tests never run against
     * thresholds of zero.
     */
    private void resetThresholds() {
        sampleLimit = 100;
        lowerThreshold = 0.17f;
        upperThreshold = 0.22f;
    }

    /**
     * Either series crossing the band is enough; the two series are not required to agree.
     */
    private boolean isLivenessDetected() {
        return hasFirstSeriesCrossingThresholds() || hasSecondSeriesCrossingThresholds();
    }

    /**
     * Adds a white TextView at the bottom-right of the tertiaryViewId layout, and only when a
     * controller exists and returns watermark text. The four controller values go to setMargins in
     * its order of left, top, right and bottom.
     */
    public void showOverlayMessage(){
        if(NorrilinAndroidMobileSDKController.getInstance() == null) return;

        String text = NorrilinAndroidMobileSDKController.getInstance().getWatermarkText();
        if(text == null) return;
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.tertiaryViewId);
        TextView tVue = new TextView(rl.getContext());
        tVue.setTextColor(Color.WHITE);
        tVue.setText(text);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.setMargins(NorrilinAndroidMobileSDKController.getInstance().getWatermarkX(),
                NorrilinAndroidMobileSDKController.getInstance().getWatermarkY(),
                NorrilinAndroidMobileSDKController.getInstance().getWatermarkSize(),
                NorrilinAndroidMobileSDKController.getInstance().getWatermarkAlpha());

        tVue.setLayoutParams(rlp);
        rl.addView(tVue);
    }
    /**
     * Cancels the countdown first so that onFinish cannot call handleTimeout after the screen is
     * closing. The listener is notified only when a controller and a listener exist, and
     * RESULT_CANCELED is set either way.
     */
    @Override
    public void onBackPressed() {

        if(timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        setResult(RESULT_CANCELED, null);

        if(NorrilinAndroidMobileSDKController.getInstance() != null
                && NorrilinAndroidMobileSDKController.getInstance().getFacialRecognitionListener()
                != null){
            AppContext.getInstance().setBusy(false);
            NorrilinAndroidMobileSDKController.getInstance()
                                            .getFacialRecognitionListener()
                                            .onFacialRecognitionCanceled();
        }
        finish();
    }

    /**
     * Only shows a toast naming the current display rotation; it does not recompute the camera
     * orientation or the preview size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager mgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = mgr.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                Toast.makeText(this, "Rotation 0",Toast.LENGTH_SHORT).show();
                break;
            case Surface.ROTATION_90:
                Toast.makeText(this, "Rotation 90",Toast.LENGTH_SHORT).show();
                break;
            case Surface.ROTATION_180:
                Toast.makeText(this, "Rotation 180",Toast.LENGTH_SHORT).show();
                break;
            case Surface.ROTATION_270:
                Toast.makeText(this, "Rotation 270",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds the full-screen portrait UI, starts the overlay animation and creates faceCapture.
     * The camera is opened later in onResume, and preview setup waits for the surface callbacks
     * registered here.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.contentLayoutId);

        this.surfaceView = (SurfaceView)findViewById(R.id.primaryViewId);

        faceCaptureView = (FaceCaptureView) findViewById(R.id.secondaryViewId);
        faceCaptureView.setVisibility(View.VISIBLE);
        Animation faceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.transitionAnimationId);
        faceCaptureView.startAnimation(faceAnimation);

        this.faceCapture = new ZFaceLiveCapture();
        getApplication();
        this.surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);

        // Camera preview on older API levels needs a push-buffer surface; newer levels ignore this
        // deprecated setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        resetThresholds();

        // Runs after setContentView, because it looks up tertiaryViewId in the inflated layout.
        showOverlayMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the flags so that onResume can detect again; the camera itself is released only in
     * onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        previewRunning = false;
        livenessDetected = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // After a detection is reported, the frames still arriving before finish() takes effect
        // are dropped.
        if (livenessDetected) return;

        try {
            Rect rect = null;
            this.previewBuffer = data;
            this.previewHeight = camera.getParameters().getPreviewSize().height;
            this.previewWidth = camera.getParameters().getPreviewSize().width;
            // Keeps the latest frame and its size so that the worker thread and handleTimeout can
            // build a bitmap from it.
            previewData = data;
            this.faceCapture.a(this.rotationMode);
            final ZFaceInfo faceInfo = this.faceCapture.a(data, 17);
            rect = mapToDisplayRect(faceInfo.a);
            // When faceInfo.b is false, the overlay is cleared with an empty rectangle and the
            // frame is not sampled, so only such frames feed the series.
            if(!faceInfo.b) {
                faceCaptureView.setFrame(new Rect(0,0,0,0));
                faceCaptureView.invalidateView();
                return;
            }

            recordFaceSample(faceInfo);

            // A new thread is started for every sampled frame; the checks on livenessDetected
            // below keep the listener from being notified twice.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The frame with the highest sum of the two values becomes resultBitmap.
                        // Example: a sum of 0.5 after a best of 0.4 replaces the bitmap, and a
                        // later 0.45 does not.
                        float score = faceInfo.e + faceInfo.f;
                        if (score > maxFaceScore) {
                            maxFaceScore = faceInfo.e + faceInfo.f;
                            resultBitmap = ImageProcessing.translatePreviewData(previewData, previewWidth, previewHeight);
                            // Rotates the bitmap by rotationMode, the same mapping handleTimeout
                            // uses.
                            if (rotationMode == 1) {
                                resultBitmap = ImageProcessing.rotateBitmap(resultBitmap, 270f);
                            } else if (rotationMode == 2) {
                                resultBitmap = ImageProcessing.rotateBitmap(resultBitmap, 90f);
                            } else if(rotationMode == 3) {
                                resultBitmap = ImageProcessing.rotateBitmap(resultBitmap, 180f);
                            }
                        }

                        if (isLivenessDetected()) {
                            // Checked again because several worker threads can pass
                            // isLivenessDetected at the same time; only the first to set the flag
                            // goes on.
                            if(livenessDetected) return;
                            livenessDetected = true;
                            faceCapture.b();

                            try {
                                if (NorrilinAndroidMobileSDKController.getInstance() != null
                                        && NorrilinAndroidMobileSDKController.getInstance()
                                        .getFacialRecognitionListener() != null) {
                                    AppContext.getInstance().setBusy(true);
                                    // Marked complete before the listener call so that the timer's
                                    // tick and finish callbacks no longer treat the session as
                                    // pending.
                                    faceCaptureCompleted = true;
                                    if(timeoutTimer != null){
                                        timeoutTimer.cancel();
                                        timeoutTimer = null;
                                    }
                                    NorrilinAndroidMobileSDKController.getInstance()
                                                                    .getFacialRecognitionListener()
                                                                    .onFacialRecognitionCompleted(resultBitmap);

                                }

                            } catch (Exception e) {
                                Utils.logMessage("FACIAL", e.getMessage());
                            } finally {
                                // Runs whether or not a listener was notified, so detection always
                                // stops preview and closes the screen.
                                Camera2FacialRecognitionManual.this.camera.stopPreview();
                                captureInProgress = false;

                                finish();
                            }
                        }
                    } catch (Exception e){
                        Utils.logMessage("FACIAL", e.getMessage());
                    }

                }
            });

            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();

            faceCaptureView.setFrame(rect);
            faceCaptureView.invalidateView();
        } catch (Exception e) {
            Utils.logMessage("FACIAL", e.getMessage());
        }

    }

    /**
     * Resets the completion state for a new attempt, opens a camera, starts preview and starts the
     * countdown.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();

        livenessDetected = false;
        AppContext.getInstance().setBusy(false);
        faceCaptureCompleted = false;

        // CameraInfo and indexed open exist only from API 9. The first front-facing camera is
        // tried, and if opening it throws, the scan stops and the default camera below is tried.
        if (Build.VERSION.SDK_INT >= 9) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        if (camera == null) {
                            Log.d("FACIAL", "Trying to open camera :" + camIdx);
                            camera = Camera.open(camIdx);
                        }
                        break;
                    } catch (RuntimeException e) {
                            Log.d("FACIAL", e.getMessage());
                            e.printStackTrace();
                            break;
                    }
                }
            }
        }

        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                Log.d("FACIAL", "Second Attempt :" + e.getMessage());
                e.printStackTrace();
            }
        }

        // Preview starts only if a camera was opened, but the countdown below starts either way
        // and can still trigger handleTimeout.
        if(camera != null) {
            camera.setPreviewCallback(this);
            camera.startPreview();
        }

        previewRunning = true;

        if(NorrilinAndroidMobileSDKController.getInstance() != null) {
            timeoutSeconds = NorrilinAndroidMobileSDKController.getInstance().getTimeout();
        } else {
            timeoutSeconds = 20;
        }

        startTimeoutTimer();

    }

    /**
     * Releases the camera and cancels the countdown each time the activity stops; onResume opens a
     * new camera.
     */
    @Override
    protected void onStop(){
        super.onStop();
        releaseCamera();
    }

    /**
     * An all-zero source rectangle returns an empty Rect, which clears the overlay. Otherwise the
     * coordinates are scaled by displaySize over previewSize with integer division, and some modes
     * mirror them. Example for rotationMode 1 with displaySize.y 1080, previewSize.y 720, a=100
     * and c=200: left = 1080 - 300*1080/720 = 630 and right = 1080 - 100*1080/720 = 930.
     */
    public Rect mapToDisplayRect(cvlib.base.Rect sourceRect){
        Rect displayRect = new Rect();
        try {
            if (sourceRect.a == 0 && sourceRect.b == 0 && sourceRect.c == 0 && sourceRect.d == 0)
                return displayRect;

            if (rotationMode == 1) {
                int scaleFactor1 = displaySize.y;
                int scaleFactor2 = previewSize.y;
                displayRect.left = (scaleFactor1 - ((sourceRect.a + sourceRect.c) * scaleFactor1) / scaleFactor2);
                displayRect.right = (scaleFactor1 - ((sourceRect.a * scaleFactor1) / scaleFactor2));
                displayRect.top = ((sourceRect.b * scaleFactor1) / scaleFactor2);
                displayRect.bottom = (((sourceRect.b + sourceRect.d) * scaleFactor1) / scaleFactor2);
            } else if (rotationMode == 0) {
                int scaleFactor1 = displaySize.x;
                int scaleFactor2 = previewSize.x;
                displayRect.left = ((sourceRect.a * scaleFactor1) / scaleFactor2);
                displayRect.right = (((sourceRect.a + sourceRect.c) * scaleFactor1) / scaleFactor2);
                scaleFactor1 = displaySize.y;
                scaleFactor2 = previewSize.y;

                displayRect.bottom = (scaleFactor1 - ((sourceRect.b * scaleFactor1) / scaleFactor2));
                displayRect.top = (scaleFactor1 - (((sourceRect.b + sourceRect.d) * scaleFactor1) / scaleFactor2));
            } else if (rotationMode == 3) {
                int scaleFactor1 = displaySize.x;
                int scaleFactor2 = previewSize.x;
                displayRect.left = ((sourceRect.a * scaleFactor1) / scaleFactor2);
                displayRect.right = (((sourceRect.a + sourceRect.c) * scaleFactor1) / scaleFactor2);
                scaleFactor1 = displaySize.y;
                scaleFactor2 = previewSize.y;

                displayRect.bottom = (((sourceRect.b + sourceRect.d) * scaleFactor1) / scaleFactor2);
                displayRect.top = ((sourceRect.b * scaleFactor1) / scaleFactor2);

            } else {
                // Mode 2 and any other value use the same horizontal mirror as mode 1, with the
                // vertical ratio on both axes.
                int scaleFactor1 = displaySize.y;
                int scaleFactor2 = previewSize.y;
                displayRect.left = (scaleFactor1 - ((sourceRect.a + sourceRect.c) * scaleFactor1) / scaleFactor2);
                displayRect.right = (scaleFactor1 - ((sourceRect.a * scaleFactor1) / scaleFactor2));
                displayRect.top = ((sourceRect.b * scaleFactor1) / scaleFactor2);
                displayRect.bottom = (((sourceRect.b + sourceRect.d) * scaleFactor1) / scaleFactor2);
            }
        } catch(Exception e){
            Utils.logMessage("FACIAL", e.getMessage());
        }

        return displayRect;
    }

    /**
     * Redoes orientation and preview size whenever the surface changes size or format, but only
     * once a camera is open.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (camera == null) return;
        updateDisplayOrientation();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            // cameraParameters must be read here, before updateDisplayOrientation, which reads and
            // changes it.
            this.cameraParameters = camera.getParameters();
            camera.startPreview();
            previewRunning = true;
            updateDisplayOrientation();
        } catch (IOException e) {
            Utils.logMessage("FACIAL", e.getMessage());
        }

    }

    /**
     * Nothing is released here; the camera is released in onStop.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Returns without any report when no controller instance exists. With crop enabled, the user
     * picks between ending with a timeout report and restarting the countdown. Otherwise the
     * timeout is reported directly and the camera is released.
     */
    protected void handleTimeout() {
        if(NorrilinAndroidMobileSDKController.getInstance() == null) return;
        if(NorrilinAndroidMobileSDKController.getInstance().isCropEnabled()){
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(isFinishing()) return;
                    new AlertDialog.Builder(Camera2FacialRecognitionManual.this)
                            .setMessage("Could not recognize live face.")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // Builds a fallback bitmap from the last preview frame
                                            // only if no best frame was ever kept. The timeout is
                                            // reported on a separate thread, and only if no
                                            // completion was reported meanwhile.
                                            retryPending = false;
                                            dialog.dismiss();

                                            (new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if ((resultBitmap == null) && (previewData != null) && (previewData.length > 0) && (resultBitmap == null)) {
                                                        resultBitmap = ImageProcessing.translatePreviewData(previewData, previewWidth, previewHeight);

                                                        if (rotationMode == 1) {
                                                            resultBitmap = ImageProcessing.rotateBitmap(resultBitmap, 270f);
                                                        } else if (rotationMode == 2) {
                                                            resultBitmap = ImageProcessing.rotateBitmap(resultBitmap, 90f);
                                                        } else if (rotationMode == 3) {
                                                            resultBitmap = ImageProcessing.rotateBitmap(resultBitmap, 180f);
                                                        }
                                                    }

                                                    if ((NorrilinAndroidMobileSDKController.getInstance() != null)
                                                            && (NorrilinAndroidMobileSDKController.getInstance()
                                                            .getFacialRecognitionListener() != null)
                                                            && (!faceCaptureCompleted)) {
                                                        AppContext.getInstance().setBusy(false);
                                                        NorrilinAndroidMobileSDKController.getInstance()
                                                                .getFacialRecognitionListener().onFacialRecognitionTimedOut(resultBitmap);
                                                    }
                                                }
                                            })).start();
                                            camera.stopPreview();
                                            finish();
                                        }
                                    }).setNegativeButton("Try Again",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                        retryPending = false;
                                        // "Try Again" only restarts the countdown; the camera
                                        // keeps running and the collected samples are kept.
                                        startTimeoutTimer();
                                    }
                                }).show();
                }
            });
        } else{

            // Same fallback as the dialog path, using the last preview frame, except that it runs
            // on the current thread before the report is posted to the UI thread.
            if ((resultBitmap == null) && (previewData != null) && (previewData.length > 0) && (resultBitmap == null)) {
                resultBitmap = ImageProcessing.translatePreviewData(previewData, previewWidth, previewHeight);
                if (rotationMode == 1) {
                    resultBitmap = ImageProcessing.rotateBitmap(resultBitmap, 270f);
                } else if (rotationMode == 2) {
                    resultBitmap = ImageProcessing.rotateBitmap(resultBitmap, 90f);
                } else if (rotationMode == 3) {
                    resultBitmap = ImageProcessing.rotateBitmap(resultBitmap, 180f);
                }
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The camera is released and the screen closed only when a listener exists and
                    // no completion was reported.
                    if ((NorrilinAndroidMobileSDKController.getInstance() != null)
                            && (NorrilinAndroidMobileSDKController.getInstance()
                            .getFacialRecognitionListener() != null)
                                && (!faceCaptureCompleted)) {
                        AppContext.getInstance().setBusy(false);
                        NorrilinAndroidMobileSDKController.getInstance()
                                .getFacialRecognitionListener().onFacialRecognitionTimedOut(resultBitmap);
                        releaseCamera();
                        finish();
                    }
                }
            });
        }
    }
}
