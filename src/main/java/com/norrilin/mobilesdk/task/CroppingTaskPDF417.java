/*
 * Crops a card image that is passed through a temporary JPEG file. runCropping writes the bytes to
 * the file in the app-private directory and decodes the original from the bytes. loadAndCrop then
 * reads the file back, crops it with ZCard, scales it, grades it and deletes the file.
 * finishCropping may rotate the crop on one device model. In default mode it reports through the
 * base helpers. In listener mode it gives the crop and metadata to the BarcodeCroppingListener and
 * leaves the activity and preview flag alone.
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
import com.norrilin.mobilesdk.detect.PDF417.BarcodeCroppingListener;
import com.norrilin.mobilesdk.util.Utils;

import cvlib.imagemetrics.ImageMetrics;
import cvlib.zcard.ZCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CroppingTaskPDF417 extends CroppingTaskBase {

	private static final String TAG = CroppingTaskPDF417.class.getName();

	/**
	 * Chooses the reporting route and also skips the start notification in onPreExecute.
	 */
	private boolean isListenerMode = false;
	private BarcodeCroppingListener barcodeListener = null;

	/**
	 * This constructor always uses the default route through the base notify helpers.
	 */
	public CroppingTaskPDF417(Activity activity, byte[] imageBytes, int cropWidth) {
		this.activity = activity;
		isListenerMode = false;
		this.imageBytes = imageBytes;
		this.cropWidth = cropWidth;
		barcodeListener = null;
	}

	public CroppingTaskPDF417(BarcodeCroppingListener listener, Activity activity,
			boolean isListenerMode, byte[] imageBytes, int cropWidth) {
		this.imageBytes = imageBytes;
		this.activity = activity;
		this.isListenerMode = isListenerMode;
		this.cropWidth = cropWidth;
		barcodeListener = listener;
	}

	/**
	 * The parameter shadows the field of the same name.
	 */
	private void loadAndCrop(int cropWidth) {
		System.currentTimeMillis();
		// Requests a garbage collection before the large decode and pixel-array allocations.
		System.gc();
		
		File mPath;
	    File mfilePath;
	    FileInputStream mBufIn = null;

	    croppedBitmap = null;
	    ZCard m_zicard = null;
		try {
			m_zicard = new ZCard();
			m_zicard.init();

			// Retrieve the stored image from storage
			mPath = activity.getDir("NorrilinMobileSDK", Activity.MODE_PRIVATE);
			// The name must match savePhotoToFile and the delete in the finally block.
			mfilePath = new File(mPath, "NorrilinTempPhoto.jpg");
			try {
			    mBufIn = new FileInputStream(mfilePath);
			  } catch (FileNotFoundException e) {}
			
			// This local shadows the field, so the bitmap read from the file is never reported;
			// onOriginalCapture gets the one decoded in runCropping.
			Bitmap originalBitmap = BitmapFactory.decodeStream(mBufIn);
			int mWidth = originalBitmap.getWidth();
			int mHeight = originalBitmap.getHeight();
			int[] pixels = new int[mWidth * mHeight];

			originalBitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
			
			int isCardFound = m_zicard.loadImage(pixels, mWidth, mHeight);
			// When no card is found, croppedBitmap stays null and the grading below is skipped.
			if (isCardFound == 1) {
				int[] pxlsCrop = null;
				pxlsCrop = m_zicard.crop(cropWidth);

				int cropWdthRet = m_zicard.getCropWidth();
				int cropHgtRet = m_zicard.getCropHeight();

				if (pxlsCrop != null && cropWdthRet != 0 && cropHgtRet != 0) {
					croppedBitmap = Bitmap.createBitmap(cropWdthRet, cropHgtRet, Bitmap.Config.ARGB_8888);
					croppedBitmap.setPixels(pxlsCrop, 0, cropWdthRet, 0, 0, cropWdthRet,
							cropHgtRet);
				}

				// Same aspect-preserving scale as the manual task: an 800x500 crop with width 1000
				// becomes 1000x625.
				if (cropWidth != 0) { //resize the cropped image
					int targetW = cropWidth;
					int targetH = (int)((float) targetW / ((float) cropWdthRet / (float) cropHgtRet));
					croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, targetW, targetH, false);
				}
			}
			// Uses the same base thresholds, so a sharpness of 0.3 or more is sharp and a glare
			// grade below 0.88 is glare.
			if(croppedBitmap != null) {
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
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is reported as error 8; any other exception is only logged, and
            // the crop stays as it was.
            if(NorrilinAndroidMobileSDKController.getInstance().getErrorListener() != null) {
                NorrilinAndroidMobileSDKController.getInstance().getErrorListener().didFailWithError(8, e.getLocalizedMessage());
            }
        } catch (Exception e) {

			Utils.logMessage(TAG, e.getMessage());

		} finally {
			// Delete the temporarily stored image
			File fl = new File(activity.getDir("NorrilinMobileSDK", Activity.MODE_PRIVATE), "NorrilinTempPhoto.jpg");
			// The file is deleted on every caught path, so the next capture cannot read a stale
			// image.
			fl.delete();
			if (mBufIn != null) {
				try {
					mBufIn.close();
				} catch (IOException e1) {
				}

			}
		}
		if (m_zicard != null) {
			m_zicard.release();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		return runCropping(params);
	}

	protected Void runCropping(String... params) {
		Thread thread = Thread.currentThread();
		thread.setPriority(Thread.MAX_PRIORITY);

		// The file is written first; the original bitmap is then decoded from the in-memory bytes,
		// separately from the file.
		boolean status = savePhotoToFile(imageBytes);
		if (imageBytes != null) {
			originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		}
		imageBytes = null;
		
		// If saving fails, cropping is skipped and a null crop is still reported in
		// finishCropping.
		if (!status) {
			if (croppedBitmap != null) {
				croppedBitmap.recycle();
			}
			croppedBitmap = null;

		} else {
			loadAndCrop(cropWidth);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		finishCropping(result);
	}
	
	protected void finishCropping(Void result) {
		super.onPostExecute(result);

        if (croppedBitmap != null) {
            // documentType is never assigned in this class, so it keeps the int default 0 and the
            // passport exclusion does not apply.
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
            }
        }
        if(!isListenerMode){
            // In default mode the original is released unless auto capture is enabled, the same
            // rule as in the manual task.
            if (!NorrilinAndroidMobileSDKController.getInstance().isAutoCaptureEnabled()) {
                if (originalBitmap != null) {
                    originalBitmap.recycle();
                    originalBitmap = null;
                }
            }
            // Passing 0 as both requested and detected type means the type-mismatch check never
            // fails. Unlike the manual task, the crop is reported before the original.
            notifyCroppingFinish(activity, croppedBitmap, autoCapture, 0, 0, metadata);
            notifyOriginalCapture(activity, originalBitmap);
			originalBitmap = null;
        } else {
            // In listener mode the original bitmap is neither released nor reported, and the
            // preview flag is not changed.
            if (barcodeListener != null) {
				barcodeListener.onCroppingDone(croppedBitmap, metadata);
			}
        }
        if (croppedBitmap != null){
            croppedBitmap = null;
        }
	}

	/**
	 * Returns false only when an IOException occurs while opening or writing the file; the caller
	 * then skips cropping.
	 */
	protected boolean savePhotoToFile(byte[] photoBytes) {
		boolean success = true;

        System.currentTimeMillis();
        File pictureFile = activity.getDir("NorrilinMobileSDK", Activity.MODE_PRIVATE);


        File pictureFile1 = new File(pictureFile, "NorrilinTempPhoto.jpg");

        // Any file left from an earlier capture is removed before the new bytes are written.
        if (pictureFile1.exists()) {
            pictureFile1.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile1);
            fos.write(photoBytes);
            success = true;
        } catch (IOException e) {

            success = false;
            Utils.logMessage(TAG, "Exception while saving the photo ..");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    fos.flush();
                } catch (IOException e) {
                }
            }
        }
		return success;
	}

	@Override
	protected void onPreExecute() {
		// Low memory is only logged; cropping proceeds either way.
		MemoryInfo mi = Utils.getMemoryInfo(activity);
		if(mi.lowMemory) {
			Log.d("Memory", "low memory to process the image");
		}
		// Only default mode announces the start, matching finishCropping, which uses the base
		// helpers only in that mode.
		if (!isListenerMode) {
			notifyCroppingStart(this.activity);
		}
	}

}
