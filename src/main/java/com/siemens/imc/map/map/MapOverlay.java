package com.siemens.imc.map.map;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Contract between MapView and its layers. MapView draws overlays in the order they were added and
 * sends each touch only to the top-most one whose bounds contain it. It forwards pause, resume and
 * stop to every overlay. The initial size and origin values are resolved once the screen size is
 * known. A value <= 1, including negative values, is multiplied by the screen size, so 0.25 of
 * 1080 gives 270 and 1.0 means the full screen. Larger values are pixels, truncated to int. The
 * runtime setters receive only the resolved pixel values and must leave the initial values
 * unchanged, because every later resize computes the size again from them. A tile view's name is
 * part of its saved preference keys.
 */
public interface MapOverlay {

	/**
	 * This method is called when this overlay wants to draw itself on a canvas.
	 * 
	 * @param canvas
	 *            the canvas to draw on. The drawing should only happen
	 *            inside the view bounds defined by the viewOriginX,
	 *            viewOriginY, viewWidth and viewHeight drawn at that position.
	 *            Any parts of the drawing outside these bounds will
	 *            interfere with other overlays.
	 */
	void drawMap(Canvas canvas);

	/**
	 * This method is called on the top-most MapOverlay whose bounds contain
	 * the touched position.
	 * 
	 * @param event
	 *            contains the touched position on view in pixels.
	 * 
	 */
	boolean handleTouch(View view, MotionEvent event);

	/**
	 * This method is called when the parent activity is paused.
	 * 
	 */
	void pause();

	/**
	 * This method is called when the parent activity is resumed.
	 * 
	 */
	void resume();

	/**
	 * This method is called when the map view is stopped.
	 * 
	 */
	void stop();

	/**
	 * The width of the overlay view as it was initially set on the layout. If >
	 * 1, this is the absolute view width in pixels. If <= 1, this is a
	 * percentage of the full screen width.
	 * 
	 * @return The initial width of the view.
	 */
	float getInitialViewWidth();

	/**
	 * The height of the overlay view as it was initially set on the layout. If > 1, this
	 * is the absolute view height in pixels.  If <= 1, this is a percentage of
	 * the full screen height.
	 * 
	 * @return The initial height of the view.
	 */
	float getInitialViewHeight();
	
	/**
	 * The X coordinate of the initial view as it was initially set on the
	 * layout. If > 1, this is the absolute view origin in pixels. If <= 1, this
	 * is a percentage of the full screen width.
	 * 
	 * @return The initial X coordinate of the view.
	 */
	float getInitialViewOriginX();

	/**
	 * The Y coordinate of the initial view as it was initially set on the
	 * layout. If > 1, this is the absolute view origin in pixels. If <= 1, this
	 * is a percentage of the full screen height.
	 * 
	 * @return The initial Y coordinate of the view.
	 */
	float getInitialViewOriginY();

	/**
	 * The width of the view in the window.
	 * 
	 * @return The width of the view in the window.
	 */
	int getViewWidth();

	/**
	 * The height of the view in the window.
	 * 
	 * @return The height of the view in the window.
	 */
	int getViewHeight();

	/**
	 * The X origin of the view in the window.
	 * 
	 * @return The X origin of the view in the window.
	 */
	int getViewOriginX();

	/**
	 * The Y origin of the view in the window.
	 * 
	 * @return The Y origin of the view in the window.
	 */
	int getViewOriginY();

	/**
	 * Sets the X origin of the view in the window in pixels.
	 * 
	 * @param originX
	 *            The X origin of the view in the window in pixels.
	 */
	void setViewOriginX(int originX);

	/**
	 * Sets the Y origin of the view in the window in pixels.
	 * 
	 * @param originY
	 *            The Y origin of the view in the window in pixels.
	 */
	void setViewOriginY(int originY);

	/**
	 * Sets the view width, but does not set the initial width since the initial
	 * width is now only set when defining the view in some GUI-friendly manner.
	 * Then, when the screen size is determined (in MapView.onSizeChanged) this
	 * method is called with the view sizes matching the initialViewSizes
	 * (0 <= width/height <= 1 mean a percentage of the the screen width/height.
	 * Other values are absolute pixels) This is where the runtime view width and
	 * height is set.
	 * 
	 * @param width
	 *            The absolute width of the view in the window, in pixels.
	 */
	void setViewWidth(int width);

	/**
	 * Sets the view height, but does not set the initial height since the
	 * initial height is now only set when defining the view in some GUI-friendly
	 * manner. Then, when the screen size is determined (in MapView.onSizeChanged)
	 * this method is called with the view sizes matching the initialViewSizes
	 * (0 <= width/height <= 1 mean a percentage of the the screen width/height.
	 * Other values are absolute pixels) This is where the runtime view width and
	 * height is set.
	 * 
	 * @param height
	 *            The absolute height of the view in the window, in pixels.
	 */
	void setViewHeight(int height);

	/**
	 * Get the name of this overlay.
	 * 
	 * @return The name of the overlay.
	 */
	String getName();
}
