/*
 * Draws a translucent dark layer over everything outside a centred oval, plus multi-line
 * instruction text. When a non-empty frame has been passed to setFrame, it also draws a red
 * rectangle and a label. The positions, paints and strings for both texts are copied from the SDK
 * controller singleton once, in the constructor, so later changes there are not seen. The oval is
 * recomputed from the canvas size on every draw. Callers set the frame and then call
 * invalidateView to get a redraw.
 */
package com.android.zcardcapture;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;

/**
 * This view is overlaid on top of the camera preview. It dims everything outside an oval
 * cut-out and draws the instruction text, plus an optional frame with its label.
 *
 */
public final class FaceCaptureView extends View {

  private static final String TAG = FaceCaptureView.class.toString();

  private Rect frameRect;

  private Paint borderPaint;
  private Paint maskPaint;
  private Paint guidePaint;

  private Paint textPaint;
  private Paint faceLabelPaint;

  private String instructionText;
  private float textX;
  private float textY;

  private Paint clearPaint;

  private Path maskPath = new Path();

  private float faceLabelX;
  private float faceLabelY;
  private String faceLabelText;

  // This constructor is used when the class is built from an XML resource.
  public FaceCaptureView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  /**
   * Masks the size class out of screenLayout. Both large and extra-large screens pass, and onDraw
   * then makes the oval less tall.
   */
  public static boolean isLargeScreen(Context c) {
    return (c.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  private void initPaints(){
    maskPaint = new Paint();
    maskPaint.setColor(Color.TRANSPARENT);
    maskPaint.setStrokeWidth(1000);

    clearPaint = new Paint();
    clearPaint.setColor(Color.TRANSPARENT);
    clearPaint.setStrokeWidth(1000);

    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setColor(Color.RED);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(30);

    guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    guidePaint.setColor(Color.TRANSPARENT);
    guidePaint.setStyle(Paint.Style.STROKE);
    guidePaint.setStrokeWidth(30);

    // These values are read only here. A null paint or string makes onDraw skip the matching text.
    NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance();

    textX = controller.getBarcodeX();
    textY = controller.getBarcodeY();
    textPaint = controller.getBarcodePaint();
    instructionText = controller.getBarcodeLabel();

    faceLabelX = controller.getAnalyzingX();
    faceLabelY = controller.getAnalyzingY();
    faceLabelPaint = controller.getAnalyzingPaint();
    faceLabelText = controller.getAnalyzingText();
  }

  /**
   * Requests a redraw. Any exception from invalidate is dropped, so callers need no handling.
   */
  public void invalidateView(){
    try {
      invalidate();
    }
    catch(Exception ex){

    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    try {

      // The rectangle is drawn before the clip is set. The dim fill drawn later still covers the
      // parts of it that lie outside the oval.
      if(frameRect!=null && !frameRect.isEmpty()) {
        canvas.drawRect(frameRect, borderPaint);
      }

      int width = canvas.getWidth();
      int height = canvas.getHeight();

      // The oval is 90% of the shorter side wide and 1.5 times that tall, or 1.2 times on large
      // screens. For a 1080x1920 canvas, the width is 972 and the height is 1458, so the oval
      // spans x 54..1026 and y 231..1689. On a large screen the height becomes 1166.4.
      float portraitSize = (float)(Math.min(width, height)*0.9);
      float pixelSize = (float)(portraitSize*1.5);

      if(isLargeScreen(getContext())){
        pixelSize = (float)(portraitSize*1.2);
      }

      float left = (width - portraitSize)/2;
      float top = (height-pixelSize)/2;


      final RectF rectf = new RectF(left,top,left+portraitSize, top + pixelSize);

      maskPath.reset();
      maskPath.addOval(rectf, Path.Direction.CW);
      // The inverse fill type turns the path into everything outside the oval, so drawColor dims
      // only the surroundings. The clip is never restored, so any later text is also cut away
      // inside the oval.
      maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

      canvas.drawOval(rectf, maskPaint);

      canvas.clipPath(maskPath);
      canvas.drawColor(Color.parseColor("#A6000000"));


      //Draw instructions
      if(instructionText!=null && textPaint!=null) {
        // Blank or whitespace-only lines are skipped without moving y. Each drawn line moves y
        // down by its own measured text height plus 5 px, so the spacing depends on the glyphs in
        // each line.
        final String lines[] = instructionText.split("\\n");
        float y = textY;
        for (int i = 0; i < lines.length; i++) {
          if (lines[i] != null && !lines[i].trim().equals("")) {
            canvas.drawText(lines[i], textX, y, textPaint);
            Rect bounds = new Rect();
            textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
            y = y + bounds.height() + 5;
          }
        }
      }

      //Draw the label that belongs to the frame
      if(frameRect!=null && !frameRect.isEmpty()
              && faceLabelText!=null && faceLabelPaint!=null) {
        // The label depends on the same frame check as the rectangle, so it shows only while a
        // non-empty frame is set.
        canvas.drawText(faceLabelText, faceLabelX, faceLabelY, faceLabelPaint);
      }

    }
    catch(Exception ex){

    }
  }

  /**
   * Stores the reference as given and does not redraw. Null or an empty rectangle hides both the
   * red rectangle and its label.
   */
  public void setFrame(Rect frame){
    frameRect = frame;
  }

}
