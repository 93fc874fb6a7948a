/*
 * Dims the area around a frame rectangle supplied through setFrame, then decorates the frame. With
 * a bitmap, it draws the bitmap translucent and stretched into the frame. Without one, it draws a
 * rounded outline, the outline of the rectangle from setFrameMRZ, and white highlights for the
 * parts whose touched flags are set. Nothing is drawn until a frame is set. The MRZ rectangle must
 * be set before any draw without a bitmap. The setters only store values, so a redraw has to be
 * requested separately.
 */
package com.android.zcardcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the MRZ outline and the touched-edge highlights.
 *
 */
public final class ViewfinderView extends View {

  private Rect frameRect;

  private Rect mrzRect;

  /**
   * Mask alpha is 0x99 normally and the darker 0xB0 while a frame bitmap is present.
   */
  private int maskColor;

  private int maskColorWithBitmap;

  private int frameColor;

  private int cornerColor;

  private Bitmap frameBitmap;

  private Paint paint;

  private boolean touchedUp;

  private boolean touchedDown;

  private boolean touchedLeft;

  private boolean touchedRight;

  private boolean touchedMRZ;

  private static final int[] anim = new int[]{
          0, 64, 128, 192, 255, 192, 128, 64
  };

  private int animIndex;

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    maskColor = 0x99000000;
    maskColorWithBitmap = 0xB0000000;
    frameColor = 0xFFCCCCCC;
    cornerColor = 0xFFFFFFFF;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // nothing to draw until a frame has been set
    if (frameRect == null) {
      return;
    }
    int screenWidth = canvas.getWidth();
    int screenHeight = canvas.getHeight();

    // draw the dim mask
    paint.setColor(frameBitmap != null ? maskColorWithBitmap : maskColor);
    // The strips above and below span the full width, and the side strips run only between top and
    // bottom, so no area is painted twice.
    canvas.drawRect(0, 0, screenWidth, frameRect.top, paint);
    canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, paint);
    canvas.drawRect(frameRect.right, frameRect.top, screenWidth, frameRect.bottom, paint);
    canvas.drawRect(0, frameRect.bottom, screenWidth, screenHeight, paint);

    if (frameBitmap != null) {
      // draw the frame image
      paint.setAlpha(160);
      // A null source rectangle scales the whole bitmap into the frame. The alpha set just above
      // lasts only until the next draw's setColor, because each color carries its own alpha.
      canvas.drawBitmap(frameBitmap, null, frameRect, paint);
    } else {
      // draw the frame outline
      paint.setColor(frameColor);
      // The 10 px stroke is centred on the frame edge, and the corner radius is 10.
      paint.setStrokeWidth(10);
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawRoundRect(new RectF(new Rect(frameRect.left, frameRect.top, frameRect.right, frameRect.bottom)), 10, 10, paint);

      // draw the mrz outline
      canvas.drawRect(mrzRect, paint);

      // advance the pulse animation and draw the touched highlights
      animIndex = (animIndex + 1) % anim.length;
      // The white color is set before the style changes, so a touched MRZ is redrawn as a white
      // outline. Only the edge bars below are filled.
      paint.setColor(cornerColor);
      if (touchedMRZ) {
        canvas.drawRect(mrzRect, paint);
      }
      paint.setStyle(Paint.Style.FILL);
      // Each edge bar is 10 px thick, centred on its edge, and inset 10 px from both ends so bars
      // do not meet at the corners. With a left edge at 100, the bar covers x 95..105.
      if (touchedLeft) {
        canvas.drawRect(frameRect.left - 5, frameRect.top + 10, frameRect.left + 5, frameRect.bottom - 10, paint);
      }
      if (touchedUp) {
        canvas.drawRect(frameRect.left + 10, frameRect.top - 5, frameRect.right - 10, frameRect.top + 5, paint);
      }
      if (touchedRight) {
        canvas.drawRect(frameRect.right - 5, frameRect.top + 10, frameRect.right + 5, frameRect.bottom - 10, paint);
      }
      if (touchedDown) {
        canvas.drawRect(frameRect.left + 10, frameRect.bottom - 5, frameRect.right - 10, frameRect.bottom + 5, paint);
      }
    }
  }

  /**
   * A null frame makes onDraw return before drawing anything.
   */
  public void setFrame(Rect frame) {
    this.frameRect = frame;
  }

  public void setFrameMRZ(Rect frame) {
    this.mrzRect = frame;
  }

  public void setTouchedDown(boolean touchedDown) {
    this.touchedDown = touchedDown;
  }

  public void setTouchedLeft(boolean touchedLeft) {
    this.touchedLeft = touchedLeft;
  }

  public void setTouchedMRZ(boolean touchedMRZ) {
    this.touchedMRZ = touchedMRZ;
  }

  public void setTouchedRight(boolean touchedRight) {
    this.touchedRight = touchedRight;
  }

  public void setTouchedUp(boolean touchedUp) {
    this.touchedUp = touchedUp;
  }
}
