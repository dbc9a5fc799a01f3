/*
 * Draws a coloured pin bitmap with its tip at the annotation's geographic location. Each draw
 * projects the location to the screen and skips pins outside a padded view area. A selected pin
 * gets a highlight bitmap or its label first, then the pin is drawn and registered with the
 * MapView as visible. One static bounds rectangle is reused for every bitmap of every pin.
 */
package com.siemens.imc.map.annotation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;

import com.siemens.imc.map.MapResources;
import com.siemens.imc.map.map.MapTileView;
import com.siemens.imc.map.map.MapView;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.map.route.graph.CampusGraph;
import com.siemens.imc.map.route.graph.Connector;

public class PinAnnotation extends MapAnnotation {
	private PinColor color = PinColor.RED;
	/**
	 * Static and reused: each draw overwrites all four edges before drawing, so no values carry
	 * over from the previous pin.
	 */
	private static RectF bounds = new RectF(0, 0, 0, 0);
	
	public PinAnnotation(GeoPoint newLocation)
	{
		location = newLocation;
		// Writes the static fields of MapAnnotation, so creating any pin resets the offsets and
		// label settings for all annotations.
		offsetX = -32;
		offsetY = -64;
		labelOffsetX = 0;
		labelOffsetY = -48;
		labelSize = 24;
	}
	
	@Override
	public void draw(MapTileView mapTileView)
	{
		MapView mapView = mapTileView.getMapView();
		// make sure we have got a location
        if (this.location != null) {
        	// Recomputed on every draw. drawLabel reads this field, so it has to be set before the
        	// label is drawn.
        	position = mapTileView.getCoordTransformation().toScreen(
                    location);
        	
        	float scalefactor = (mapTileView.getOverallZoomFactor()
        			/ mapView.getOriginalDensityZoomFactor() * 2.0f);
        	// is the annotation standing inside the visible area of the map?
        	if ((position.getX() > -16 / scalefactor)
        			&& (position.getX() < mapTileView.getViewWidth()
        					+ 16 / scalefactor)
        					&& (position.getY() > 0)
        					&& (position.getY() < mapTileView.getViewHeight()
        							+ 64 / scalefactor)) {
        		int pinDrawable = MapResources.DrawableResources.pin_red;  // default is the red pin
        		
        		// A selected pin with no text gets the selection highlight drawn behind it. A
        		// selected pin with text gets its label box instead.
        		if(mapView.getSelectedAnnotation() == this)
        		{
        			if(text == null)
        			{
        			// With offsetX −32, offsetY −64 and scale 2, the highlight spans x − 16 to x +
        			// 16 and y − 40 to y − 8.
        			bounds.left = position.getX() + offsetX / scalefactor;
        			bounds.top = position.getY() + (offsetY - 16)
        					/ scalefactor;
        			bounds.right = position.getX()
        					+ (offsetX + 64) / scalefactor;
        			bounds.bottom = position.getY()
        					- 16 / scalefactor;
        			Bitmap bitmapSelected = BitmapFactory.decodeResource(
        					mapTileView.getResources(),
        					MapResources.DrawableResources.pin_selected);
        			mapTileView.getMapCanvas().drawBitmap(
        					bitmapSelected, null, bounds,
        					mapView.getSemiTransparentPaint());
        			}
        			else
        			{
        				drawLabel(mapTileView);
        			}
        		}
        		
        		if(color == PinColor.RED)
        		{
        			pinDrawable = MapResources.DrawableResources.pin_red;
        		}
        		else if(color == PinColor.BLUE)
        		{
        			pinDrawable = MapResources.DrawableResources.pin_blue;
        		}
        		else if(color == PinColor.GREEN)
        		{
        			pinDrawable = MapResources.DrawableResources.pin_green;
        		}
        		else if(color == PinColor.PURPLE)
        		{
        			pinDrawable = MapResources.DrawableResources.pin_purple;
        		}
        		
        		Paint paint = null;
        		// The pin is drawn semi-transparent only when indoor tiles are shown, the view is
        		// at an indoor zoom level, the altitude differs from the current floor, and the
        		// tag's exact class is Connector or CampusGraph. Because getClass() is compared
        		// directly, subclasses of those types do not match. In every other case a null
        		// paint draws the pin opaque.
        		if(!mapView.getShowIndoorTiles() || !mapTileView.isIndoorZoomLevel() || location.getAltitude() == mapTileView.getFloorLevel()
        				|| tag == null || !(tag.getClass() == Connector.class || tag.getClass() == CampusGraph.class))
        		{
        			paint = null;
        		}
        		else
        		{
        			paint = mapView.getSemiTransparentPaint();
        		}
        		
    			// The bitmap is decoded anew on each draw.
    			Bitmap bitmap = BitmapFactory.decodeResource(
    					mapTileView.getResources(), pinDrawable);
        		
        		// The bounds are 64 scaled units wide, centred on x by offsetX −32, and end at the
        		// anchor's y, so the pin's tip marks the location. At scale 2 they span x − 16 to
        		// x + 16 and y − 32 to y.
        		bounds.left = position.getX() + offsetX / scalefactor;
        		bounds.top = position.getY() + offsetY / scalefactor;
        		bounds.right = position.getX()
            			+ (offsetX + 64) / scalefactor;
        		bounds.bottom = position.getY();
        		mapTileView.getMapCanvas().drawBitmap(bitmap, null,
            			bounds, paint);
    			
    			// Registered only when the visibility test passes, so off-screen pins are never
    			// added.
    			mapView.addVisibleAnnotation(this);
    		}
        }
	}
	
	public enum PinColor {
        RED, BLUE, GREEN, PURPLE
    }
}
