/*
 * Base full-screen scanning activity: onCreate reads its configuration from intent extras, builds
 * a RecognizerView through createRecognizerView (which validates the recognizer settings and calls
 * the subclass hook onConfigureRecognizerView), stacks a splash view and a permission overlay over
 * it, and then lets the subclass add its own UI through addChildViews. Each lifecycle callback
 * records its position in activityState and forwards to the recognizer view. The activity
 * registers itself as the listener for camera events, metadata, size changes, orientation checks
 * and scan results. Detection metadata drives the quad and point overlays and the status text. A
 * finished scan returns its results through setResult and then finishes, waiting for overlay
 * animations when any overlay exists, while errors become modal dialogs whose OK button cancels
 * and finishes.
 */
package com.microblink.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.points.PointsDetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.geometry.Rectangle;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.camera.AutoFocusRequiredButNotSupportedException;
import com.microblink.hardware.camera.CameraResolutionTooSmallException;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.ImageListener;
import com.microblink.library.R;
import com.microblink.locale.LanguageUtils;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.metadata.MetadataSettings.ImageMetadataSettings;
import com.microblink.metadata.MetadataSettings.ImageMetadataSettings.DebugImageMetadataSettings;
import com.microblink.metadata.TextMetadata;
import com.microblink.recognition.FeatureNotSupportedException;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognition.RecognizerError;
import com.microblink.recognition.ResourceProvider;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.secured.NativeLibraryInfo;
import com.microblink.secured.NativeLibraryState;
import com.microblink.secured.RectView;
import com.microblink.util.CameraPermissionManager;
import com.microblink.util.Log;
import com.microblink.view.BaseCameraView;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.CameraSurface;
import com.microblink.view.NonLandscapeOrientationNotSupportedException;
import com.microblink.view.NotSupportedReason;
import com.microblink.view.OnActivityFlipListener;
import com.microblink.view.OnSizeChangedListener;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.view.recognition.DetectionStatus;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.PointSetView;
import com.microblink.view.viewfinder.quadview.QuadViewManager;
import com.microblink.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.view.viewfinder.quadview.QuadViewPreset;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply onConfigureRecognizerView and addChildViews; the lifecycle methods are final,
 * so the recognizer view's create, start, resume, pause, stop and destroy calls always follow the
 * activity's own lifecycle.
 */
public abstract class BaseScanActivity extends Activity implements MetadataListener, CameraEventsListener,
        OnActivityFlipListener, OnSizeChangedListener, OrientationAllowedListener, ScanResultListener {

    /**
     * Coarse lifecycle position. onPause drops back to STARTED and onStop to CREATED, so STARTED
     * means visible but not in front and CREATED means created but not visible; dialogs and the
     * torch setup read it before touching the UI.
     */
    enum ActivityState {
        DESTROYED,
        CREATED,
        STARTED,
        RESUMED
    }

    /**
     * Intent extras key for {@link RecognitionSettings}
     */
    public static final String EXTRAS_RECOGNITION_SETTINGS = "EXTRAS_RECOGNITION_SETTINGS";

    /**
     * Extras key for <code>String</code> representing license key.
     */
    public static final String EXTRAS_LICENSE_KEY = "EXTRAS_LICENSE_KEY";

    /**
     * Intent extras key for {@link Rectangle} representing scanning region.
     */
    public static final String EXTRAS_ROI = "EXTRAS_ROI";

    /**
     * If this flag is set, scanning region will automatically be rotated to device orientation.
     */
    public static final String EXTRAS_ROTATE_ROI = "EXTRAS_ROTATE_ROI";

    /**
     * Intent extras key for <code>boolean</code> indicating whether the camera should be
     * opened with legacy camera API or with new one.
     */
    public static final String EXTRAS_USE_LEGACY_CAMERA_API = "EXTRAS_USE_LEGACY_CAMERA_API";

    /**
     * Intent extras key for int representing beep sound
     */
    public static final String EXTRAS_BEEP_RESOURCE = "EXTRAS_BEEP_RESOURCE";


    /**
     * Extras key for help {@link Intent}.
     */
    public static final String EXTRAS_HELP_INTENT = "EXTRAS_HELP_INTENT";

    /**
     * Extras key for <code>int</code> representing layout resource to be shown as splash screen while
     * camera is being initialized.
     * <p>
     * If not set, default splash screen will be displayed.
     */
    public static final String EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE = "EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE";

    /**
     * Intent extras key for {@link RecognitionResults}
     */
    public static final String EXTRAS_RECOGNITION_RESULTS = "EXTRAS_RECOGNITION_RESULTS";


    /**
     * Extras key for <code>boolean true/false</code> indicating whether
     * FLAG_SECURE should be set on activity's window.
     */
    public static final String EXTRAS_SET_FLAG_SECURE = "EXTRAS_SET_FLAG_SECURE";

    /**
     * Extras key for <code>boolean true/false</code> indicating whether camera should be
     * optimized for near scanning.
     */
    public static final String EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING = "EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING";

    /**
     * Extras key for boolean flag that indicates whether focus rectangle should be shown.
     */
    public static final String EXTRAS_SHOW_FOCUS_RECTANGLE = "EXTRAS_SHOW_FOCUS_RECTANGLE";

    /**
     * Intent extras key for {@link CameraType}
     */
    public static final String EXTRAS_CAMERA_TYPE = "EXTRAS_CAMERA_TYPE";

    /**
     * Extras key that will set camera to obtain feed in provided CameraAspectMode
     */
    public static final String EXTRAS_CAMERA_ASPECT_MODE = "EXTRAS_CAMERA_ASPECT_MODE";

    /**
     * Extras key for {@link CameraSurface} requested for camera display.
     */
    public static final String EXTRAS_SET_REQUESTED_CAMERA_SURFACE = "EXTRAS_SET_REQUESTED_CAMERA_SURFACE";

    /**
     * Extras key for packing {@link VideoResolutionPreset} into start intent.
     */
    public static final String EXTRAS_CAMERA_VIDEO_PRESET = "EXTRAS_CAMERA_VIDEO_PRESET";

    /**
     * Extras key for {@link MetadataSettings.ImageMetadataSettings}.
     */
    public static final String EXTRAS_IMAGE_METADATA_SETTINGS = "EXTRAS_IMAGE_METADATA_SETTINGS";

    /**
     * Extras key for {@link ImageListener}.
     */
    public static final String EXTRAS_IMAGE_LISTENER = "EXTRAS_IMAGE_LISTENER";

    /**
     * Extras key controlling whether to allow pinch to zoom on camera.
     */
    public static final String EXTRAS_ALLOW_PINCH_TO_ZOOM = "EXTRAS_ALLOW_PINCH_TO_ZOOM";

    /**
     * Extras key for <code>String</code> representing licensee name.
     */
    public static final String EXTRAS_LICENSEE = "EXTRAS_LICENSEE";

//**********************************************************************************************************************

    /**
     * Resource ID of the beep sound that will be played each time
     * processing is finished. 0 for no sound.
     */
    private int beepResource = -1;

    /**
     * sound id in sound pool
     */
    private int soundId = -1;
    /**
     * Created in onCreate only when beepResource is positive, and released and nulled in
     * onDestroy; soundNotification treats null as no beep.
     */
    private SoundPool soundPool;

    /**
     * Help button
     */
    protected Button mHelpButton = null;

    /**
     * Back button
     */
    protected Button mBackButton = null;

    /**
     * Torch (light) button
     */
    protected Button mTorchButton = null;

    /**
     * Indicates whether torch is on.
     */
    boolean torchOn = false;

    /**
     * Quad view manager that is used for animations
     */
    protected QuadViewManager mQuadViewManager = null;

    /**
     * Points set view
     */
    protected PointSetView mPointSetView = null;

    /**
     * Handler used to communicate with the UI (display messages)
     */
    protected Handler mHandler = new Handler();

    /**
     * View showing focus rectangles
     */
    protected RectView mRectView = null;


    /**
     * Layout holding the UI buttons and status views
     */
    protected ViewGroup mLayout;

    /**
     * the recognition object which controls the whole recognition procedure
     */
    RecognizerView recognizerView;
    /**
     * Set when a delayed finish has begun but super.finish has not run yet, and when onCreate
     * recreates the activity for landscape; isFinishing reports it, which keeps onResume from
     * showing the no-recognizers dialog in the recreate case.
     */
    private boolean mFinishing = false;

    /**
     * controls camera permissions
     */
    private CameraPermissionManager cameraPermissionManager;

    /**
     * Null before onCreate assigns it, when creation failed or was replaced by a landscape
     * recreate, and after onDestroy.
     */
    protected final RecognizerView getRecognizerView() {
        return recognizerView;
    }

    /**
     * Forwards the new configuration to the recognizer view, then realigns the quad overlay and
     * gives the point set view the new host orientation; without a recognizer view nothing is
     * updated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(this, "onConfigurationChanged: {}", this);
        BaseCameraView rv = recognizerView;
        if (rv != null) {
            rv.changeConfiguration(newConfig);
            if (mQuadViewManager != null) {
                mQuadViewManager.configurationChanged(recognizerView, newConfig);
            }
            if (mPointSetView != null) {
                mPointSetView.setHostActivityOrientation(recognizerView.getHostScreenOrientation());
            }
        }
    }

    /**
     * Plays the loaded beep at full volume on both channels, priority 1, no loop and normal rate;
     * it does nothing when the pool is missing or no sound was loaded (soundId -1).
     */
    protected void soundNotification() {
        if (soundPool != null) {
            if (soundId != -1) {
                soundPool.play(soundId, 1, 1, 1, 0, 1f);
            }
        }
    }

    /**
     * Sets enabled state of help button. If disabling, help button is hidden and torch button is
     * moved to the top right corner.
     * @param enabled true if help button should be enabled, false otherwise
     */
    @SuppressLint("RtlHardcoded")
    protected void setHelpButtonEnabled(boolean enabled) {
        if (enabled) {
            mHelpButton.setVisibility(View.VISIBLE);
        } else { // we want to disable
            mHelpButton.setVisibility(View.INVISIBLE);
            // The cast requires the torch button's parent to be a FrameLayout; enabling the help
            // button later does not restore the torch button's previous gravity.
            FrameLayout.LayoutParams btnParams = (FrameLayout.LayoutParams) mTorchButton.getLayoutParams();
            btnParams.gravity = Gravity.RIGHT | Gravity.TOP;
            mTorchButton.setLayoutParams(btnParams);
        }
    }

    /**
     * Post message to display in status
     * @param message
     *              message that needs to be displayed
     */
    protected void postDisplayMessage(final CharSequence message) {
        // mHandler is created during field initialization, so it is bound to the thread that
        // constructs the activity; posting lets any thread request a status update that then runs
        // there.
        mHandler.post(new Runnable() {
            public void run() {
                displayMessageImmediately(message);
            }
        });
    }

    /**
     * Display message, should not be called from non UI thread. Use {@link #postDisplayMessage(CharSequence)} for that
     * @param message
     *              message that needs to be displayed
     */
    protected void displayMessageImmediately(final CharSequence message) {
        // A missing status view or a null message is ignored, and the text is only set when it
        // differs from what is already shown.
        if (mStatusTextView != null && message != null) {
            if (!mStatusTextView.getText().equals(message)) {
                mStatusTextView.setText(message);
            }
        }
    }

    /**
     * Finish this activity once quad and point set animations have ended.
     */
    protected void finishAndWaitForAnimation() {
        // With at least one overlay, a timer polls every 100 ms starting at once: each tick
        // returns early while either overlay reports an animation in progress, and once none is
        // running it cancels itself and finishes. Without overlays the activity finishes
        // immediately.
        if (mQuadViewManager != null || mPointSetView != null) {
            // Set before the first tick so isFinishing already reports true during the wait.
            mFinishing = true;

            final Timer timer = new Timer();

            // The TimerTask runs on the Timer's own background thread, not on the thread that
            // called this method.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if ((mQuadViewManager != null && mQuadViewManager.isAnimationInProgress()) ||
                            (mPointSetView != null && mPointSetView.isAnimationInProgress())) {
                        Log.v(BaseScanActivity.this, "Waiting for animations to end...");
                        return;
                    }

                    // Cancelled before finishing so no later tick calls finish a second time.
                    timer.cancel();

                    // Calls the framework finish directly, so a finish override in a subclass is
                    // not invoked on this path.
                    BaseScanActivity.super.finish();
                }
            }, 0, 100);
        } else {
            super.finish();
        }
    }

    /**
     * True as soon as a delayed finish or a landscape recreate has been started, not only once the
     * framework itself is finishing.
     */
    @Override
    public boolean isFinishing() {
        return mFinishing || super.isFinishing();
    }


    /**
     * Same overlay realignment as onConfigurationChanged, but taken from the current resource
     * configuration instead of a passed-in one.
     */
    @Override
    public void onActivityFlip() {
        if (mQuadViewManager != null) {
            mQuadViewManager.configurationChanged(recognizerView, getResources().getConfiguration());
        }
        if (mPointSetView != null) {
            mPointSetView.setHostActivityOrientation(recognizerView.getHostScreenOrientation());
        }
    }

    /**
     * Get default orientation. If recognition settings contain at least one recognizer settings object
     * that requires landscape mode then ORIENTATION_LANDSCAPE_RIGHT is returned, otherwise null is returned.
     *
     * @return {@link Orientation#ORIENTATION_LANDSCAPE_RIGHT} if scanning activity can work only in landscape,
     * {@code null} otherwise.
     */
    protected Orientation getDefaultOrientation() {
        // Returning null here also makes isOrientationAllowed accept every orientation, since null
        // is not a landscape value.
        if (!NativeLibraryState.isLoaded()) {
            Log.w(this, "It seems that lib{}.so has not been loaded!", NativeLibraryInfo.libraryNames[0]);
            return null;
        }

        RecognizerSettings[] settingsArray = mRecognitionSettings.getRecognizerSettingsArray();

        if (settingsArray == null) {
            Log.e(this, "Settings array is null! This configuration is not supported anymore. " +
                    "Will set default orientation to activity default.");
            return null;
        }

        // The first non-null entry that needs landscape decides and null entries are skipped.
        // Example: [null, A without landscape, B with landscape] yields LANDSCAPE_RIGHT; [null, A]
        // yields null.
        for (RecognizerSettings s : settingsArray) {
            if (s != null) {
                if (s.requiresLandscapeMode()) {
                    return Orientation.ORIENTATION_LANDSCAPE_RIGHT;
                }
            }
        }

        return null;
    }

    /**
     * Every orientation is allowed unless the default orientation is landscape, in which case only
     * the two landscape orientations pass. Example: a default of LANDSCAPE_RIGHT rejects PORTRAIT
     * and accepts LANDSCAPE_LEFT. The settings are scanned again on each call.
     */
    @Override
    public boolean isOrientationAllowed(Orientation orientation) {
        Orientation defaultOrientation = getDefaultOrientation();
        return ((defaultOrientation != Orientation.ORIENTATION_LANDSCAPE_LEFT &&
                defaultOrientation != Orientation.ORIENTATION_LANDSCAPE_RIGHT)
                || orientation == Orientation.ORIENTATION_LANDSCAPE_LEFT
                || orientation == Orientation.ORIENTATION_LANDSCAPE_RIGHT);
    }

    /**
     * Shows the autofocus failure message and resets both overlays to their idle state: the quad
     * moves back to its default position and the points are cleared.
     */
    @Override
    public void onAutofocusFailed() {
        postDisplayMessage(getString(R.string.AutofocusFail));
        if (mQuadViewManager != null) {
            mQuadViewManager.animateQuadToDefaultPosition();
        }
        if (mPointSetView != null) {
            mPointSetView.setPointsDetectionResult(null);
        }
    }

    /**
     * Logs each focus area and hands the areas, including a null array, to the focus rectangle
     * view.
     */
    @Override
    public void onAutofocusStarted(Rect[] areas) {
        if (areas == null) {
            Log.i(this, "Autofocus started with focusing areas being null");
        } else {
            Log.i(this, "Autofocus started");
            for (int i = 0; i < areas.length; ++i) {
                Log.d(this, "Focus area: {}", areas[i]);
            }
        }

        // mRectView exists only when the focus rectangle extra was set and
        // addChildViews(RecognizerView, int) ran.
        if (mRectView != null) { // indicate that autofocus is started
            mRectView.setRectangles(areas);
        }
    }

    /**
     * The areas are only logged; the focus rectangle view is always cleared.
     */
    @Override
    public void onAutofocusStopped(Rect[] areas) {
        if (areas == null) {
            Log.i(this, "Autofocus stopped with focusing areas being null");
        } else {
            Log.i(this, "Autofocus stopped");
            for (int i = 0; i < areas.length; ++i) {
                Log.d(this, "Focus area: {}", areas[i]);
            }
        }
        if (mRectView != null) { // indicate that autofocus is stopped
            mRectView.setRectangles(null);
        }
    }

    /**
     * Sets the margins of the buttons and the status text to 7% of the view size, truncated to
     * whole pixels. Example: w=1080, h=1920 in portrait gives side 75 (75.6 truncated) and
     * topBottom 134 (134.4 truncated).
     */
    @Override
    public void onSizeChanged(int w, int h) {
        Log.d(this, "[onSizeChanged] Width:{}, Height:{}", w, h);

        // margins are 7% of the view size
        int side = (int) (w * 0.07);
        int topBottom = (int) (h * 0.07);
        // In landscape the two values trade places. Example: w=1920, h=1080 first gives side 134
        // and topBottom 75, and after the swap side is 75 and topBottom 134, the same margins as
        // in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // swap side and topBottom in landscape mode
            int temp = topBottom;
            topBottom = side;
            side = temp;
        }

        if (mHelpButton != null) {
            FrameLayout.LayoutParams btnParams = (FrameLayout.LayoutParams) mHelpButton.getLayoutParams();
            // Layout params are only reassigned when a checked margin differs, so repeated
            // callbacks with the same size do not set the params again.
            if (btnParams.rightMargin != side || btnParams.topMargin != topBottom) {
                btnParams.setMargins(side, topBottom, side, topBottom);
                mHelpButton.setLayoutParams(btnParams);
            }
        }

        if (mBackButton != null) {
            FrameLayout.LayoutParams btnParams = (FrameLayout.LayoutParams) mBackButton.getLayoutParams();
            if (btnParams.leftMargin != side || btnParams.topMargin != topBottom) {
                btnParams.setMargins(side, topBottom, side, topBottom);
                mBackButton.setLayoutParams(btnParams);
            }
        }

        if (mTorchButton != null) {
            FrameLayout.LayoutParams btnParams = (FrameLayout.LayoutParams) mTorchButton.getLayoutParams();
            if (btnParams.leftMargin != side || btnParams.topMargin != topBottom) {
                btnParams.setMargins(side, topBottom, side, topBottom);
                mTorchButton.setLayoutParams(btnParams);
            }
        }

        if (mStatusTextView != null) {
            FrameLayout.LayoutParams statusParams = (FrameLayout.LayoutParams) mStatusTextView.getLayoutParams();
            // Only the bottom margin is compared for the status text, so a change in side alone
            // leaves its params as they are.
            if (statusParams.bottomMargin != topBottom) {
                statusParams.setMargins(side, topBottom, side, topBottom);
                mStatusTextView.setLayoutParams(statusParams);
            }
        }
    }

    /**
     * Delegates the permission request to the manager; the answer comes back through
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCameraPermissionDenied() {
        cameraPermissionManager.askForCameraPermission();
    }


    /**
     * Fades the splash out over 500 ms when it is still visible and sets it to GONE when the fade
     * ends; on a resumed activity it then sets up the torch button.
     */
    @Override
    public void onCameraPreviewStarted() {
        if (splashView != null && splashView.getVisibility() == View.VISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    splashView.setVisibility(View.GONE);
                }
                public void onAnimationRepeat(Animation animation) { }
                public void onAnimationStart(Animation animation) { }
            });
            splashView.startAnimation(anim);

            // onResume makes the splash visible again, so this runs on the first preview start
            // after each resume, setting one metering area over the central third of the frame
            // (0.33 to 0.66 in normalized coordinates).
            if (activityState == ActivityState.RESUMED) {
                recognizerView.setMeteringAreas(new RectF[]{new RectF(0.33f, 0.33f, 0.66f, 0.66f)}, true);
            }
        }

        // On each preview start in a resumed activity with torch support, the button is shown and
        // both it and torchOn are reset to off.
        if (activityState == ActivityState.RESUMED && recognizerView.isCameraTorchSupported()) {
            if (mTorchButton != null) {
                mTorchButton.setVisibility(View.VISIBLE);
                mTorchButton.setText(R.string.mbLightOff);
                mTorchButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.lightoff, 0, 0, 0);
                torchOn = false;

                // Requests the opposite of torchOn; the flag is only flipped in the callback once
                // the camera reports success, so a failed request leaves the flag and the button
                // unchanged.
                mTorchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recognizerView.setTorchState(!torchOn, new SuccessCallback() {
                            @Override
                            public void onOperationDone(final boolean success) {
                                // Posted through mHandler so the button changes run on the
                                // handler's thread whatever thread reports the result.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // !torchOn is the requested state here, since the flag is
                                        // flipped only below.
                                        Log.d(BaseScanActivity.this, "Setting torch to {}. Success: {}", !torchOn,
                                                success);
                                        if (success) {
                                            torchOn = !torchOn;

                                            // change icon and text on UI thread
                                            if (torchOn) {
                                                mTorchButton.setText(R.string.mbLightOn);
                                                mTorchButton.setCompoundDrawablesWithIntrinsicBounds(
                                                        R.drawable.lighton, 0, 0, 0);
                                            } else {
                                                mTorchButton.setText(R.string.mbLightOff);
                                                mTorchButton.setCompoundDrawablesWithIntrinsicBounds(
                                                        R.drawable.lightoff, 0, 0, 0);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Nothing is undone here; the splash is shown again in onResume and the torch button is reset
     * on the next preview start.
     */
    @Override
    public void onCameraPreviewStopped() { }

    /**
     * Gets string representation for given not supported reason enum value.
     * @param notSupportedReason reason why the feature is not supported
     * @return message describing the reason, or null if there is none
     */
    private String getNotSupportedMessage(NotSupportedReason notSupportedReason) {
        // Maps a reason to a localized message; any reason not listed in the switch leaves the
        // result null.
        String errorMessage = null;
        switch (notSupportedReason) {
            case CUSTOM_UI_FORBIDDEN:
                errorMessage = getString(R.string.CustomUIForbidden);
                break;
            case INVALID_LICENSE_KEY:
                errorMessage = getString(R.string.InvalidLicense);
                break;
            case UNSUPPORTED_ANDROID_VERSION:
                errorMessage = getString(R.string.FeatureUnsuportedAndroidVersion);
                break;
            case NO_AUTOFOCUS_CAMERA:
                errorMessage = getString(R.string.FeatureUnsuportedAutofocus);
                break;
            // Blacklisted devices, missing cameras and unsupported processor architectures all
            // produce the same generic unsupported device message.
            case BLACKLISTED_DEVICE:
                // fall through
            case NO_CAMERA:
                // fall through
            case UNSUPPORTED_PROCESSOR_ARCHITECTURE:
                errorMessage = getString(R.string.FeatureUnsuportedDevice);
                break;
        }
        return errorMessage;
    }

    /**
     * Builds a non-cancelable warning whose OK button cancels the result and finishes. It is only
     * shown while the activity is started or resumed; otherwise the dialog is dropped and never
     * shown later.
     */
    private void showNotSupportedDialog(String errorMessage) {
        Log.e(this, "Not supported reason: {}", errorMessage);
        AlertDialog alertDialog = new AlertDialog.Builder(BaseScanActivity.this).create();
        alertDialog.setTitle(R.string.mbWarningTitle);
        alertDialog.setMessage(errorMessage);
        alertDialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                BaseScanActivity.this.setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });
        alertDialog.setCancelable(false);
        // Any other state means the activity is not visible, so the dialog is not shown.
        if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
            alertDialog.show();
        }
    }

    /**
     * Same non-cancelable cancel-and-finish dialog as showNotSupportedDialog, with the generic
     * initialization error message.
     */
    private void showInitErrorDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(BaseScanActivity.this).create();
        alertDialog.setTitle(R.string.mbWarningTitle);
        alertDialog.setMessage(getString(R.string.mbErrorInitializing));
        alertDialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                BaseScanActivity.this.setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });
        alertDialog.setCancelable(false);
        if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
            alertDialog.show();
        }
    }

    /**
     * Starts as DESTROYED and is updated by each lifecycle callback; the dialog code and
     * onCameraPreviewStarted read it to decide whether UI may be shown.
     */
    private ActivityState activityState = ActivityState.DESTROYED;

    /**
     * Checks the error type in a fixed order and the first match wins: camera resolution too low,
     * native recognizer error, native library not linked, autofocus required but missing, another
     * unsupported feature, denied camera permission, and finally a camera-not-ready fallback for
     * anything else. Each branch ends in a non-cancelable dialog whose OK button cancels the
     * result and finishes.
     */
    @Override
    public void onError(final Throwable ex) {
        if (ex instanceof CameraResolutionTooSmallException) {
            Log.e(this, ex, "Camera resolution too low!");
            AlertDialog alertDialog = new AlertDialog.Builder(BaseScanActivity.this).create();
            alertDialog.setTitle(R.string.mbWarningTitle);
            alertDialog.setMessage(getString(R.string.FeatureUnsuportedDevice));
            alertDialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    BaseScanActivity.this.setResult(Activity.RESULT_CANCELED, null);
                    finish();
                }
            });
            alertDialog.setCancelable(false);
            // Unlike the other branches, this dialog is shown only in RESUMED, not when the
            // activity is merely started.
            if (activityState == ActivityState.RESUMED) {
                alertDialog.show();
            }
        } else if (ex instanceof RecognizerError) { // error inside native recognition
            Log.e(this, ex, "There was an error starting a native recognizer. Reason: {}", ex.getMessage());
            showInitErrorDialog();
        } else if (ex instanceof UnsatisfiedLinkError) { // native library not loaded
            Log.e(this, ex, "Native library not loaded!");
            showInitErrorDialog();
        } else if (ex instanceof AutoFocusRequiredButNotSupportedException) {
            Log.e(this, ex, "Autofocus required, but not supported!");
            showNotSupportedDialog(getNotSupportedMessage(NotSupportedReason.NO_AUTOFOCUS_CAMERA));
        } else if (ex instanceof FeatureNotSupportedException) {
            // The exception carries its own reason, mapped to a message the same way as the
            // autofocus case above.
            showNotSupportedDialog(getNotSupportedMessage(((FeatureNotSupportedException) ex).getReason()));
        } else if (ex instanceof SecurityException) {
            Log.e(this, ex, "Camera permission not given!");
            AlertDialog alertDialog = new AlertDialog.Builder(BaseScanActivity.this).create();
            alertDialog.setTitle(R.string.mbWarningTitle);
            alertDialog.setMessage(getString(R.string.mbCameraNotAllowed));
            alertDialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    BaseScanActivity.this.setResult(Activity.RESULT_CANCELED, null);
                    finish();
                }
            });
            alertDialog.setCancelable(false);
            if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
                alertDialog.show();
            }
        } else {
            Log.e(this, ex, "Camera not ready!");
            AlertDialog alertDialog = new AlertDialog.Builder(BaseScanActivity.this).create();
            alertDialog.setTitle(R.string.mbWarningTitle);
            alertDialog.setMessage(getString(R.string.mbCameraNotReady));
            alertDialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    BaseScanActivity.this.setResult(Activity.RESULT_CANCELED, null);
                    finish();
                }
            });
            alertDialog.setCancelable(false);
            if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
                alertDialog.show();
            }
        }
    }

    /**
     * Status text view for showing status messages
     */
    protected TextView mStatusTextView = null;

    /**
     * Debug status text view for showing debug messages
     */
    protected TextView mDebugStatus = null;

    /**
     * Intent for the on screen help button click
     */
    protected Intent mHelpIntent;
    /**
     * The root layout of the whole activity
     */
    private FrameLayout rootLayout = null;

    /**
     * Inflated in onCreate from the extras layout or the default camera_splash, made visible again
     * on each resume and faded out on the first preview start.
     */
    private View splashView = null;


    /**
     * Replaced in createRecognizerView by the settings from the extras, or by a fresh instance
     * when they are absent; getDefaultOrientation reads it.
     */
    protected RecognitionSettings mRecognitionSettings = new RecognitionSettings();

    /**
     * Read from the extras in createRecognizerView, which runs before
     * addChildViews(RecognizerView, int) checks it.
     */
    protected boolean mShowFocusRectangle = false;

    /**
     * Set from the extras in onCreate; image metadata settings are only configured when this
     * listener is present, and onMetadataAvailable passes image metadata to it.
     */
    protected ImageListener mImageListener = null;

    /**
     * Filled in two steps, with the debug and detection flags in createRecognizerView and the
     * image settings in onCreate, before it is registered with the recognizer view.
     */
    protected MetadataSettings mMetadataSettings = new MetadataSettings();

    /**
     * Final; the extension points are createRecognizerView, onConfigureRecognizerView and
     * addChildViews. The order is: root layout and permission manager, recognizer view creation,
     * extras, defaults and splash, recognizer view configuration, view stacking, recognizer view
     * create, content view, subclass views, and finally the beep sound.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        activityState = ActivityState.CREATED;

        LanguageUtils.setLanguageConfiguration(getResources());
        super.onCreate(savedInstanceState);

        Log.i(this, "onCreate: {}", this);
        Log.d(this, "My instance is: {}", getClass().getName());

        // root layout
        rootLayout = new FrameLayout(BaseScanActivity.this);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setVisibility(View.VISIBLE);
        cameraPermissionManager = new CameraPermissionManager(this);

        // With no extras the bundle is null and the base createRecognizerView throws
        // NullPointerException on its first read; that is caught here like its own validation
        // errors, leaving recognizerView null so onResume shows the no-recognizers dialog and the
        // rest of onCreate is skipped.
        try {
            recognizerView = createRecognizerView(getIntent().getExtras());
        } catch (NullPointerException e) {
            recognizerView = null;
            return;
        } catch (NonLandscapeOrientationNotSupportedException e) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            recreate();
            mFinishing = true;
            recognizerView = null;
            return;
        }

        // parse custom extras from intent
        Bundle intentExtras = getIntent().getExtras();

        // When extras exist, these defaults are replaced by getParcelable, which returns null for
        // an absent key. Camera type, aspect mode and surface are reset to their defaults
        // afterwards when absent.
        CameraType extrasCameraType = CameraType.CAMERA_DEFAULT;

        CameraAspectMode extrasAspectMode = CameraAspectMode.ASPECT_FILL;
        CameraSurface extrasRequestedSurface = CameraSurface.SURFACE_DEFAULT;

        // 0 selects the built-in splash layout below.
        int splashScreenLayout = 0;
        boolean optimizeCameraForNearScan = false;

        // The base createRecognizerView already throws on null extras, so skipping this block only
        // happens when a subclass override accepts them; the initial defaults then stand.
        if (null != intentExtras) {
            if (intentExtras.getBoolean(EXTRAS_SET_FLAG_SECURE, false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            // An absent key gives 0, meaning no beep; only a positive resource creates the sound
            // pool.
            beepResource = intentExtras.getInt(EXTRAS_BEEP_RESOURCE, 0);

            mHelpIntent = intentExtras.getParcelable(EXTRAS_HELP_INTENT);

            splashScreenLayout = intentExtras.getInt(EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE, 0);

            optimizeCameraForNearScan = intentExtras.getBoolean(EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING, false);
            extrasCameraType = intentExtras.getParcelable(EXTRAS_CAMERA_TYPE);
            extrasAspectMode = intentExtras.getParcelable(EXTRAS_CAMERA_ASPECT_MODE);
            extrasRequestedSurface = intentExtras.getParcelable(EXTRAS_SET_REQUESTED_CAMERA_SURFACE);

            // A missing preset is passed on as null.
            VideoResolutionPreset extrasVideoPreset =
                    intentExtras.getParcelable(EXTRAS_CAMERA_VIDEO_PRESET);
            recognizerView.setVideoResolutionPreset(extrasVideoPreset);

            boolean useLegacyCameraAPI = intentExtras.getBoolean(EXTRAS_USE_LEGACY_CAMERA_API, false);
            recognizerView.setForceUseLegacyCamera(useLegacyCameraAPI);

            boolean rotateRoi = intentExtras.getBoolean(EXTRAS_ROTATE_ROI, false);
            // A missing ROI is passed on as null together with the rotate flag.
            Rectangle roi = intentExtras.getParcelable(EXTRAS_ROI);
            recognizerView.setScanningRegion(roi, rotateRoi);

            recognizerView.setPinchToZoomAllowed(intentExtras.getBoolean(EXTRAS_ALLOW_PINCH_TO_ZOOM, false));

            // A licensee, when present, selects the two-argument license call; an invalid key is
            // only logged, so creation continues.
            String licenseKey = intentExtras.getString(EXTRAS_LICENSE_KEY);
            String licensee = intentExtras.getString(EXTRAS_LICENSEE);
            try {
                if (licensee != null) {
                    recognizerView.setLicenseKey(licenseKey, licensee);
                } else {
                    recognizerView.setLicenseKey(licenseKey);
                }
            } catch (InvalidLicenceKeyException e) {
                Log.e(this, e, "INVALID LICENCE KEY");
            }

            mImageListener = intentExtras.getParcelable(EXTRAS_IMAGE_LISTENER);
            // Image metadata is only configured when a listener is supplied; without explicit
            // settings every image type, the current frame, the dewarped image, the successful
            // scan frame and all debug images, is enabled.
            if (mImageListener != null) {
                ImageMetadataSettings ims = intentExtras.getParcelable(EXTRAS_IMAGE_METADATA_SETTINGS);
                if (ims == null) {
                    // init image metadata settings with all of available image types
                    ims = new ImageMetadataSettings();
                    ims.setCurrentVideoFrameEnabled(true);
                    ims.setDewarpedImageEnabled(true);
                    ims.setSuccessfulScanFrameEnabled(true);
                    DebugImageMetadataSettings dims = new DebugImageMetadataSettings();
                    dims.setAll(true);
                    ims.setDebugImageMetadataSettings(dims);
                }
                mMetadataSettings.setImageMetadataSettings(ims);
            }
        }

        if (splashScreenLayout == 0) {
            splashScreenLayout = R.layout.camera_splash;
        }
        // getParcelable returns null for a missing key, so each of these values falls back to its
        // default here.
        if (extrasRequestedSurface == null) {
            extrasRequestedSurface = CameraSurface.SURFACE_DEFAULT;
        }
        if (extrasCameraType == null) {
            extrasCameraType = CameraType.CAMERA_DEFAULT;
        }
        if (extrasAspectMode == null) {
            extrasAspectMode = CameraAspectMode.ASPECT_FILL;
        }

        // Inflated without a parent, so the layout's own root params are not applied; it is
        // stacked above the recognizer view below.
        splashView = getLayoutInflater().inflate(splashScreenLayout, null);

        if (splashView != null) {
            splashView.setVisibility(View.VISIBLE);
        }

        // set recognizer view handlers
        recognizerView.setInitialOrientation(getDefaultOrientation());
        // The initial orientation comes from getDefaultOrientation, which reads the settings
        // chosen in createRecognizerView.
        recognizerView.setCameraType(extrasCameraType);
        recognizerView.setRequestedSurfaceViewForCameraDisplay(extrasRequestedSurface);
        recognizerView.setOptimizeCameraForNearScan(optimizeCameraForNearScan);
        recognizerView.setAspectMode(extrasAspectMode);
        // This activity takes every listener role; the metadata settings are passed only after
        // onCreate added the image settings above.
        recognizerView.setOrientationAllowedListener(this);
        recognizerView.setMetadataListener(this, mMetadataSettings);
        recognizerView.setOnSizeChangedListener(this);
        recognizerView.setCameraEventsListener(this);
        recognizerView.setOnActivityFlipListener(this);

        // Children stack in the order they are added: recognizer view at the bottom, then the
        // splash, then the permission overlay on top.
        rootLayout.addView(recognizerView);

        if (splashView != null) {
            rootLayout.addView(splashView);
        }

        View requestPermissionOverlay = cameraPermissionManager.getAskPermissionOverlay();
        if (requestPermissionOverlay != null) {
            rootLayout.addView(requestPermissionOverlay);
        }

        recognizerView.create();

        setContentView(rootLayout);

        // let the subclass add its UI on top of the recognizer view
        addChildViews(recognizerView);

        // beepResource stays -1 without extras and becomes 0 when the extra is absent; both skip
        // the sound setup. The pool holds a single stream on the music channel.
        if (beepResource > 0) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(this, beepResource, 1);
        }
    }

    /**
     * Called from {@link #onCreate(Bundle)} - override if you want to change the way RecognizerView is created.
     * This also allows you to extract extra intent parameters.
     *
     * @param intentExtras intent extras
     * @return created RecognizerView
     */
    protected RecognizerView createRecognizerView(Bundle intentExtras) {
        // A null bundle throws NullPointerException here, which onCreate handles like the
        // validation failures below.
        mShowFocusRectangle = intentExtras.getBoolean(EXTRAS_SHOW_FOCUS_RECTANGLE, false);

        // Stored in the field as well as returned; onCreate assigns the returned value to the same
        // field.
        recognizerView = new RecognizerView(this);

        mRecognitionSettings = intentExtras.getParcelable(EXTRAS_RECOGNITION_SETTINGS);
        if (mRecognitionSettings == null) {
            mRecognitionSettings = new RecognitionSettings();
        }
        recognizerView.setRecognitionSettings(mRecognitionSettings);
        RecognizerSettings[] rs = mRecognitionSettings.getRecognizerSettingsArray();
        if (rs == null || rs.length == 0) {
            throw new NullPointerException("Recognizer settings array cannot be null nor empty!");
        }
        // Only an array made entirely of nulls is rejected. Example: [null, null] gives nullCount
        // 2, equal to its length, and throws; [null, X] gives 1 and passes.
        int nullCount = 0;
        for (RecognizerSettings rec : rs) {
            if (rec == null) {
                nullCount++;
            }
        }
        // Like the empty-array case, this throws NullPointerException, which onCreate catches.
        if (nullCount == rs.length) {
            throw new NullPointerException("At least one element in recognizer settings array must be non-null!");
        }
        recognizerView.setScanResultListener(this);

        // Any non-zero recognition mode allows debug metadata, whose text onMetadataAvailable
        // shows in mDebugStatus.
        if (mRecognitionSettings.getRecognitionMode() != 0) {
            mMetadataSettings.setDebugMetadataAllowed(true);
        }

        // set detection metadata enabled to cover for overlay callbacks
        mMetadataSettings.setDetectionMetadataAllowed(true);

        // The subclass hook receives the view after its settings and scan listener are set, but
        // before onCreate applies the remaining extras and listeners.
        onConfigureRecognizerView(recognizerView, intentExtras);

        return recognizerView;
    }

    /**
     * Called from {@link #createRecognizerView(Bundle)}, right before the recognizer view is returned.
     *
     * @param rv recognizer view
     * @param intentExtras intent extras that user has received
     */
    protected abstract void onConfigureRecognizerView(RecognizerView rv, Bundle intentExtras);

    /**
     * Called from {@link #onCreate(Bundle)}, after the {@link RecognizerView} is created, to
     * add custom child views.
     *
     * @param rv recognizer view that initializes the scanning
     */
    protected abstract void addChildViews(RecognizerView rv);

    /**
     * Creates standard child views needed for full-screen or fragment-embedded activity to function properly.
     *
     * @param recognizerView recognizer view to which child views are added
     * @param layoutResource layout resource holding the default UI
     */
    protected void addChildViews(RecognizerView recognizerView, int layoutResource) {
        // create default custom ui view
        mLayout = (ViewGroup) getLayoutInflater().inflate(layoutResource, null);

        // Both overlays come from overridable factories; returning null disables an overlay, since
        // every later use of them checks for null.
        mQuadViewManager = createQuadView(recognizerView);
        mPointSetView = createPointSetView(recognizerView);

        //back button
        mBackButton = (Button) mLayout.findViewById(R.id.defaultBackButton);
        // The layout must contain Buttons with ids defaultBackButton and defaultTorchButton,
        // because both are used without null checks.
        mBackButton.setText(R.string.mbHome);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseScanActivity.this.setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });

        // torch button
        mTorchButton = (Button) mLayout.findViewById(R.id.defaultTorchButton);
        // Hidden until onCameraPreviewStarted finds torch support on a resumed activity.
        mTorchButton.setVisibility(View.GONE);

        // Stacked in the order added: the point set, the optional focus rectangles, then the
        // default UI layout on top.
        if (mPointSetView != null) {
            recognizerView.addChildView(mPointSetView, false);
        }

        if (mShowFocusRectangle) {
            Log.i(this, "Enabling focus rectangle view");
            mRectView = new RectView(this);
            recognizerView.addChildView(mRectView, false);
        }
        recognizerView.addChildView(mLayout, true);
    }

    /**
     * Factory hook; override to customise the points overlay or return null to disable it. It
     * starts with the host orientation at creation time.
     */
    protected PointSetView createPointSetView(RecognizerView recognizerView) {
        return new PointSetView(this, null, recognizerView.getHostScreenOrientation());
    }

    /**
     * Factory hook; override to pick another quad preset or return null to disable the quad
     * overlay.
     */
    protected QuadViewManager createQuadView(RecognizerView recognizerView) {
        return QuadViewManagerFactory.createQuadViewFromPreset(recognizerView, QuadViewPreset.DEFAULT_CORNERS_FROM_SCAN_ACTIVITY);
    }

    /**
     * Releases the recognizer view and the sound pool and clears their fields, so later calls see
     * them as absent; then releases ResourceProvider.INSTANCE.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        activityState = ActivityState.DESTROYED;
        Log.i(this, "onDestroy: {}", this);

        // Null when creation failed, so destroy is only called on a view that was created.
        if (recognizerView != null) {
            recognizerView.destroy();
            recognizerView = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundId = -1;
        }

        // release resources held by the resource provider
        ResourceProvider.INSTANCE.release();
    }

    /**
     * pauses all heavy computations - saves resources when the
     * Activity is not on the main screen.
     */
    @Override
    protected final void onPause() {
        // Drops the state to STARTED, which blocks the torch setup and metering in
        // onCameraPreviewStarted and the resolution dialog until onResume.
        super.onPause();
        activityState = ActivityState.STARTED;
        Log.i(this, "onPause: {}", this);
        if (recognizerView != null) {
            recognizerView.pause();
        }
    }

    /**
     * Requires mLayout, so it can only run after addChildViews(RecognizerView, int) has inflated
     * the layout; the view then shows the TextMetadata text from onMetadataAvailable.
     */
    @SuppressLint("RtlHardcoded")
    protected void initDebugStatus() {
        // debug status
        mDebugStatus = new TextView(this);
        mDebugStatus.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mDebugStatus.setBackgroundResource(R.drawable.rounded_border);
        mDebugStatus.setPadding(6, 6, 6, 6);
        mDebugStatus.setTextColor(getResources().getColor(R.color.statusForeground));
        mDebugStatus.setTextSize(14.0f);
        mDebugStatus.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mLayout.addView(mDebugStatus, lp);
    }

    /**
     * Forwards the permission outcome to the manager that asked for it in
     * onCameraPermissionDenied.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        cameraPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * (re)starts all heavy computations - used to restart and init work when the Activity
     * is started again or comes into foreground
     */
    @Override
    protected final void onResume() {
        // Shows the splash again so it covers the preview until onCameraPreviewStarted fades it
        // out, resets the status text to the align prompt, and shows the help button only when a
        // help intent was given.
        LanguageUtils.setLanguageConfiguration(getResources());
        super.onResume();
        activityState = ActivityState.RESUMED;

        Log.i(this, "onResume: {}, finishing: {}", this, isFinishing());

        if (recognizerView != null) {
            recognizerView.resume();
            if (splashView != null) {
                splashView.setVisibility(View.VISIBLE);
            }
            if (mStatusTextView != null) {
                displayMessageImmediately(getString(R.string.Align));
            }
            if (mHelpButton != null) {
                // Passing false hides the help button and moves the torch button to the top right.
                setHelpButtonEnabled(mHelpIntent != null);
            }
        } else if (!isFinishing()) {
            showNotSupportedDialog(getString(R.string.NoRecognizers));
        }
    }

    /**
     * Moves the state to STARTED and starts the recognizer view, which is skipped when creation
     * failed.
     */
    @Override
    protected final void onStart() {
        super.onStart();
        activityState = ActivityState.STARTED;
        Log.i(this, "onStart: {}", this);

        if (recognizerView != null) {
            recognizerView.start();
        }
    }

    /**
     * Moves the state back to CREATED and stops the recognizer view, which is skipped when
     * creation failed.
     */
    @Override
    protected final void onStop() {
        super.onStop();
        activityState = ActivityState.CREATED;
        Log.i(this, "onStop: {}", this);

        if (recognizerView != null) {
            recognizerView.stop();
        }
    }


    /**
     * Dispatches by result type: points results go to the point set view, and quad results animate
     * the quad; both also update the status text. Other result types are ignored.
     */
    protected void onDetectorResultAvailable(DetectorResult result) {
        if (result instanceof PointsDetectorResult) {
            // show points detection result
            if (mPointSetView != null) {
                mPointSetView.setPointsDetectionResult((PointsDetectorResult) result);
            }
            // display detection status text
            displayDetectionStatus(result.getDetectionStatus());
        } else if (result instanceof QuadDetectorResult) {
            // show quad detection result
            if (mQuadViewManager != null) {
                mQuadViewManager.animateQuadToDetectionPosition((QuadDetectorResult) result);
            }
            // display detection status text
            displayDetectionStatus(result.getDetectionStatus());
            // Points from an earlier points result are cleared so they do not stay on screen next
            // to the quad.
            if (mPointSetView != null) {
                mPointSetView.setPointsDetectionResult(null);
            }
        }
    }

    @Override
    public void onMetadataAvailable(Metadata metadata) {
        // Text metadata goes to the debug status view, detection metadata updates the overlays and
        // status text, and image metadata is passed to mImageListener; other metadata types are
        // ignored.
        if (metadata instanceof TextMetadata) {
            // show debug text
            final String text = ((TextMetadata) metadata).getText();
            // Posted so the debug text update runs on mHandler's thread; the text is captured in a
            // final local for the runnable.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDebugStatus != null) {
                        if (!mDebugStatus.getText().equals(text)) {
                            mDebugStatus.setText(text);
                        }
                    }
                }
            });
        } else if (metadata instanceof DetectionMetadata) {
            // show detection result
            final DetectorResult detectionResult = ((DetectionMetadata) metadata).getDetectionResult();
            // A null result resets both overlays and shows the FAIL status, which
            // displayDetectionStatus maps to the align prompt.
            if (detectionResult == null) {
                // if detection result is not available, display failed detection message
                if (mQuadViewManager != null) {
                    mQuadViewManager.animateQuadToDefaultPosition();
                }

                if (mPointSetView != null) {
                    mPointSetView.setPointsDetectionResult(null);
                }

                displayDetectionStatus(DetectionStatus.FAIL);
            } else {
                onDetectorResultAvailable(detectionResult);
            }
        } else if (metadata instanceof ImageMetadata) {
            // pass the transferred image to the image listener
            mImageListener.onImageAvailable(((ImageMetadata) metadata).getImage());
        }
    }

    /**
     * Only acts when there is a status view. Each known status posts its message through the
     * handler, and any other status leaves the current text. Example: CAMERA_TOO_NEAR posts
     * CameraTooNear and SUCCESS posts Processing.
     */
    protected void displayDetectionStatus(DetectionStatus detectionResult) {
        if (mStatusTextView != null) {
            if (detectionResult == DetectionStatus.SUCCESS) {
                postDisplayMessage(getString(R.string.Processing));
            } else if (detectionResult == DetectionStatus.FAIL) {
                postDisplayMessage(getString(R.string.Align));
            } else if (detectionResult == DetectionStatus.CAMERA_TOO_HIGH) {
                postDisplayMessage(getString(R.string.CameraTooHigh));
            } else if (detectionResult == DetectionStatus.PARTIAL_OBJECT) {
                postDisplayMessage(getString(R.string.PartialDetected));
            } else if (detectionResult == DetectionStatus.CAMERA_AT_ANGLE) {
                postDisplayMessage(getString(R.string.CameraAtAngle));
            } else if (detectionResult == DetectionStatus.CAMERA_TOO_NEAR) {
                postDisplayMessage(getString(R.string.CameraTooNear));
            }
        }
    }

    /**
     * Beeps, shows the message for the recognition type, pauses scanning and then returns the
     * outcome: null or empty results cancel and finish at once, otherwise the results go into the
     * result intent with RESULT_OK and finishing waits for the overlay animations.
     */
    @Override
    public void onScanningDone(RecognitionResults results) {
        // play beep to notify the user about recognition finish
        soundNotification();

        switch (results.getRecognitionType()) {
            case SUCCESSFUL:
                displayMessageImmediately(getString(R.string.FullRecognition));
                break;
            case UNSUCCESSFUL:
                displayMessageImmediately(getString(R.string.NoRecognition));
                break;
            case PARTIAL:
                displayMessageImmediately(getString(R.string.PartialRecognition));
                break;
        }

        Intent returnResultIntent = new Intent();
        recognizerView.pauseScanning();
        BaseRecognitionResult[] recognitionResults = results.getRecognitionResults();
        // Example: a results array of length 0 takes this branch, so the caller gets
        // RESULT_CANCELED with no data even when the recognition type was reported as successful.
        if (recognitionResults == null || recognitionResults.length <= 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // The whole RecognitionResults object is stored, not only the array checked above.
            returnResultIntent.putExtra(EXTRAS_RECOGNITION_RESULTS, results);
            setResult(RESULT_OK, returnResultIntent);

            finishAndWaitForAnimation();
        }
    }
}
