/*
 * Manual-capture activity built on the base screen: onCreate sets it up in MANUAL mode, and each
 * picture taken is handed to a background cropping task. onPause, onResume and onStop only
 * delegate to the base class.
 */
package com.norrilin.mobilesdk.detect;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.task.CroppingTaskManual;

public class CameraCardDetectManual extends CameraCardDetectActivityBase {

	/**
	 * Tells the cropping listener that a card image was captured, then starts cropping the frame
	 * with the controller's width, the preview size, the card type, a front flag and the rotation.
	 */
	@Override
	public void onPictureTaken(final byte[] data, final int previewWidth, final int previewHeight, final int rotation) {
		// The listener is notified before cropping begins, so it learns of the capture before any
		// crop result exists.
		if (NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
			NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardImageCaptured();
		}

		if (NorrilinAndroidMobileSDKController.getInstance() != null) {
			// From Honeycomb onward execute runs tasks one after another, so the thread-pool
			// executor is used to let this task run alongside others.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new CroppingTaskManual(this, data, NorrilinAndroidMobileSDKController.getInstance().getWidth(), previewWidth, previewHeight, this.cardType, !this.backSide, rotation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				new CroppingTaskManual(this, data, NorrilinAndroidMobileSDKController.getInstance().getWidth(), previewWidth, previewHeight, this.cardType, !this.backSide, rotation).execute(new String[0]);
			}
		}
	}

	/**
	 * super.onCreate is called inside initActivity, and the lint annotation suppresses the
	 * missing-super-call warning this triggers.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.initActivity(savedInstanceState, //
				Mode.MANUAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
