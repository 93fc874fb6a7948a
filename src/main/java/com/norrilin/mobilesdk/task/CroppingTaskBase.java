/*
 * Holds the shared state and static helpers for the cropping AsyncTasks. Subclasses fill the
 * protected fields (bitmaps, grades, metadata) while cropping, then call the notify helpers, which
 * run listener callbacks through runOnUiThread. notifyCroppingStart marks the preview active. Both
 * finish helpers mark the second task FINISHED and close the activity before calling a listener.
 * On every path they leave the preview inactive. notifyCroppingFinish reports a result only when
 * the crop is valid and the detected type is accepted; otherwise it reports error 8 or 16 to the
 * error listener instead.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.TaskState;

import java.util.HashMap;

public abstract class CroppingTaskBase extends AsyncTask<String, Void, Void> {

	protected Activity activity;
	protected byte[] imageBytes;
	protected int documentType;
	protected byte[] originalBytes;
	protected Bitmap originalBitmap = null;
	protected Bitmap croppedBitmap = null;
	protected float sharpnessGrade = 0;
	protected boolean isSharp = false;
	protected float glareGrade = 0;
	protected boolean hasGlare = false;
	/**
	 * A sharpness grade of 0.3 or more counts as sharp; for example, 0.45 gives isSharp true.
	 */
	protected float sharpnessThreshold = 0.3f;
	/**
	 * A glare grade below this value sets hasGlare, so a lower grade means glare: 0.75 gives
	 * hasGlare true, and 0.92 gives false.
	 */
	protected float glareThreshold = 0.88f;
	protected int cropWidth;
	/**
	 * Subclasses fill this with SHARPNESS_GRADE, IS_SHARP, GLARE_GRADE and HAS_GLARE, and it is
	 * passed unchanged to onCardCroppingFinish.
	 */
	protected HashMap<String, Object> metadata = new HashMap<>();
	protected boolean autoCapture;

	protected static void notifyCroppingStart(final Activity activity) {
        // The flag is set at once on the calling thread, before the runnable below is run; the
        // finish helpers clear it again.
        AppContext.getInstance().setPreviewActive(true);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                if(NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
                    NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingStart(activity);
                }
			}
		});
	}

	protected static void notifyOriginalCapture(final Activity activity, final Bitmap originalBitmap) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // The activity is finished before the listener sees the bitmap, so the callback
                // runs after the capture screen has been asked to close.
                AppContext.getInstance().setSecondTaskState(TaskState.FINISHED);
                activity.finish();
                if(NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
                    NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onOriginalCapture(originalBitmap);
                }
                AppContext.getInstance().setPreviewActive(false);
			}
		});
	}

	protected static void notifyCroppingFinish(final Activity activity, final Bitmap croppedBitmap,
			final Boolean autoCapture, final int documentType, final int detectedType, final HashMap<String, Object> metadata) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
                AppContext.getInstance().setSecondTaskState(TaskState.FINISHED);
                activity.finish();
                // A null crop skips the validity check and still reaches the type check, so the
                // cropping listener can receive a null bitmap.
                if (croppedBitmap != null) {
                    if (!isCropValid(croppedBitmap.getWidth(), croppedBitmap.getHeight(), detectedType)) {
                        if (NorrilinAndroidMobileSDKController.getInstance().getErrorListener() != null) {
                            NorrilinAndroidMobileSDKController.getInstance().getErrorListener().didFailWithError(8, "Unable to crop document.");
                        }
                        AppContext.getInstance().setPreviewActive(false);
                        return;
                    }
                }
                // Test for document match
                if (!NorrilinAndroidMobileSDKController.getInstance().isFlashlightEnabled() && documentType != detectedType && documentType != 4
                        && !(documentType == 1 && detectedType == 0)) {
                    // A mismatch is ignored when the flashlight is enabled, when 4 was requested,
                    // or when 1 was requested and 0 detected. For example, requested 2 and
                    // detected 0 reports error 16 with the passport-expected text.
                    if (NorrilinAndroidMobileSDKController.getInstance().getErrorListener() != null) {
                        String error = "Incorrect document type scanned.";
                        // Only these three pairs get a detail sentence; any other mismatch gets
                        // just the generic message.
                        if (documentType == 2 && detectedType == 0) {
                            error += " Passport was expected,but ID was scanned.";
                        } else if (documentType == 0 && detectedType == 2) {
                            error += " ID was expected, but Passport was scanned.";
                        } else if (documentType == 1 && detectedType == 2) {
                            error += " Medical Card was expected,but Passport was scanned.";
                        }
                        NorrilinAndroidMobileSDKController.getInstance().getErrorListener().didFailWithError(16, error);
                    }
                    AppContext.getInstance().setPreviewActive(false);
                    return;
                } else {
                    if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
                        // Only document type 0 goes to the overload that carries the autoCapture
                        // flag.
                        if (documentType == 0) {
                            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingFinish(croppedBitmap, autoCapture, detectedType, metadata);
                        } else {
                            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingFinish(croppedBitmap, detectedType, metadata);
                        }
                    }
                }
                // Only the success path reaches this line; both error branches clear the flag
                // themselves before returning.
                AppContext.getInstance().setPreviewActive(false);
			}
		});
	}

	// Every crop is currently accepted regardless of its proportions.
	protected static boolean isCropValid(float width, float height, int type) {
        return true;
	}

}
