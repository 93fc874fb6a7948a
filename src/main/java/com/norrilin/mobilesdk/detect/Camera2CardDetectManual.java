/*
 * Builds a portrait, manual-capture card screen on top of the Camera2 base activity, whose
 * mainLayout, captureRequestBuilder and captureSession it reuses. onCreate reads intent extras
 * that set the window style, card type, side, watermark, flash and brackets, then adds overlay
 * views to mainLayout. The two message overlays come from the controller singleton's descriptors
 * or value maps, or fall back to built-in text views. The flash button rewrites the base's
 * repeating capture request. When the base hands over a captured Image, processCapturedImage
 * notifies the cropping listener, copies the pixel bytes and crops them on a background AsyncTask.
 */
package com.norrilin.mobilesdk.detect;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.task.CroppingTaskManual;
import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.ViewBracketsView;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Camera2 classes exist only from API 21, so the annotation marks the whole class for that level.
 */
@TargetApi(21)
public class Camera2CardDetectManual extends Camera2CardDetectActivityBase 
{
    /**
     * Used as the log tag when toggling the flash fails.
     */
    private static final String TAG = Camera2CardDetectManual.class.getName();
    
/*-********************************-*/
/*-             Enums              -*/
/*-********************************-*/
    public enum Mode
    {
        MANUAL,
        AUTOMATIC
    }
    
/*-********************************-*/
/*-             Members            -*/
/*-********************************-*/
    private boolean tablet = false;
    /**
     * Read both before and inside super.onCreate; only the value read first decides the window
     * style.
     */
    private boolean showStatusBar = false;
    private boolean showActionBar = false;
    
    /**
     * Stays -1 only when the intent has no extras; getInt with no default gives 0 when extras
     * exist but the key is missing.
     */
    protected int cardType = -1;
    /**
     * Passed inverted to the cropping task, so the task gets true for the front side.
     */
    protected boolean backSide = false;
    
    /**
     * The field defaults to false, but the extras read defaults to true: with extras but no key
     * the watermark shows, and with no extras at all it does not.
     */
    private boolean showWatermark = false;
    private boolean flashlightEnabled;
    /**
     * Checked only on tablets; phones always get brackets.
     */
    private boolean canShowBrackets = false;

    /**
     * Starts false, which matches the off icon the button is first given.
     */
    private boolean flashOn;
    private ImageButton flashButton;
    private Drawable flashOnIcon;
    private Drawable flashOffIcon;
    
/*-********************************-*/
/*-           Life Cycle           -*/
/*-********************************-*/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is added, so these extras are read and
        // applied ahead of super.onCreate.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            showStatusBar = getIntent().getExtras().getBoolean("showStatusBar", false);
            showActionBar = getIntent().getExtras().getBoolean("showActionBar", false);
        }
        
        if(showStatusBar) {
            // Lets the layout extend under the navigation bar while the status bar stays; the
            // action bar is then shown or hidden per the second extra.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            ActionBar actionbar = getActionBar();
            if(showActionBar)
                actionbar.show();
            else
                actionbar.hide();
        }
        
        else {
            // Without the status bar the window goes full screen with no title, and any action bar
            // overlays the content.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        
        // Both stay 0 when there are no extras, since getInt also returns 0 for absent keys.
        int width = 0;
        int height = 0;
        if(getIntent().getExtras() != null)
        {
            width = getIntent().getExtras().getInt("width");
            height = getIntent().getExtras().getInt("height");
            tablet = getIntent().getExtras().getBoolean("tablet");
            cardType = getIntent().getExtras().getInt("cardType");
            showWatermark = getIntent().getExtras().getBoolean("showWatermark", true);
            flashlightEnabled = getIntent().getExtras().getBoolean("FLASHLIGHT", false);
            backSide = getIntent().getExtras().getBoolean("isBackSide", false);
            showStatusBar = getIntent().getExtras().getBoolean("showStatusBar", false);
            showActionBar = getIntent().getExtras().getBoolean("showActionBar", false);
            canShowBrackets = getIntent().getExtras().getBoolean("canShowBrackets", false);
        }
        
        // The screen is locked to portrait; the overlay text is rotated 90 degrees instead of the
        // activity turning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupViews(width, height);
        // The watermark and flash button are added after setupViews, so they sit above the
        // brackets and messages in z-order.
        if(showWatermark)
        	addMessageView();
        if(flashlightEnabled)
        	setupFlashButton();
    }

    @Override
	public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // When the shared AppContext reports no active preview, the overlay is hidden rather than
        // left over a blank surface.
        if(!AppContext.getInstance().isPreviewActive())
            setOverlayVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onDetectionStopped() {
    	super.onDetectionStopped();
    }
    
/*-********************************************-*/
/*-             Private Methods                -*/
/*-********************************************-*/

    private void setupViews(int width, int height)
    {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Equivalent to !tablet || canShowBrackets: brackets on every phone, and on tablets only
        // when the extra allows them.
        if((tablet && canShowBrackets) || !tablet) {
            // cardType 0 gets 0.637f and any other value gets 0.677f; for example, the default -1
            // takes the 0.677f branch.
            ViewBracketsView v = new ViewBracketsView(this, null, cardType == 0 ? 0.637f : 0.677f);
            v.setLayoutParams(params);
            mainLayout.addView(v, params);
        }
        // Always built with card type 0, so in the default branches its text is rotated 90
        // degrees.
        alignAndTapView = createAlignAndTapView(this, mainLayout, 0);
        holdSteadyView = createHoldSteadyView(this, mainLayout);
    }
    
    /**
     * Returns null when the controller singleton is absent; otherwise it adds a centred view to
     * rootLayout and returns it. The view is inflated from a descriptor when one exists, else it
     * is a TextView filled from the values map or from default text.
     */
    public static View createAlignAndTapView(Activity activity, RelativeLayout rootLayout, int cardType)
    {
        View alignAndTapView = null;
        
        if(NorrilinAndroidMobileSDKController.getInstance() == null) {
        	return null;
        }
        
        InitialDescriptor alignAndTapDescriptor = NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();
        Map<String, Object> alignAndTapValues = NorrilinAndroidMobileSDKController.getInstance().getInitialValues();
        
        if(alignAndTapDescriptor == null)
        {
            // Create a default view.
            alignAndTapView = new TextView(activity);
            LayoutParams alignAndTapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            alignAndTapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            // Set the message and text color here and add it to the view
            if(alignAndTapValues != null && !alignAndTapValues.isEmpty()){
                ((TextView) alignAndTapView).setText((String) alignAndTapValues.get("initialMessage"));
                ((TextView) alignAndTapView).setTextSize(33);
                ((TextView) alignAndTapView).setTextColor(Color.WHITE);
                ((TextView)alignAndTapView).setPadding(60, 15, 60, 15);
                ((TextView)alignAndTapView).setGravity(Gravity.CENTER);
                // Every card type except 2 gets the message turned 90 degrees to read along the
                // long edge of the portrait screen.
                if(cardType != 2)
                	((TextView)alignAndTapView).setRotation(90);
                alignAndTapView.setLayoutParams(alignAndTapParams);
                rootLayout.addView(alignAndTapView, alignAndTapParams);
                
                // Set the background color with desired opacity (alpha value) here
                int red = (int) alignAndTapValues.get("backgroundColorRed");
                int green = (int) alignAndTapValues.get("backgroundColorGreen");
                int blue = (int) alignAndTapValues.get("backgroundColorBlue");
                int alpha = (int) alignAndTapValues.get("backgroundColorAlpha");
                Color color = new Color();
                alignAndTapView.setBackgroundColor(Color.argb(alpha, red, green, blue));
            }
            else{
                // Card type 2 gets unrotated "ALIGN AND TAP"; every other type gets rotated "TAP
                // TO FOCUS".
                if(cardType == 2){
                    ((TextView) alignAndTapView).setText("ALIGN AND TAP");
                    ((TextView) alignAndTapView).setTextSize(33);
                    ((TextView) alignAndTapView).setTextColor(Color.WHITE);
                    ((TextView)alignAndTapView).setPadding(60, 15, 60, 15);
                    ((TextView)alignAndTapView).setGravity(Gravity.CENTER);
                    alignAndTapView.setLayoutParams(alignAndTapParams);
                    rootLayout.addView(alignAndTapView, alignAndTapParams);
                } else{
                    ((TextView) alignAndTapView).setText("TAP TO FOCUS");
                    ((TextView) alignAndTapView).setTextSize(33);
                    ((TextView) alignAndTapView).setTextColor(Color.WHITE);
                    ((TextView)alignAndTapView).setPadding(60, 15, 60, 15);
                    ((TextView)alignAndTapView).setGravity(Gravity.CENTER);
                    ((TextView)alignAndTapView).setRotation(90);
                    alignAndTapView.setLayoutParams(alignAndTapParams);
                    rootLayout.addView(alignAndTapView, alignAndTapParams);
                }
            }
        }
        else
        {
            // Verify the configuration
            if(alignAndTapDescriptor.getIndex() == null)
            {
                throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");
            }
            
            // Create a view from user's layout
            LayoutParams alignAndTapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            alignAndTapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Inflated without a parent, so the root's own layout attributes are dropped and the
            // centred params passed to addView take effect.
            alignAndTapView = activity.getLayoutInflater().inflate(alignAndTapDescriptor.getIndex(), null);
            rootLayout.addView(alignAndTapView, alignAndTapParams);
        }
        
        return alignAndTapView;
    }
    
    /**
     * Mirrors createAlignAndTapView, but uses the final descriptor and values with the
     * "finalMessage" key. It always rotates the text, and every variant it builds starts
     * INVISIBLE.
     */
    public View createHoldSteadyView(Activity activity, RelativeLayout rootLayout)
    {
        View holdSteadyView = null;
        
        if(NorrilinAndroidMobileSDKController.getInstance() == null) {
        	return null;
        }
        
        InitialDescriptor alignAndTapDescriptor = NorrilinAndroidMobileSDKController.getInstance().getFinalDescriptor();
        Map<String, Object> alignAndTapValues = NorrilinAndroidMobileSDKController.getInstance().getFinalValues();
        
        if(alignAndTapDescriptor == null)
        {
            // Create a default view.
            int red, green, blue, alpha;
            
            // Horizontal padding shared by both default variants; vertical padding is fixed at 15.
            int pad = 60;
            holdSteadyView = new TextView(activity);
            LayoutParams holdSteadyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            holdSteadyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            if(alignAndTapValues != null && !alignAndTapValues.isEmpty()){
                ((TextView) holdSteadyView).setText((String) alignAndTapValues.get("finalMessage"));
                ((TextView) holdSteadyView).setTextSize(33);
                ((TextView) holdSteadyView).setTextColor(Color.WHITE);
                ((TextView)holdSteadyView).setPadding(pad, 15, pad, 15);
                ((TextView)holdSteadyView).setGravity(Gravity.CENTER);
                ((TextView)holdSteadyView).setRotation(90);
                holdSteadyView.setLayoutParams(holdSteadyParams);
                // Added hidden, so it never shows until something else changes its visibility.
                holdSteadyView.setVisibility(View.INVISIBLE);
                rootLayout.addView(holdSteadyView, holdSteadyParams);
                
                red = (int) alignAndTapValues.get("backgroundColorRed");
                green = (int) alignAndTapValues.get("backgroundColorGreen");
                blue = (int) alignAndTapValues.get("backgroundColorBlue");
                alpha = (int) alignAndTapValues.get("backgroundColorAlpha");
                Color color = new Color();
                holdSteadyView.setBackgroundColor(Color.argb(alpha, red, green, blue));
            }
            else{
                ((TextView) holdSteadyView).setText("HOLD STEADY");
                ((TextView) holdSteadyView).setTextSize(33);
                ((TextView) holdSteadyView).setTextColor(Color.WHITE);
                ((TextView)holdSteadyView).setPadding(pad, 15, pad, 15);
                ((TextView)holdSteadyView).setGravity(Gravity.CENTER);
                ((TextView)holdSteadyView).setRotation(90);
                holdSteadyView.setLayoutParams(holdSteadyParams);
                holdSteadyView.setVisibility(View.INVISIBLE);
                rootLayout.addView(holdSteadyView, holdSteadyParams);
            }
        }
        else
        {
            // Verify the configuration
            if(alignAndTapDescriptor.getIndex() == null)
            {
                throw new IllegalArgumentException("'holdSteadyDescriptor.idLayout' can not be null.");
            }
            // Create a view from user's layout
            LayoutParams holdSteadyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            holdSteadyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holdSteadyView = activity.getLayoutInflater().inflate(alignAndTapDescriptor.getIndex(), null);
            holdSteadyView.setVisibility(View.INVISIBLE);
            rootLayout.addView(holdSteadyView, holdSteadyParams);
        }
        
        return holdSteadyView;
    }

    /**
     * Does nothing without the controller; otherwise it places white text (-1 is opaque white as
     * an ARGB int) at the bottom-right corner.
     */
    private void addMessageView(){
    	if(NorrilinAndroidMobileSDKController.getInstance() == null) {
        	return;
        }
    	
    	RelativeLayout.LayoutParams watermarkPosition = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	TextView textView = new TextView(this);
    	textView.setText(NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
        textView.setTextColor(-1);
    	watermarkPosition.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        watermarkPosition.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // setMargins takes left, top, right and bottom in that order, filled here from
        // getWatermarkX, getWatermarkY, getWatermarkSize and getWatermarkAlpha.
        watermarkPosition.setMargins(NorrilinAndroidMobileSDKController.getInstance().getWatermarkX(), NorrilinAndroidMobileSDKController.getInstance().getWatermarkY(), NorrilinAndroidMobileSDKController.getInstance().getWatermarkSize(), NorrilinAndroidMobileSDKController.getInstance().getWatermarkAlpha());
        textView.setLayoutParams(watermarkPosition);
        mainLayout.addView(textView);
    }

    private void setupFlashButton(){
    	// On devices without a flash no button is created and flashButton stays null.
    	if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
    		flashOnIcon = Utils.getBorderDrawable();
    		flashOffIcon = Utils.getLogoDrawable();
    		flashButton = new ImageButton(this);
    		flashButton.setImageDrawable(flashOffIcon);
    		RelativeLayout.LayoutParams flashPosition = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		flashPosition.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            flashPosition.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Margins are left, top, right and bottom, taken in order from the four controller
            // getters listed.
            flashPosition.setMargins(NorrilinAndroidMobileSDKController.getInstance().getFaceCropX(),
            		NorrilinAndroidMobileSDKController.getInstance().getFaceMatchScore(),
            		NorrilinAndroidMobileSDKController.getInstance().getFaceCropY(),
            		NorrilinAndroidMobileSDKController.getInstance().getFaceCropWidth());
    		flashButton.setLayoutParams(flashPosition);
    		flashButton.bringToFront();
    		flashButton.setBackground(null);
    		mainLayout.addView(flashButton);
            
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state flips first, and the branch then sends the request that matches
                    // the new value.
                    flashOn = !flashOn;
                    try{
                        if(flashOn){
                            // Torch mode keeps the LED lit while frames stream. Rebuilding from
                            // the shared builder keeps the base's other request settings, and
                            // re-issuing the repeating request applies the change to the live
                            // preview.
                            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, null);
                            flashButton.setImageDrawable(flashOnIcon);
                        }else{
                            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, null);
                            flashButton.setImageDrawable(flashOffIcon);
                        }
                    }catch(CameraAccessException e){
                        Utils.logMessage(TAG, e.getMessage());
                    }
                }
            });
    	}
    }
    
	@Override
	public void processCapturedImage(Image img) {
		// Without the controller the frame is dropped before the listener is called.
		if(NorrilinAndroidMobileSDKController.getInstance() == null) {
        	return;
        }
		
		if(NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) 
			NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardImageCaptured();

		// Only the first plane is read; the array is sized to the buffer's whole capacity, and get
		// fills it from the buffer's current position.
		int w = img.getWidth(), h = img.getHeight();	
		ByteBuffer buffer = img.getPlanes()[0].getBuffer();
		byte[] data = new byte[buffer.capacity()];
        buffer.get(data);
        
        // Both branches build the same task; the thread-pool executor lets crops run in parallel,
        // while plain execute may run them one after another.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	// Arguments are the controller's width, the image width and height, the card type,
        	// true for the front side, and 256.
        	CroppingTaskManual task = new CroppingTaskManual(this, data, NorrilinAndroidMobileSDKController.getInstance().getWidth(), w, h, this.cardType, !this.backSide, 256);
        	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	CroppingTaskManual task = new CroppingTaskManual(this, data, NorrilinAndroidMobileSDKController.getInstance().getWidth(), w, h, this.cardType, !this.backSide, 256);
        	task.execute();
        }   
	}
}
