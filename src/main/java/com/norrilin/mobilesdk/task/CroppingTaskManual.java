/*
 * Crops one captured image in the background and reports the result on the UI thread. onPreExecute
 * announces the start. doInBackground decodes the bytes and hands the pixels to ZCard to find and
 * crop the card. It scales the crop to the target width and stores sharpness and glare grades in
 * metadata. onPostExecute may rotate the crop, then reports the original and the crop through the
 * base helpers. cardType carries the detected type (0, or 2 for a passport), which is checked
 * against documentType.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.detect.ImageProcessing;
import com.norrilin.mobilesdk.util.Utils;

import cvlib.imagemetrics.ImageMetrics;
import cvlib.zcard.ZCard;

public class CroppingTaskManual extends CroppingTaskBase {

	private static final String TAG = CroppingTaskManual.class.getName();

	/**
	 * Starts equal to the requested type and is overwritten only when a card is found, so a failed
	 * detection passes the type check with a null crop.
	 */
	private int cardType = 0;
	/**
	 * Read once at construction, so a later change to the flashlight setting does not affect this
	 * task.
	 */
	private boolean isPassportScan = false;

	public CroppingTaskManual(Activity activity, byte[] originalBytes, int cropWidth, int previewFrameWidth, int previewFrameHeight,
                              int documentType, boolean autoCapture, int rotation) {
		this.activity = activity;
		this.originalBytes = originalBytes;
		this.cropWidth = cropWidth;
		this.documentType = documentType;
		this.cardType = documentType;
		this.autoCapture = autoCapture;
		this.isPassportScan = NorrilinAndroidMobileSDKController.getInstance().isFlashlightEnabled();
	}

	/**
	 * The parameter shadows the field, so reassigning it below changes only this call's target
	 * width.
	 */
	private void cropCard(int cropWidth) {
		ZCard m_zicard = null;
		croppedBitmap = null;
		try {
			m_zicard = new ZCard();
			m_zicard.init();

			originalBitmap = BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.length);

			// The bytes are released once decoded, leaving the bitmap and the pixel array as the
			// only copies.
			originalBytes = null;
			int mWidth = originalBitmap.getWidth();
			int mHeight = originalBitmap.getHeight();
			int[] pixels = new int[mWidth * mHeight];
			originalBitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
			// Without auto capture the original is released as soon as its pixels are copied. With
			// auto capture it is kept for onOriginalCapture.
			if (!NorrilinAndroidMobileSDKController.getInstance().isAutoCaptureEnabled()) {
				if (originalBitmap != null) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
			}
			// Only a return value of 1 means a card was found; any other value takes the cleanup
			// branch and leaves croppedBitmap null.
			int isCardFound = m_zicard.loadImage(pixels, mWidth, mHeight);
			if (isCardFound == 1) {
				cardType = 0;
				ZCard.CardType type = m_zicard.getCardType();
				if(type == ZCard.CardType.passport) {
					cardType = 2;
				}
				// The detected card decides the document type and a fixed crop width
				if(this.isPassportScan || documentType == 4) {
					if (m_zicard.getCardType() == ZCard.CardType.passport) {
						documentType = 2;
						cropWidth = 1478;
					} else {
						documentType = 0;
						cropWidth = 2024;
					}
				}
				int[] pxlsCrop = null;
				pxlsCrop = m_zicard.crop(cropWidth);
				int cropWdthRet = m_zicard.getCropWidth();
				int cropHgtRet = m_zicard.getCropHeight();

				// A bitmap is built only when ZCard returned pixels and a non-zero size.
				if (pxlsCrop != null && cropWdthRet != 0 && cropHgtRet != 0) {
					croppedBitmap = Bitmap.createBitmap(cropWdthRet, cropHgtRet, Bitmap.Config.ARGB_8888);
					croppedBitmap.setPixels(pxlsCrop, 0, cropWdthRet, 0, 0,
							cropWdthRet, cropHgtRet);
				}

				// The height keeps the crop's aspect ratio. For example, a 1000x630 crop with
				// width 2024 gives 2024 / 1.5873, which is 1275.12 and truncates to 1275. A width
				// of 0 keeps the native crop size.
				if (cropWidth != 0) { // Resize the cropped image
					int targetW = cropWidth;
					int targetH = (int) ((float) targetW / ((float) cropWdthRet / (float) cropHgtRet));
					croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, targetW, targetH, false);
				}
				if (croppedBitmap != null) {
					//ImageMetric
					ImageMetrics metrics = new ImageMetrics();
					this.sharpnessGrade = metrics.getSharpnessGrade(croppedBitmap);
					this.glareGrade = metrics.getGlareGrade(croppedBitmap);

					if(sharpnessGrade >= sharpnessThreshold) {
						this.isSharp = true;
					} else{
						this.isSharp = false;
					}

					if(glareGrade < glareThreshold) {
						this.hasGlare = true;
					} else{
						this.hasGlare = false;
					}
					metadata.put("SHARPNESS_GRADE", sharpnessGrade);
					metadata.put("IS_SHARP", isSharp);
					metadata.put("GLARE_GRADE", glareGrade);
					metadata.put("HAS_GLARE", hasGlare);
				}
				if(croppedBitmap != null) {
					// Runs after the grades are measured and uses the possibly overridden
					// documentType.
					croppedBitmap = ImageProcessing.setJpegDensity(croppedBitmap, documentType);
				}
			} else {
				if (croppedBitmap != null) {
					croppedBitmap.recycle();
					croppedBitmap = null;
				}
				if (!NorrilinAndroidMobileSDKController.getInstance().isAutoCaptureEnabled()) {
					if (originalBitmap != null) {
						originalBitmap.recycle();
						originalBitmap = null;
					}
				}
				if (originalBytes != null) {
					originalBytes = null;
				}
				if (imageBytes != null) {
					imageBytes = null;
				}
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError is reported as error 8. Other exceptions are only logged, and
			// finishCropping still reports whatever crop exists, possibly null. In every case the
			// finally block releases ZCard.
			if(NorrilinAndroidMobileSDKController.getInstance().getErrorListener() != null) {
				NorrilinAndroidMobileSDKController.getInstance().getErrorListener().didFailWithError(8, e.getLocalizedMessage());
			}
		} catch (Exception e) {
			Utils.logMessage(TAG, e.getMessage());
		} finally {
			if (m_zicard != null) {
				m_zicard.release();
			}
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		return runCropping(params);
	}

	/**
	 * Raises the worker thread to maximum priority before the CPU-heavy crop.
	 */
	protected Void runCropping(String... params) {
		Thread thread = Thread.currentThread();
		thread.setPriority(Thread.MAX_PRIORITY);
		cropCard(cropWidth);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		finishCropping(result);
	}

	/**
	 * Runs on the UI thread, so runOnUiThread in the notify helpers executes the runnables at once
	 * rather than queuing them.
	 */
	protected void finishCropping(Void result) {
		super.onPostExecute(result);
		// This repeats the release rule from cropCard. After this point originalBitmap is non-null
		// only when auto capture is enabled.
		if (!NorrilinAndroidMobileSDKController.getInstance().isAutoCaptureEnabled()) {
			if (originalBitmap != null) {
				originalBitmap.recycle();
				originalBitmap = null;
			}
		}

		// On one specific device model, a kept original is turned 180 degrees. The crop is turned
		// too, unless the document is a passport (2).
		if (originalBitmap != null && Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
			Matrix matrix = new Matrix();
			matrix.postRotate(180.0f);
			if (croppedBitmap != null && documentType != 2) {
				croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
			}
			if (originalBitmap != null) {
				originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
			}
		}

		// On that model, non-passport crops are turned again by display rotation: 0 gives 180, 90
		// gives 270, 180 gives 0, and 270 keeps the default 90.
		if (croppedBitmap != null && Build.MODEL.equalsIgnoreCase("Nexus 5X") && documentType != 2) {
			int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			int angle = 90;
			switch (rotation) {
				case Surface.ROTATION_0:
					angle = 180;
					break;
				case Surface.ROTATION_90:
					angle = 270;
					break;
				case Surface.ROTATION_180:
					angle = 0;
					break;
				case Surface.ROTATION_270:
					break;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
		} else if (croppedBitmap != null && croppedBitmap.getHeight() > croppedBitmap.getWidth()) {
			int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			int angle = 180;
			switch (rotation) {
				case Surface.ROTATION_0:
					angle = 270;
					break;
				case Surface.ROTATION_90:
					break;
				case Surface.ROTATION_180:
					angle = 90;
					break;
				case Surface.ROTATION_270:
					angle = 0;
					break;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
		}

		// Because the runnables run at once, onOriginalCapture completes before the crop is
		// validated and delivered.
		notifyOriginalCapture(this.activity, this.originalBitmap);
		notifyCroppingFinish(activity, croppedBitmap, autoCapture, documentType, cardType, metadata);
		// Only the references are dropped; the bitmaps are not recycled, so listeners can keep
		// using what they received.
		if (croppedBitmap != null){
			croppedBitmap = null;
		}
		if (originalBitmap != null){
			originalBitmap = null;
		}
		if (originalBytes != null){
			originalBytes = null;
		}
		if (imageBytes != null){
			imageBytes = null;
		}
	}

	@Override
	protected void onPreExecute() {
		// Low memory is only logged; cropping proceeds either way.
		MemoryInfo mi = Utils.getMemoryInfo(activity);
		if(mi.lowMemory) {
			Log.d("Memory", "low memory to process the image");
		}
		notifyCroppingStart(this.activity);
	}

}
