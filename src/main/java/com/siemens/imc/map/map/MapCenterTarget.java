/*
 * Draws a crosshair: a horizontal and a vertical line crossing at the center of the padded area,
 * with a filled dot and a stroked ring at that point. The constructor reads color, line width and
 * ring radius from XML attributes, then builds two paints from them. onSizeChanged works out and
 * caches every coordinate, so onDraw only reads those cached fields. The setters rebuild the
 * paints and ask for a redraw.
 */
package com.siemens.imc.map.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class MapCenterTarget extends View
{
  private Paint linePaint;
  private Paint ringPaint;
  private int   lineColor;
  private float lineWidth;
  private float ringRadius;
  private float dotRadius;
  private float hLineY;
  private float hLineStartX;
  private float hLineEndX;
  private float hLineEndY;
  private float vLineX;
  private float vLineStartY;
  private float vLineEndX;
  private float vLineEndY;
  private float centerX;
  private float centerY;

  public MapCenterTarget (Context context, AttributeSet attrs)
  {
    super (context, attrs);

    // Default style attribute and resource are both 0, so only XML and theme values apply. The
    // finally block recycles the array even if a read throws.
    final TypedArray a = context.getTheme ().obtainStyledAttributes (attrs,
        com.siemens.imc.map.R.styleable.MapCenterTarget, 0, 0);
    try {
      lineColor = a.getColor (com.siemens.imc.map.R.styleable.MapCenterTarget_lineColor, Color.BLACK);
      final DisplayMetrics metrics = getResources ().getDisplayMetrics ();
      // Defaults are 2dp line and 20dp ring, scaled by density; e.g. density 2.0 gives 4px and
      // 40px.
      lineWidth = a.getDimension (com.siemens.imc.map.R.styleable.MapCenterTarget_lineWidth, 2 * metrics.density);
      ringRadius = a.getDimension (com.siemens.imc.map.R.styleable.MapCenterTarget_circleRadius, 20 * metrics.density);
      // Set once here as twice the width, e.g. 4px width gives an 8px dot.
      dotRadius = lineWidth * 2;
    } finally {
      a.recycle ();
    }

    initPaints ();
  }

  /**
   * Paints copy the color and width when built, so this must run after those fields are set.
   * linePaint keeps Paint's default FILL style, which fills the center dot, while ringPaint
   * strokes only the outline.
   */
  private void initPaints ()
  {
    linePaint = new Paint (Paint.ANTI_ALIAS_FLAG);
    linePaint.setColor (lineColor);
    linePaint.setStrokeWidth (lineWidth);

    ringPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
    ringPaint.setColor (lineColor);
    ringPaint.setStrokeWidth (lineWidth);
    ringPaint.setStyle (Paint.Style.STROKE);
  }

  @Override
  protected void onSizeChanged (int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged (w, h, oldw, oldh);

    final float horizontalPadding = getPaddingLeft () + getPaddingRight ();
    final float verticalPadding = getPaddingTop () + getPaddingBottom ();
    final float availableWidth = w - horizontalPadding;
    final float availableHeight = h - verticalPadding;

    // Positions come from the size minus padding, shifted by the left and top padding; e.g.
    // w=200, h=100 without padding puts the center at (100, 50).
    hLineY = getPaddingTop () + availableHeight / 2.0f;
    hLineStartX = getPaddingLeft ();
    hLineEndX = w - getPaddingRight ();
    hLineEndY = hLineY;

    vLineX = getPaddingLeft () + availableWidth / 2.0f;
    vLineStartY = getPaddingTop ();
    vLineEndX = vLineX;
    vLineEndY = h - getPaddingBottom ();

    // Crossing point of the two lines, shared by both circles in onDraw.
    centerX = vLineX;
    centerY = hLineY;
  }

  @Override
  protected void onDraw (Canvas canvas)
  {
    super.onDraw (canvas);

    // Each line runs from one padded edge to the other. The copied end coordinates keep it
    // straight.
    canvas.drawLine (hLineStartX, hLineY, hLineEndX, hLineEndY, linePaint);
    canvas.drawLine (vLineX, vLineStartY, vLineEndX, vLineEndY, linePaint);

    canvas.drawCircle (centerX, centerY, dotRadius, linePaint);
    canvas.drawCircle (centerX, centerY, ringRadius, ringPaint);
  }

  public int getLineColor ()
  {
    return lineColor;
  }

  public void setLineColor (int lineColor)
  {
    this.lineColor = lineColor;
    // Rebuilt because the old paints still hold the previous color. invalidate schedules onDraw
    // with the new paints.
    initPaints ();
    invalidate ();
    requestLayout ();
  }

  public float getLineWidth ()
  {
    return lineWidth;
  }

  public void setLineWidth (float lineWidth)
  {
    this.lineWidth = lineWidth;
    initPaints ();
    invalidate ();
    requestLayout ();
  }
}
