/*
 * Base type for things drawn on the map at a geographic location. Subclasses override draw and
 * must set position, the screen point, before drawLabel runs. The static offsets and sizes are
 * shared by every annotation, so one subclass changing them changes them for all.
 */
package com.siemens.imc.map.annotation;

import android.graphics.Typeface;

import com.siemens.imc.map.util.DebugLog;
import com.siemens.imc.map.map.MapBaseActivity;
import com.siemens.imc.map.map.MapTileView;
import com.siemens.imc.map.map.MapView;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.map.projection.ScreenPoint;

public class MapAnnotation {
	Object tag = null;
	String text = null;

	public GeoPoint getLocation() {
		return location;
	}

	/**
	 * Defaults to longitude 0 and latitude 0 rather than null, so getLocation always returns a
	 * point unless a subclass assigns null.
	 */
	GeoPoint location = new GeoPoint(0.0D, 0.0D);

	ScreenPoint position;

	MapBaseActivity layer;

	/**
	 * These are static fields, so any assignment, such as the one in the PinAnnotation
	 * constructor, applies to every annotation.
	 */
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static int labelOffsetX = 0;
	public static int labelOffsetY = 0;
	public static float labelSize = 5.0f;
	public static int pinWidth = 64;
	public static int pinHeight = 64;

	public void setText(String value) {
		this.text = value;
	}

	public void setTag(Object aTag) {
		tag = aTag;
	}

	public Object getTag() {
		return tag;
	}

	public void draw(MapTileView mapTileView) {
		DebugLog.debug("MapAnnotation", "draw in MapAnnotation");
	}

	public ScreenPoint getPosition() {
		return position;
	}

	public MapBaseActivity getLayer() {
		return layer;
	}

	public void setLayer(MapBaseActivity layer) {
		this.layer = layer;
	}

	/**
	 * Draws text only when setText has been given a value. The font is loaded from assets on every
	 * call, and if it comes back null the paint keeps its current typeface.
	 */
	public void drawLabel(MapTileView mapTileView) {
		if (text != null) {

			MapView mapView = mapTileView.getMapView();
			Typeface tf = Typeface.createFromAsset(mapView.getContext().getAssets(), "fonts/SiemensSansBlack.ttf");
			if (tf != null) {
				mapView.getAnnotationPaint().setTypeface(tf);
			}

			// The parentheses group left to right, giving (zoom / density) * 2. Example: zoom 4
			// with density factor 1 gives 8, so the text size becomes 24 / 8 = 3.
			float scalefactor = (mapTileView.getOverallZoomFactor()
					/ mapView.getOriginalDensityZoomFactor() * 2.0f);
			mapView.getAnnotationPaint().setTextSize(24 / scalefactor);

			float w = mapView.getAnnotationPaint().measureText(text, 0, text.length());
			// The box is the text width plus 8 units of padding on each side, running from
			// pinHeight + 44 to pinHeight + 6 above the anchor. With pinHeight 64 and scale 2, the
			// top is at y − 54 and the bottom at y − 35.
			float left = position.getX() - w / 2 - 8 / scalefactor;
			float top = position.getY() - (pinHeight + 44) / scalefactor;
			float right = position.getX() + w / 2 + 8 / scalefactor;
			float bottom = position.getY() - (pinHeight + 6) / scalefactor;
			// Records the box on the MapView before drawing it.
			mapView.setAnnotationBox(new AnnotationBox(this, left, top, right,
					bottom));
			mapTileView.getMapCanvas().drawRect(left, top, right, bottom,
					mapView.getAnnotationBackgroundPaint());
			// The text baseline sits pinHeight + 16 scaled units above the anchor, inside the box.
			mapTileView.getMapCanvas().drawText(text, position.getX() - w / 2,
					position.getY() - (pinHeight + 16) / scalefactor,
					mapView.getAnnotationPaint());
		}
	}
}
