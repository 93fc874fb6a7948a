/*
 * Runs a full-screen portrait camera screen that scans a PDF417 barcode with the Microblink
 * RecognizerView and reports results to listeners held by the NorrilinAndroidMobileSDKController
 * singleton. onCreate reads intent extras that turn on a flash button, a watermark, an overlay
 * image, cropping and a tap-to-start prompt. It then starts a ten-second countdown, either at once
 * or after the first tap. Metadata callbacks keep the latest camera frame in capturedImage and
 * move the quad overlay. A decoded barcode, a back press or the end of the countdown may compress
 * that frame to JPEG and hand it to CroppingTaskPDF417, whose result comes back through
 * onCroppingDone on the UI thread.
 */
package com.norrilin.mobilesdk.detect.PDF417;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.task.CroppingTaskPDF417;
import com.norrilin.mobilesdk.util.Utils;
import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.camera.CameraType;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.recognizers.settings.RecognizerSettingsUtils;
import com.microblink.util.RecognizerCompatibility;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.quadview.QuadViewManager;
import com.microblink.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.view.viewfinder.quadview.QuadViewPreset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own cropping, metadata, camera-events and scan-result listener, so every
 * callback reads and writes the same fields below. Cropping and torch results are posted through
 * runOnUiThread before they touch views or listeners.
 */
public class CameraPDF417 extends Activity implements BarcodeCroppingListener, MetadataListener,
        CameraEventsListener, ScanResultListener {
    private RecognizerView recognizerView;
    public boolean showWatermark;
    private boolean torchOn;
    /**
     * Seconds left before the timed capture. startCountdown resets both fields to 10, and the
     * timer runnable lowers countdown by one each second.
     */
    int countdown = 0;
    int countdownStart = 10;
    /**
     * Set once a frame has been taken for cropping. onResume clears it, so the first ImageMetadata
     * frame after a resume may be taken again when canCropBarcode is on.
     */
    public boolean imageCaptured = false;
    private Handler handler;
    private Runnable captureTimer;
    private View initialMessageView;
    private boolean showInitialMessage = false;
    private boolean flashlightEnabled = true;
    /**
     * When true, a decoded barcode also starts a crop of the captured frame and the activity stays
     * open until the crop result arrives. canCropBarcodeOnCancel does the same for a back press
     * when a frame exists.
     */
    private boolean canCropBarcode = false;
    private boolean canCropBarcodeOnCancel = false;
    /**
     * Set after onScanningDone delivers the barcode text, which stops finish from also sending the
     * NA placeholder.
     */
    private boolean resultReported = false;
    private boolean showStatusBar = false;
    private boolean showActionBar = false;
    /**
     * False while the tap-to-start prompt is shown. During that time scanning is paused and
     * onMetadataAvailable skips quad animation, until a touch sets this back to true.
     */
    private boolean scanReady = true;
    /**
     * Reference to this activity that is passed to the PDF417 listener. It is assigned at the end
     * of onCreate, before the first timer tick one second later.
     */
    private CameraPDF417 pdfActivity;

    /**
     * Latest camera frame converted from ImageMetadata. It is the source compressed to JPEG for
     * every cropping task, and it is passed to listeners next to the cropped image.
     */
    private Bitmap capturedImage = null;
    private Bitmap croppedImage = null;

    private ImageButton flashButton;
    private Drawable flashOnDrawable;
    private Drawable flashOffDrawable;

    /**
     * Set by onBackPressed so that onCroppingDone reports a cancel instead of a crop result;
     * onResume clears it.
     */
    private boolean cancelled = false;
    /**
     * Never set to true in this class, so onCreate always creates quadViewManager.
     */
    private boolean quadOverlayDisabled = false;
    private QuadViewManager quadViewManager = null;

    /**
     * Counts down ten one-second ticks on a Handler created on the calling thread, here the main
     * thread. For example, ticks at 1 s through 10 s lower countdown from 10 to 0. The tenth tick
     * stops rescheduling and either crops capturedImage or, with no frame yet, reports nulls to
     * the PDF417 listener. onPause, onScanningDone, finish and the cancel paths remove
     * captureTimer from handler.
     */
    private void startCountdown() {
        countdown = countdownStart = 10;

        captureTimer = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown == 0) {
                    if(capturedImage != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            // The frame is compressed to JPEG at quality 100 in memory. The task
                            // receives the byte array, not the Bitmap, together with the
                            // controller's configured width.
                            capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            // On API 11 and later the task runs on THREAD_POOL_EXECUTOR, so it can
                            // run alongside other AsyncTasks instead of queueing on the default
                            // serial executor. Older versions fall back to execute().
                            if (Build.VERSION.SDK_INT >= 11) {
                                new CroppingTaskPDF417(CameraPDF417.this, CameraPDF417.this, true, bos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new CroppingTaskPDF417(CameraPDF417.this, CameraPDF417.this, true, bos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).execute();
                            }
                        } catch(Exception e) {
                            // Any failure while compressing or starting the task is only logged.
                            // No listener is called on this path and the activity stays open.
                            Utils.logMessage("Saving ALPHA image: {}", e.toString());
                        } finally {
                            try {
                                // Closing a ByteArrayOutputStream does not affect the bytes
                                // already taken. The close is wrapped only because close declares
                                // IOException.
                                bos.close();
                            } catch (IOException ex) {
                                Utils.logMessage("Saving ALPHA image: {}", ex.toString());
                            }
                        }
                    } else {
                        // No frame arrived before the countdown ended, so the listener receives
                        // this activity with a null cropped image, null metadata and a null frame.
                        NorrilinAndroidMobileSDKController.getInstance().getPdf417Listener().onPdf417Cropped(pdfActivity,null, null, null);
                    }
                } else {
                    // Not yet zero, so the runnable re-posts itself for the next second.
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler = new Handler();
        handler.postDelayed(captureTimer, 1000);
    }

    /**
     * Builds, adds and returns the centred prompt shown before scanning starts, so the caller can
     * hide it later. With no InitialDescriptor from the controller it makes a TextView. A
     * non-empty initialValues map supplies the initialMessage text and an ARGB background from
     * four Integer entries; a missing entry throws on unboxing. An empty or null map gives a fixed
     * white prompt rotated 90 degrees. With a descriptor, it inflates the layout whose resource id
     * getIndex returns.
     */
    public static View createInitialView(Activity activity, RelativeLayout layout) {
        View initialView = null;
        InitialDescriptor alignAndTapDescriptor = NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();
        Map<String, Object> initialValues = NorrilinAndroidMobileSDKController.getInstance().getInitialValues();
        if (alignAndTapDescriptor == null) {
            initialView = new TextView(activity);
            TextView initialTextView = (TextView) initialView;
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (initialValues != null && !initialValues.isEmpty()) {
                String initialMessage = (String) initialValues.get("initialMessage");
                initialTextView.setText(initialMessage);
                initialTextView.setTextSize(33);
                initialTextView.setTextColor(Color.WHITE);
                initialTextView.setPadding(60, 15, 60, 15);
                // 17 is the value of Gravity.CENTER, so the text is centred both ways inside its
                // padding.
                initialTextView.setGravity(17);
                initialView.setLayoutParams(relativeParams);
                layout.addView(initialView, relativeParams);
                int redColor = (int) initialValues.get("backgroundColorRed");
                int greenColor = (int) initialValues.get("backgroundColorGreen");
                int blueColor = (int) initialValues.get("backgroundColorBlue");
                int alpha = (int) initialValues.get("backgroundColorAlpha");
                new Color();
                // Color.argb takes alpha first, then red, green and blue, each from 0 to 255. For
                // example, alpha 128 with 0, 0, 0 gives half-transparent black.
                initialView.setBackgroundColor(Color.argb(alpha, redColor, greenColor, blueColor));
            } else {
                initialTextView.setText("TAP TO FOCUS");
                initialTextView.setTextSize(33);
                initialTextView.setTextColor(Color.WHITE);
                initialTextView.setPadding(60, 15, 60, 15);
                initialTextView.setGravity(17);
                initialTextView.setRotation(90.0f);
                initialView.setLayoutParams(relativeParams);
                layout.addView(initialView, relativeParams);
            }
        } else {
            // The descriptor's getIndex is used as a layout resource id below, so a null value
            // stops here with IllegalArgumentException.
            if (alignAndTapDescriptor.getIndex() == null) {
                throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");
            }
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The layout is inflated without a parent, so the centring params passed to addView
            // decide its placement.
            initialView = activity.getLayoutInflater().inflate(alignAndTapDescriptor.getIndex(), null);
            layout.addView(initialView, relativeParams);
        }
        return initialView;
    }

    /**
     * Configures one PDF417 recognizer that reads only non-inverted codes, allows uncertain
     * decoding and requires a quiet zone around the code. It returns an array because
     * RecognitionSettings takes an array, which onCreate may filter further.
     */
    private RecognizerSettings[] createRecognizerSettings() {
        Pdf417RecognizerSettings settings = new Pdf417RecognizerSettings();
        settings.setInverseScanning(false);
        settings.setUncertainScanning(true);
        settings.setNullQuietZoneAllowed(false);
        return new RecognizerSettings[]{settings};
    }

    @Override
    public void onCroppingDone(final Bitmap croppedImage, final HashMap<String, Object> imageMetadata) {
        this.croppedImage = croppedImage;
        if (cancelled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_CANCELED, null);
                    NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture(CameraPDF417.this.croppedImage, imageMetadata, CameraPDF417.this.capturedImage);
                    if (handler != null) {
                        handler.removeCallbacks(captureTimer);
                    }
                    finish();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NorrilinAndroidMobileSDKController.getInstance().getPdf417Listener().onPdf417Cropped(CameraPDF417.this.pdfActivity, CameraPDF417.this.croppedImage, imageMetadata, CameraPDF417.this.capturedImage);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        setResult(Activity.RESULT_CANCELED);
        if (handler != null) {
            handler.removeCallbacks(captureTimer);
        }
        if (!resultReported) {
            String rawResult = "\"" + "NA" + "\"";
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish(rawResult);
        }

    }

/**
 * Converts density-independent pixels using the horizontal physical dpi over the 160 dpi baseline.
 * For example, 100 dp with xdpi 320 gives round(100 * 2.0) = 200 px.
 */
public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    @Override
    public void onBackPressed() {
        cancelled = true;
        if(canCropBarcodeOnCancel && capturedImage != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                if (Build.VERSION.SDK_INT >= 11) {
                    // Uses the same five-argument constructor as the timer path; onScanningDone
                    // uses the three-argument form.
                    new CroppingTaskPDF417(this, this, true, bos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new CroppingTaskPDF417(this, this, true, bos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).execute();
                }
            } catch(Exception e) {
                Utils.logMessage("Saving ALPHA image: {}", e.toString());
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    Utils.logMessage("Saving ALPHA image: {}", ex.toString());
                }
            }
        } else {
            setResult(Activity.RESULT_CANCELED, null);
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture(null, null, null);
            if (handler != null) {
                handler.removeCallbacks(captureTimer);
            }
            finish();
        }
    }

    @Override
    public void onAutofocusStarted(Rect[] areas) {

    }

    @Override
    public void onAutofocusStopped(Rect[] areas) {

    }

    @Override
    public void onAutofocusFailed() {

    }

    @Override
    public void onCameraPreviewStarted() {

        // The click handler is attached only once the preview has started, and only when the
        // extras enabled the flashlight and the view reports torch support.
        if(flashlightEnabled && recognizerView.isCameraTorchSupported()) {
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the opposite of the tracked state. torchOn and the icon change only
                    // when the callback reports success, on the UI thread, so a failed switch
                    // leaves both as they were. While the torch is on, the button shows
                    // flashOffDrawable.
                    recognizerView.setTorchState(!torchOn, new SuccessCallback() {
                        @Override
                        public void onOperationDone(final boolean success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        torchOn = !torchOn;
                                        if (torchOn) {
                                            flashButton.setImageDrawable(flashOffDrawable);
                                        } else {
                                            flashButton.setImageDrawable(flashOnDrawable);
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

    @Override
    public void onCameraPreviewStopped() {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the new configuration to the recognizer view when it exists.
        super.onConfigurationChanged(newConfig);
        if (null != recognizerView) {
            recognizerView.changeConfiguration(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters here. Window features and fullscreen flags are requested before
        // setContentView, as Android requires. The recognizer view receives its license, settings,
        // listeners and metadata settings before create(), and only then becomes the content view.
        // The overlay layout built afterwards is attached with addChildView. Missing boolean
        // extras read as false.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        showStatusBar = extras.getBoolean("showStatusBar", false);
        showActionBar = extras.getBoolean("showActionBar", false);
        if (showStatusBar) {
            View decorView = getWindow().getDecorView();
            // Keeps the status bar, lets the layout extend under the navigation bar, and shows or
            // hides the action bar according to the showActionBar extra.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionbar = getActionBar();
            if(showActionBar) {
                actionbar.show();
            } else {
                actionbar.hide();
            }
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        recognizerView = new RecognizerView(this);

        if (extras != null) {
            String key = "EXTRAS_LICENSE_KEY";
            try {
                // An invalid key closes the activity through finish, which reports NA; the rest of
                // onCreate still runs.
                recognizerView.setLicenseKey(extras.getString(key), extras.getString("EXTRAS_LICENSEE"));
            }catch(InvalidLicenceKeyException ex){
                finish();
            }
            final RecognitionSettings settings = new RecognitionSettings();
            RecognizerSettings[] settingss = createRecognizerSettings();
            if(!RecognizerCompatibility.cameraHasAutofocus(CameraType.CAMERA_BACKFACE, this)) {
                // remove recognizers from settings array that require camera autofocus
                settingss = RecognizerSettingsUtils.filterOutRecognizersThatRequireAutofocus(settingss);
            }
            settings.setRecognizerSettingsArray(settingss);
            // On a Galaxy S7 the recognizer is told to use the legacy camera API.
            if(Utils.isGalaxyS7()){
                recognizerView.setForceUseLegacyCamera(true);
            }
            recognizerView.setRecognitionSettings(settings);
        }
        recognizerView.setScanResultListener(this);
        recognizerView.setCameraEventsListener(this);

        final MetadataSettings metadataSettings = new MetadataSettings();
        // Detection metadata drives the quad overlay. The two image options deliver both the frame
        // of a successful scan and ongoing video frames, and these frames are the source of
        // capturedImage.
        metadataSettings.setDetectionMetadataAllowed(true);
        final MetadataSettings.ImageMetadataSettings ims = new MetadataSettings.ImageMetadataSettings();
        ims.setSuccessfulScanFrameEnabled(true);
        ims.setCurrentVideoFrameEnabled(true);
        metadataSettings.setImageMetadataSettings(ims);
        recognizerView.setMetadataListener(this, metadataSettings);
        recognizerView.setAnimateRotation(true);
        recognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
        recognizerView.create();

        this.setContentView(recognizerView);
        // add overlay view to the RecognizerView

        if (!quadOverlayDisabled) {
            // Draws corner markers that onMetadataAvailable moves to each detected barcode quad.
            quadViewManager = QuadViewManagerFactory.createQuadViewFromPreset(recognizerView, QuadViewPreset.DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY);
        }

        RelativeLayout relativeLayout = new RelativeLayout(this.getApplicationContext());
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeParams);


        Drawable overlayDrawable = Utils.getOverlayDrawable();
        if (overlayDrawable != null) {
            Bitmap bitmap = ((BitmapDrawable) overlayDrawable).getBitmap();
            ImageView overlayImageView = new ImageView(this);
            overlayImageView.setImageBitmap(bitmap);
            RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The overlay image is pinned to both the top and bottom edges with 100 dp margins.
            // Its view therefore spans the screen height minus 200 dp, converted to pixels by
            // dpToPx.
            relativeParams2.topMargin = dpToPx(100);
            relativeParams2.bottomMargin = relativeParams2.topMargin;
            overlayImageView.setLayoutParams(relativeParams2);
            relativeLayout.addView(overlayImageView);
        }

        showWatermark = extras.getBoolean("WATERMARK");

        if (showWatermark) {
            TextView wText = new TextView(recognizerView.getContext());
            wText.setTextColor(Color.WHITE);
            wText.setText(NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
            RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Margins are set left, top, right and bottom from the controller's getWatermarkX,
            // getWatermarkY, getWatermarkSize and getWatermarkAlpha, in that order.
            relativeParams2.setMargins(NorrilinAndroidMobileSDKController.getInstance().getWatermarkX(), NorrilinAndroidMobileSDKController.getInstance().getWatermarkY(), NorrilinAndroidMobileSDKController.getInstance().getWatermarkSize(), NorrilinAndroidMobileSDKController.getInstance().getWatermarkAlpha());
            wText.setLayoutParams(relativeParams2);
            relativeLayout.addView(wText);
        }

        flashlightEnabled = extras.getBoolean("FLASHLIGHT");
        if(flashlightEnabled) {
            boolean hasFlash = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (hasFlash) {
                flashOnDrawable = Utils.getLogoDrawable();
                flashOffDrawable = Utils.getBorderDrawable();
                flashButton = new ImageButton(recognizerView.getContext());
                flashButton.setImageDrawable(flashOnDrawable);
                RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Margins are set left, top, right and bottom from getFaceCropX,
                // getFaceMatchScore, getFaceCropY and getFaceCropWidth, in that order.
                relativeParams2.setMargins(NorrilinAndroidMobileSDKController.getInstance().getFaceCropX(), NorrilinAndroidMobileSDKController.getInstance().getFaceMatchScore(), NorrilinAndroidMobileSDKController.getInstance().getFaceCropY(), NorrilinAndroidMobileSDKController.getInstance().getFaceCropWidth());
                flashButton.setLayoutParams(relativeParams2);
                flashButton.bringToFront();
                flashButton.setBackground(null);
                relativeLayout.addView(flashButton);
            }
        }

        canCropBarcode = extras.getBoolean("canCropBarcode");
        canCropBarcodeOnCancel = extras.getBoolean("canCropBarcodeOnCancel");

        showInitialMessage  = extras.getBoolean("SHOWINITIALMESSAGE");
        // With the prompt on, scanning starts paused and scanReady is false. The first touch on
        // the overlay resumes scanning, hides the prompt and starts the countdown. Later touches
        // do nothing because scanReady is then true, and every touch is consumed.
        if(showInitialMessage){
            relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if(!scanReady){
                        scanReady = true;
                        recognizerView.resumeScanning(true);
                        initialMessageView.setVisibility(View.GONE);
                        startCountdown();
                    }
                    return true;
                }
            });
            recognizerView.pauseScanning();
            scanReady = false;
            initialMessageView = createInitialView(this, relativeLayout);
        } else {
            startCountdown();
        }
        // Places the overlay layout over the camera preview inside the recognizer view.
        recognizerView.addChildView(relativeLayout, false);
        pdfActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != recognizerView) {
            // Frees the recognizer view after the activity is destroyed, matching the create call
            // in onCreate.
            recognizerView.destroy();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the camera held through the app-wide AppContext once the window is detached.
        AppContext.getInstance().releaseCamera();
    }

    @Override
    public void onMetadataAvailable(Metadata metadata) {
        if(metadata != null) {
            if (metadata instanceof ImageMetadata) {
                ImageMetadata imageMetadata = (ImageMetadata) metadata;
                if (imageMetadata.getImage() != null) {
                    capturedImage = imageMetadata.getImage().convertToBitmap();
                }
            }
        }

        if(scanReady && quadViewManager != null && metadata instanceof DetectionMetadata) {
            DetectionMetadata dm = (DetectionMetadata) metadata;
            DetectorResult scanResult = dm.getDetectionResult();
            if (scanResult == null) {
                if (quadViewManager != null) {
                    quadViewManager.animateQuadToDefaultPosition();
                }
            } else if (scanResult instanceof QuadDetectorResult) {
                if (quadViewManager != null) {
                    quadViewManager.animateQuadToDetectionPosition((QuadDetectorResult)scanResult);
                }
            }
        } else if(scanReady && metadata instanceof ImageMetadata)
        {
            if(!imageCaptured && canCropBarcode) {
                imageCaptured = true;
                capturedImage = ((ImageMetadata) metadata).getImage().convertToBitmap();
            }
        } else if (scanReady){
            if (quadViewManager != null) {
                quadViewManager.animateQuadToDefaultPosition();
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops the countdown and the recognizer. onResume does not restart the countdown, so
        // after a pause no timed capture happens until startCountdown runs again.
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(captureTimer);
        }
        if (null != recognizerView) {
            recognizerView.pause();
        }
    }

    @Override
    protected void onResume() {
        // Clears cancelled and imageCaptured so a resumed session can capture and crop again, then
        // resumes the camera.
        super.onResume();
        cancelled = false;
        imageCaptured = false;
        if (null != recognizerView) {
            recognizerView.resume();
        }
    }

    @Override
    public void onScanningDone(RecognitionResults recognitionResults) {
        BaseRecognitionResult[] apiResults = recognitionResults.getRecognitionResults();
        Pdf417ScanResult apiResult = null;

        for (BaseRecognitionResult result : apiResults) {
            if (result instanceof Pdf417ScanResult) {
                apiResult = (Pdf417ScanResult) result;
            }
        }
        if (handler != null) {
            handler.removeCallbacks(captureTimer);
        }
        if (initialMessageView != null) {
            initialMessageView.setVisibility(View.GONE);
        }
        if(canCropBarcode){
            imageCaptured = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // A null capturedImage throws here and is caught with the other exceptions. No
                // crop starts, but the text is still reported below.
                capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                if (Build.VERSION.SDK_INT >= 11) {
                    new CroppingTaskPDF417(this, bos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new CroppingTaskPDF417(this, bos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).execute();
                }
            } catch(Exception e) {
                Utils.logMessage("Saving ALPHA image: {}", e.toString());
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    Utils.logMessage("Saving ALPHA image: {}", ex.toString());
                }
            }
        }
        if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish(apiResult.getStringData());
            resultReported = true;
            if (!canCropBarcode) {
                finish();
            }
            // Scanning is paused after the report, whether or not the activity is finishing.
            recognizerView.pauseScanning();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != recognizerView) {
            // Forwarded to the recognizer view, which onCreate has already created.
            recognizerView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (null != recognizerView) {
            // Stops the recognizer view alongside the activity; onStart starts it again.
            recognizerView.stop();
        }
    }
}
