/*
 * Builds a full-screen, portrait-locked camera capture screen and keeps its prompt overlays turned
 * to match how the device is held. initActivity reads the intent extras, then builds a black root
 * RelativeLayout holding optional corner brackets, two prompt overlays, the manual camera preview
 * at index 0, and an optional watermark and flash toggle. While the activity is resumed, an
 * orientation listener sorts sensor angles into four quadrant codes and rotates both prompts on
 * each change; onPause disables it. The camera is released in onStop and onDetachedFromWindow
 * through AppContext, and in onDestroy through the preview's own camera. Pressing back marks the
 * second task as canceled and tells the cropping listener.
 */
package com.norrilin.mobilesdk.detect;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.BackgroundStateListener;
import com.norrilin.mobilesdk.TaskState;
import com.norrilin.mobilesdk.util.Utils;
import com.norrilin.mobilesdk.util.WatermarkTextView;
import com.android.zcardcapture.ViewBracketsView;

import java.util.Map;

public abstract class CameraCardDetectActivityBase extends Activity implements CameraCardDetectBase, PictureTakenListener  {

	private static final String logTag = CameraCardDetectActivityBase.class.getName();

	// Main layout
	private RelativeLayout rootLayout;

	/**
	 * Prompt overlays built by initPreview; either stays null when no SDK controller instance
	 * exists, and rotateView and setOverlayVisibility allow for that.
	 */
	private View alignAndTapView;
	private View holdSteadyView;

	/**
	 * Set from the "FLASHLIGHT" extra, false by default; only when true is the flash button added.
	 */
	private boolean showFlashlight;

	private Drawable flashOnDrawable;
	private Drawable flashOffDrawable;

	private ImageButton flashButton;

	/**
	 * Flipped on every flash button click; it starts false, which matches the off drawable the
	 * button first shows.
	 */
	private boolean flashOn;

	private boolean showStatusBar;

	private boolean showActionBar;

	/**
	 * A new listener is created on every onResume and disabled in onPause.
	 */
	private OrientationEventListener oeListener;

	public enum Mode {
		MANUAL,
		AUTOMATIC
	}

	/**
	 * Set by initActivity; until then Mode.MANUAL.equals(mode) is false, so any layout choice made
	 * earlier would take the non-manual branch.
	 */
	private Mode mode = null;

	// Views
	private CameraPreviewBase cameraPreview = null;

	// Parameters
	private boolean tablet = false;
	/**
	 * Read from the "cardType" extra and left at -1 when there are no extras; 0 selects the 0.637
	 * bracket ratio, and subclasses pass it on to cropping.
	 */
	protected int cardType = -1;
	/**
	 * Read from the "isBackSide" extra; the manual subclass passes its negation to the cropping
	 * task.
	 */
	protected boolean backSide = false;

	// Show watermark text
	private boolean showWatermark = false;

	// Parameters
	private boolean canShowBrackets = false;

	/**
	 * Init preview widget.
	 *
	 * @param width
	 *            Preview width.
	 * @param height
	 *            Preview height.
	 */
	private void initPreview(int width, int height) {
		// Stays null when brackets are skipped, and that null is handed to the preview.
		ViewBracketsView cornerbracketsview = null;
		final RelativeLayout.LayoutParams params = //
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, //
						LayoutParams.MATCH_PARENT);

		// Corner brackets are shown on phones, and on tablets only when allowed.
		if ((tablet && canShowBrackets) || !tablet) {
			// cardType 0 passes 0.637 to the brackets view and any other value passes 0.677.
			cornerbracketsview = new ViewBracketsView(this, null, cardType == 0 ? 0.637F : 0.677F);
			cornerbracketsview.setLayoutParams(params);
			rootLayout.addView(cornerbracketsview, params);
		}

		// Any value other than 2 makes createAlignAndTapView rotate its default text by 90
		// degrees, so 0 gives rotated text.
		int alignAndTapLayoutId = 0;

		this.alignAndTapView = //
				createAlignAndTapView(this, //
						this.rootLayout, //
						alignAndTapLayoutId);

		this.holdSteadyView = //
				createHoldSteadyView(this, //
						this.rootLayout);

		// Create manual camera preview widget.
		this.cameraPreview = new CameraPreviewManual( //
				this, //
				0, //
				cornerbracketsview, //
				CameraPreviewBase.LayoutMode.FitToParent, //
				this.getIntent(), width, height, this);
	}

	/**
	 * Rotate overlay.
	 *
	 * @param fromDegrees
	 * @param toDegrees
	 */
	private void rotateView(View viewId, int fromDegrees, int toDegrees) {
		// Null is allowed because both create methods return null when the controller is missing.
		if (viewId != null) {
			// The start angle is set explicitly, so each change animates from a fixed angle rather
			// than from wherever a previous animation stopped.
			viewId.setRotation(fromDegrees);
			viewId.animate().rotation(toDegrees).start();
		}
	}

	/**
	 * Creates align and tap view.
	 *
	 * @param activity
	 *            Activity of which context to use.
	 *
	 * @param layout
	 *            Layout to add this view to.
	 *
	 * @param alignAndTapLayoutId
	 *            Orientation value; 2 keeps the default text unrotated and shows "ALIGN AND TAP".
	 *
	 * @return Inflated custom view if a descriptor is set, else a {@link TextView}; null if the SDK controller is missing.
	 */
	public static View createAlignAndTapView(final Activity activity, //
							  final RelativeLayout layout, //
							  final int alignAndTapLayoutId) {
		// With no controller there is nothing to configure the prompt, so no view is added and the
		// caller stores null.
		if (NorrilinAndroidMobileSDKController.getInstance() == null) {
			return null;
		}
		InitialDescriptor alignAndTapDescriptor = NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();

		Map<String, Object> initialValues = NorrilinAndroidMobileSDKController.getInstance().getInitialValues();

		final View alignAndTapView;

		// With no custom layout descriptor, a centred TextView is built in code instead.
		if(alignAndTapDescriptor == null) {
			final TextView textView = new TextView(activity);

			alignAndTapView = textView;

			final RelativeLayout.LayoutParams params = //
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, //
							LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			//setting default text or text coming from host app
			if (initialValues != null && !initialValues.isEmpty()){
				// The text comes from the "initialMessage" key and must be a String, or the cast
				// throws.
				textView.setText((String) initialValues.get("initialMessage"));
				textView.setTextSize(33);
				textView.setTextColor(Color.WHITE);
				textView.setPadding(60, 15, 60, 15);
				textView.setGravity(Gravity.CENTER);

				//setting textview rotated on landscape
				if(alignAndTapLayoutId != 2) {
					// Unlike the fallback branch below, host-supplied text uses id 2 only to
					// decide whether to rotate; the text itself is unchanged.
					textView.setRotation(90);
				}

				alignAndTapView.setLayoutParams(params);

				layout.addView(alignAndTapView, //
						params);

				// All four colour keys must be present and hold Integer values, because each cast
				// unboxes them.
				int red = (int)initialValues.get("backgroundColorRed");
				int green = (int)initialValues.get("backgroundColorGreen");
				int blue = (int)initialValues.get("backgroundColorBlue");
				int alpha = (int)initialValues.get("backgroundColorAlpha");

				new Color();

				// Color.argb takes alpha first, so host values such as alpha 128, red 0, green 0,
				// blue 0 give a half-transparent black background.
				alignAndTapView.setBackgroundColor(Color.argb(alpha, red, green, blue));
			}else{
				// With no host values, id 2 shows "ALIGN AND TAP" unrotated; any other id shows
				// "TAP TO FOCUS" rotated by 90 degrees.
				if(alignAndTapLayoutId == 2){

					textView.setText("ALIGN AND TAP");
					textView.setTextSize(33);
					textView.setTextColor(Color.WHITE);
					textView.setPadding(60, 15, 60, 15);
					textView.setGravity(Gravity.CENTER);

					alignAndTapView.setLayoutParams(params);

					layout.addView(alignAndTapView, //
							params);
				}else{
					textView.setText("TAP TO FOCUS");
					textView.setTextSize(33);
					textView.setTextColor(Color.WHITE);
					textView.setPadding(60, 15, 60, 15);
					textView.setGravity(Gravity.CENTER);
					textView.setRotation(90);

					alignAndTapView.setLayoutParams(params);

					layout.addView(alignAndTapView, //
							params);
				}
			}
		} else {
			// A custom descriptor must carry a layout resource index, since that index is what
			// gets inflated.
			if (alignAndTapDescriptor.getIndex() == null) {
				throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");
			}

			final RelativeLayout.LayoutParams params = //
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, //
							LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			// It is inflated with no parent, so its position comes only from the centred params
			// given to addView.
			alignAndTapView = activity.getLayoutInflater().inflate( //
					alignAndTapDescriptor.getIndex().intValue(), //
					null);

			layout.addView(alignAndTapView, //
					params);
		}

		return alignAndTapView;
	}

	/**
	 * Adds the controller's watermark text in white; nothing is added when there is no controller.
	 */
	private void addWatermarkText(){
		if (NorrilinAndroidMobileSDKController.getInstance() == null) {
			return;
		}

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Manual mode uses a plain TextView at the bottom right, and other modes use a
		// WatermarkTextView at the top right.
		if (Mode.MANUAL.equals(this.mode)) {
			TextView watermarkText = new TextView(this);
			watermarkText.setText(NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
			watermarkText.setTextColor(Color.WHITE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Margins are set as left, top, right, bottom from the watermark X, Y, size and alpha
			// getters in that order.
			params.setMargins(NorrilinAndroidMobileSDKController.getInstance().getWatermarkX(),
					NorrilinAndroidMobileSDKController.getInstance().getWatermarkY(),
					NorrilinAndroidMobileSDKController.getInstance().getWatermarkSize(),
					NorrilinAndroidMobileSDKController.getInstance().getWatermarkAlpha());
			watermarkText.setLayoutParams(params);
			this.rootLayout.addView(watermarkText);
		} else {
			TextView watermarkText = new WatermarkTextView(this);
			watermarkText.setText(NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
			watermarkText.setTextColor(Color.WHITE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Here the same four getters feed the margins in reverse order: alpha, size, Y, X.
			params.setMargins(NorrilinAndroidMobileSDKController.getInstance().getWatermarkAlpha(), NorrilinAndroidMobileSDKController.getInstance().getWatermarkSize(),
					NorrilinAndroidMobileSDKController.getInstance().getWatermarkY(), NorrilinAndroidMobileSDKController.getInstance().getWatermarkX());
			watermarkText.setLayoutParams(params);
			this.rootLayout.addView(watermarkText);
		}
	}

	/**
	 * Add flash button
	 */
	private void addFlashButton() {
		// Only if the device has a flash.
		if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			// Get drawable.
			this.flashOnDrawable = Utils.getBorderDrawable();
			// One drawable marks the lit state and the other the unlit state; the button starts
			// with the unlit one.
			this.flashOffDrawable = Utils.getLogoDrawable();

			this.flashButton = new ImageButton(this);
			this.flashButton.setImageDrawable(this.flashOffDrawable);


			// Flash icon.
			final RelativeLayout.LayoutParams params = //
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, //
							LayoutParams.WRAP_CONTENT);

			// Manual mode puts the button at the top right and other modes at the top left.
			if (Mode.MANUAL.equals(this.mode)) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}

			// Margins come, in left, top, right, bottom order, from four controller getters.
			params.setMargins(NorrilinAndroidMobileSDKController.getInstance().getFaceCropX(),
					NorrilinAndroidMobileSDKController.getInstance().getFaceMatchScore(),
					NorrilinAndroidMobileSDKController.getInstance().getFaceCropY(),
					NorrilinAndroidMobileSDKController.getInstance().getFaceCropWidth());

			this.flashButton.setLayoutParams(params);

			this.flashButton.bringToFront();

			// Clearing the background leaves only the drawable visible, without the default button
			// frame.
			this.flashButton.setBackground(null);
			this.rootLayout.addView(this.flashButton);

			this.flashButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag flips before the camera is touched; if setting parameters throws,
					// the error is only logged and the icon keeps its previous drawable.
					flashOn = !flashOn;

					if (flashOn) {
						try {
							Camera.Parameters parameters = cameraPreview.camera.getParameters();

							// Torch mode keeps the LED lit the whole time the preview runs, not
							// just during a shot.
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

							cameraPreview.camera.setParameters(parameters);

							// The preview is restarted after the parameters change, and the icon
							// is updated only once this succeeds.
							cameraPreview.camera.startPreview();

							flashButton.setImageDrawable(flashOnDrawable);
						} catch (Exception e) {
							Utils.logMessage(logTag, e.getLocalizedMessage());
						}
					} else {
						try {
							Camera.Parameters parameters = cameraPreview.camera.getParameters();

							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

							cameraPreview.camera.setParameters(parameters);

							cameraPreview.camera.startPreview();

							flashButton.setImageDrawable(flashOffDrawable);
						} catch (Exception e) {
							Utils.logMessage(logTag, e.getLocalizedMessage());
						}
					}
				}
			});
		}
	}

	/**
	 * Creates hold steady view.
	 *
	 * @param activity
	 *            Activity of which context to use.
	 *
	 * @param layout
	 *            Layout to add this view to.
	 *
	 * @return Inflated custom view if a descriptor is set, else a {@link TextView}; null if the SDK controller is missing.
	 */
	public View createHoldSteadyView(final Activity activity, //
							  final RelativeLayout layout) {
		// Without a controller no view is made and the caller stores null.
		if (NorrilinAndroidMobileSDKController.getInstance() == null) {
			return null;
		}
		InitialDescriptor finalDescriptor = NorrilinAndroidMobileSDKController.getInstance().getFinalDescriptor();

		Map<String, Object> finalValues = NorrilinAndroidMobileSDKController.getInstance().getFinalValues();

		final View holdSteadyView;

		// With no descriptor, the prompt is a centred TextView built in code.
		if(finalDescriptor == null) {
			final TextView textView = new TextView(activity);

			holdSteadyView = textView;

			final RelativeLayout.LayoutParams params = //
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, //
							LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			//Setting default text or text coming from host app
			if (finalValues != null && !finalValues.isEmpty()){
				// The text comes from the "finalMessage" key and must be a String.
				textView.setText((String) finalValues.get("finalMessage"));
				textView.setTextSize(33);
				textView.setTextColor(Color.WHITE);
				textView.setPadding(60, 15, 60, 15);
				textView.setGravity(Gravity.CENTER);
				// This prompt is always rotated by 90 degrees, in both the host-text and default
				// branches.
				textView.setRotation(90);

				holdSteadyView.setLayoutParams(params);

				// It starts hidden and only appears once setOverlayVisibility is called with
				// VISIBLE.
				holdSteadyView.setVisibility(View.GONE);

				layout.addView(holdSteadyView, //
						params);

				// The four colour keys come from the final values map and must each be present as
				// Integer values.
				int red = (int)finalValues.get("backgroundColorRed");
				int green = (int)finalValues.get("backgroundColorGreen");
				int blue = (int)finalValues.get("backgroundColorBlue");
				int alpha = (int)finalValues.get("backgroundColorAlpha");

				new Color();

				holdSteadyView.setBackgroundColor(Color.argb(alpha, red, green, blue));
			}else{
				textView.setText("HOLD STEADY");
				textView.setTextSize(33);
				textView.setTextColor(Color.WHITE);
				textView.setPadding(60, 15, 60, 15);
				textView.setGravity(Gravity.CENTER);

				textView.setRotation(90);
				holdSteadyView.setLayoutParams(params);

				holdSteadyView.setVisibility(View.GONE);

				layout.addView(holdSteadyView, //
						params);
			}
		} else {
			if (finalDescriptor.getIndex() == null) {
				throw new IllegalArgumentException("'holdSteadyDescriptor.idLayout' can not be null.");
			}

			final RelativeLayout.LayoutParams params = //
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, //
							LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			holdSteadyView = activity.getLayoutInflater().inflate( //
					finalDescriptor.getIndex().intValue(), //
					null);

			// Inflated custom layouts also start hidden, just like the built-in text.
			holdSteadyView.setVisibility(View.GONE);

			layout.addView(holdSteadyView, //
					params);
		}

		return holdSteadyView;
	}

	@Override
	public void onBackPressed(){
		// super runs first and finishes the activity; after that the task is marked canceled and
		// the listener gets three null arguments.
		super.onBackPressed();

		AppContext.getInstance().setSecondTaskState(TaskState.CANCELED);

		if(NorrilinAndroidMobileSDKController.getInstance() != null &&
				NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null){
			NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture(null, null, null);
		}
	}

	@Override
	protected void onDestroy() {
		// Destroy.
		super.onDestroy();

		// This releases the preview's own camera, separately from the AppContext release done in
		// onStop and onDetachedFromWindow.
		if (this.cameraPreview != null) {
			if (this.cameraPreview.camera != null) {
				this.cameraPreview.camera.release();
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppContext.getInstance().releaseCamera();
	}

	@Override
	protected void onPause() {
		// Pause.
		super.onPause();

		// The background timer runs while the activity is paused and is stopped again in onResume.
		BackgroundStateListener.getInstance().startTimer();

		if (oeListener != null) {
			oeListener.disable();
		}
	}

	@Override
	protected void onResume() {
		// Resume.
		super.onResume();

		// Create and add orientation event listener to main activity.
		oeListener = new OrientationEventListener(this) {
			// Starts at 0, which no quadrant code uses, so the first valid reading always triggers
			// rotateOverlays.
			int lastOrientation;

			@Override
			public void onOrientationChanged(int orientation)
			{
				// Negative readings mean the sensor cannot tell the angle, for example when the
				// device lies flat, so they are ignored.
				if (orientation < 0) {
					return;
				}

				// Quadrants: up to 45 and above 315 -> 1, up to 135 -> 3, up to 225 -> 4, up to 315 -> 2.
				int currentOrientation = 1;

				// For example, 100 gives 3, 200 gives 4, 300 gives 2, and 350 matches no branch so
				// it stays 1.
				if (orientation <= 45) {
				} else if (orientation <= 135) {
					currentOrientation = 3;
				} else if (orientation <= 225) {
					currentOrientation = 4;
				} else if (orientation <= 315) {
					currentOrientation = 2;
				}

				// Overlays are rotated only when the quadrant changes, not on every sensor
				// reading.
				if (currentOrientation != this.lastOrientation) {
					rotateOverlays(this.lastOrientation, currentOrientation);

					this.lastOrientation = currentOrientation;
				}
			}
		};

		// On devices that cannot detect orientation the listener stays disabled, so the overlays
		// are never rotated.
		if (oeListener.canDetectOrientation()) {
			oeListener.enable();
		}

		BackgroundStateListener.getInstance().stopTimer();

		// If preview not active hide overlays in manual mode.
		if (!AppContext.getInstance().isPreviewActive()) {
			// In manual mode the prompts are hidden until the preview becomes active.
			if (Mode.MANUAL.equals(this.mode)) {
				this.setOverlayVisibility(View.GONE);
			}
		}
	}

	// Save state.
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		// Stop.
		super.onStop();

		AppContext.getInstance().releaseCamera();
	}

	/**
	 * Rotate overlays.
	 *
	 * @param previousOrientation
	 *            Last.
	 * @param currentOrientation
	 *            Current.
	 */
	protected void rotateOverlays(final int previousOrientation, final int currentOrientation) {
		// The rotation is posted to the UI thread because view properties and animations have to
		// be changed there.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Quadrant 3 animates from 0 to 270 degrees and quadrant 2 from 360 to 90;
				// quadrants 1 and 4 leave both views where they are.
				if (currentOrientation == 3) {
					// Rotate align and tap view and hold steady view.
					rotateView(alignAndTapView, 0, 270);
					rotateView(holdSteadyView, 0, 270);
				} else if (currentOrientation == 2) {
					rotateView(alignAndTapView, 360, 90);
					rotateView(holdSteadyView, 360, 90);
				}
			}
		});
	}

	protected void initActivity(final Bundle savedInstanceState, //
								final Mode mode) {
		// super.onCreate is called here, so a subclass's onCreate must call this method instead of
		// super.onCreate, or it will be called twice.
		super.onCreate(savedInstanceState);

		this.mode = mode;
		// The bar flags are read early because the window has to be set up before content is
		// added; the same keys are read again below with the same defaults.
		if (this.getIntent().getExtras() != null) {
			showStatusBar = this.getIntent().getExtras().getBoolean("showStatusBar", false);
			showActionBar = this.getIntent().getExtras().getBoolean("showActionBar", false);
		}

		// Fullscreen
		if (showStatusBar) {
			// A visible status bar still lays the content out beneath a hidden navigation bar, and
			// the action bar follows showActionBar.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			ActionBar actionBar = getActionBar(); // or getSupportActionBar();
			if(showActionBar)
				actionBar.show();
			else
				actionBar.hide();
		} else {
			// Window features must be requested before setContentView, which is why this block
			// runs ahead of the layout setup.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Preview size.
		int width = 0;
		// Both sizes stay 0 when there are no extras and are passed to the preview as they are.
		int height = 0;

		if (this.getIntent().getExtras() != null) {
			width = this.getIntent().getExtras().getInt("width");
			height = this.getIntent().getExtras().getInt("height");

			// Tablet flag is only read for manual capture.
			if (Mode.MANUAL.equals(mode)) {
				// Outside manual mode tablet stays false, so corner brackets are always shown
				// there.
				tablet = this.getIntent().getExtras().getBoolean("tablet");
			}

			cardType  = this.getIntent().getExtras().getInt("cardType");

			// Show watermark.
			showWatermark = this.getIntent().getExtras().getBoolean("showWatermark", true);

			// Defaults to false, so the flash button appears only when this extra asks for it.
			showFlashlight = this.getIntent().getExtras().getBoolean("FLASHLIGHT", false);

			backSide = this.getIntent().getExtras().getBoolean("isBackSide", false);

			showStatusBar = this.getIntent().getExtras().getBoolean("showStatusBar", false);

			showActionBar = this.getIntent().getExtras().getBoolean("showActionBar", false);

			// Show brackets.
			canShowBrackets = this.getIntent().getExtras().getBoolean("canShowBrackets", false);
		}

		// Create root layout i.e. frame for scan area and main activity content.
		this.rootLayout = new RelativeLayout(this);
		// The black background fills any area of the screen the preview does not cover.
		this.rootLayout.setBackgroundColor(this.getResources().getColor( //
				android.R.color.black));

		// Set portrait orientation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Init preview.
		this.initPreview(width, height);

		// Add root layout.
		this.setContentView(this.rootLayout);

		// Add camera frame, i.e. preview.
		this.rootLayout.addView(this.cameraPreview, //
				0, //
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, //
						LayoutParams.WRAP_CONTENT));

		// The preview was inserted at index 0, below the brackets and prompts; the watermark and
		// flash button are added after it and so draw on top.
		if (this.showWatermark) {
			this.addWatermarkText();
		}

		if (this.showFlashlight) {
			this.addFlashButton();
		}
	}

	/**
	 * Set visibility for custom overlays.
	 *
	 * @param visibility
	 *            Visibility.
	 */
	public void setOverlayVisibility(int visibility) {
		// VISIBLE hides the align prompt and any other value leaves it as it is, while the
		// hold-steady prompt takes the given visibility directly, so showing one prompt swaps it
		// for the other.
		if (this.alignAndTapView != null) {
			if (visibility == View.VISIBLE) {
				this.alignAndTapView.setVisibility(View.GONE);
			}
		}

		if (this.holdSteadyView != null) {
			this.holdSteadyView.setVisibility(visibility);
		}
	}
}
