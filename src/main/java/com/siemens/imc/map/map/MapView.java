package com.siemens.imc.map.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.location.Location;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.siemens.imc.map.MapResources;
import com.siemens.imc.map.annotation.AnnotationBox;
import com.siemens.imc.map.annotation.MapAnnotation;
import com.siemens.imc.map.navigation.NavigationData;
import com.siemens.imc.map.route.graph.Edge;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.map.projection.MapCenter;
import com.siemens.imc.map.projection.ScreenPoint;
import com.siemens.imc.map.util.DebugLog;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The main map view class that handles displaying the map and services the
 * overall map UI.
 *
 */
public class MapView extends View implements View.OnTouchListener {
    /**
     * Paints are built once in initPaints() and handed out through getters, so overlays share
     * these instances. A color or alpha change made through a getter or setter shows in every
     * overlay that uses the paint.
     */
    protected Paint scalePaintOutline;
	Paint wayDefaultPaintOutline;
	Paint grayscalePaint;
	Paint quarterTransparentPaint;
	Paint semiTransparentPaint;
	protected Paint buttonBackgroundPaint;
	Paint textPaint;
	Paint faintBlackStrokePaint;
	Paint blueFillPaint;
	Paint blueStrokePaint;
	Paint blueSemiFillPaint;
	Paint annotationPaint;
	Paint annotationBackgroundPaint;

	/**
	 * List order is paint order. onDraw draws from first to last, so later overlays appear on top.
	 * onTouch walks from last to first, so the top-most overlay gets the touch.
	 */
	ArrayList<MapOverlay> overlays;
	protected float overlayDensityZoomFactor = 1;

	
    Context context;
    MapViewController mapViewController;

    SharedPreferences preferences;
    
    AnnotationBox annotationBox = null;

    ArrayList<Edge> pathList = null;
    ArrayList<Edge> secondaryPathList = null;
    ArrayList<Edge> navigationPaths = null;
    Edge selectedPath = null;
    
	ArrayList<RectF> liftIconRects;
	ArrayList<Bitmap> liftIcons;

	TileManager tileManager;
    String scaleUnit;
 
    String zoomSize;
    
    MapAnnotation selectedAnnotation=null;
    LinkedList<MapAnnotation> annotations;
    LinkedList<MapAnnotation> visibleAnnotations;
    
    Bitmap currentLocationIcon;
    Bitmap blankTile;
  
    boolean autoPositioning = false;
    GeoPoint[] geoPoints;
    
	int mode = 0; // 0: map mode, 1: gigapixel mode (MapTileView.setMode)
	String defaultNavigationServerPath="http://navi-server.example/navidata";
	String navigationServerPath = null;
	String lastServerPath = null;

	boolean showLocation = false;
	boolean showScale = true;
	boolean showZoomControls = true;
	boolean showIndoorButton = false;
	boolean showIndoorTiles = false;
	boolean showFloorButtons = true;
	boolean tileLoadingEnabled = true;
	boolean showTileBorder = false;
	boolean showTileLabels = false;

	Location location = null;
    
	float initialDensitySetting = 0;
	float densitySetting = 0;
    float originalDensityZoomFactor = 1.0f;
    float density = 1.0f;
    int zoomStep = 0;
    
    /**
     * initialize() overrides the OSM bounds to 3..18. loadPreferences() then resets minZoomLevel
     * and maxZoomLevel to cover both the OSM and indoor ranges.
     */
    int initialZoomLevel = 15;
    int minZoomLevel = 2;
    int maxZoomLevel = 20;

	int minOSMZoomLevel = 2;
	int maxOSMZoomLevel = 19;
    int minIndoorZoomLevel = 18;
    int maxIndoorZoomLevel = 21;
    
    /**
     * onDraw paints nothing until start() has set this flag.
     */
    boolean started=false;
    
    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public MapView (Context context)
    {
    	super(context);
        initialize(context);
    }

    

    /**
     * Order matters here. preferences must be assigned before getLastKnownLocation(), which skips
     * reading when it is null, and before loadPreferences(). tileManager must exist before
     * loadPreferences(), which reads and writes its URL fields. overlays must exist before
     * loadPreferences() iterates it; at this point the list is still empty.
     */
    private void initialize(Context context)
    {
    	
    	DebugLog.debug("MapView", "MapView ----------------------- " + Environment.getExternalStorageDirectory().getPath());
    	this.context = context;
    	
    	// Points to the current preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        initialZoomLevel = 15;
        minOSMZoomLevel = 3;
        maxOSMZoomLevel = 18;

    	
    	this.setOnTouchListener(this);
        overlays = new ArrayList<MapOverlay>();
        
        tileManager = new TileManager();
        tileManager.maxZoom = maxOSMZoomLevel;
        tileManager.minZoom = minOSMZoomLevel;
        tileManager.tileSize = 256;
        
		// location is still null here, so the stored coordinates are read, or the built-in
		// defaults if none are stored.
		this.location = getLastKnownLocation();

		
		// Restore map state
        loadPreferences();	        
        geoPoints =  null;

        annotations = new LinkedList<MapAnnotation>();
        visibleAnnotations = new LinkedList<MapAnnotation>();
        liftIconRects = new ArrayList<RectF>();
        liftIcons = new ArrayList<Bitmap>();
        
        currentLocationIcon = BitmapFactory.decodeResource(getResources(), MapResources.DrawableResources.current_location);
        
		initPaints();
		
		
		// This is a 256x256 opaque gray bitmap, built once and reused.
		blankTile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		blankTile.eraseColor(0xFFCCCCCC);
    }	
    
    @Override
    protected void  onSizeChanged(int screenWidth, int screenHeight, int oldWidth, int oldHeight)
    {
    	super.onSizeChanged(screenWidth, screenHeight, oldWidth, oldHeight);
    	DebugLog.debug("MapView", "onSizeChanged; width=" + screenWidth + " height=" + screenHeight);
    	
    	// Check if an overlay has been added by the client.
    	if (this.overlays.size()==0) {
    		// No overlays have been created by client
    		// Create one for the full-screen with a name of 'Default'
    		DebugLog.debug("MapView", "Create a fullscreen MapTileView; width=" + screenWidth + " height=" + screenHeight);
    		// The width and height passed here are > 1, so they read as pixels. The setters below
    		// apply the runtime size directly, without waiting for a later resize.
    		MapTileView overlay = addTileView("Default", screenWidth, screenHeight, 0f, 0f);
    		overlay.setViewWidth(screenWidth);
    		overlay.setViewHeight(screenHeight);
    		overlay.setViewOriginX(0);
    		overlay.setViewOriginY(0);
    	} else {
	    	// The client has added one or more overlays, which may initial values of <= 1.0
	    	// For example, if initial width == 0.5, that means half the screen (width=screenWidth)
	    	// is to be used.
	    	for (MapOverlay currentOverlay : overlays) {
	    		if (currentOverlay.getInitialViewHeight() <= 1f) {
	    			currentOverlay.setViewHeight((int)(currentOverlay.getInitialViewHeight() * screenHeight));
	    		} else {
	    			currentOverlay.setViewHeight((int)currentOverlay.getInitialViewHeight());
	    		}
	    		if (currentOverlay.getInitialViewWidth() <= 1f) {
	    			currentOverlay.setViewWidth((int)(currentOverlay.getInitialViewWidth() * screenWidth));
	    		} else {
	    			currentOverlay.setViewWidth((int)currentOverlay.getInitialViewWidth());
	    		}
	    		if (currentOverlay.getInitialViewOriginX() <= 1f) {
	    			currentOverlay.setViewOriginX((int)(currentOverlay.getInitialViewOriginX() * screenWidth));
	    		} else {
	    			currentOverlay.setViewOriginX((int)currentOverlay.getInitialViewOriginX());
	    		}
	    		if (currentOverlay.getInitialViewOriginY() <= 1f) {
	    			currentOverlay.setViewOriginY((int)(currentOverlay.getInitialViewOriginY() * screenHeight));
	    		} else {
	    			currentOverlay.setViewOriginY((int)currentOverlay.getInitialViewOriginY());
	    		}
	        	DebugLog.debug("MapView", "Resizing view " + currentOverlay.getName() + ": w=" + currentOverlay.getViewWidth() 
	        			+ " h=" + currentOverlay.getViewHeight() 
	        			+ " originX=" + currentOverlay.getViewOriginX() 
	        			+ " originY=" + currentOverlay.getViewOriginY());
	    	}
    	}
	    	
    	// If a route is to be displayed, we need to adjust the view
    	// to contain the entire route.
    	
    	// Compute the bounding rectangle of the route, set the center to 
    	// be the middle of the rectangle and scale the lon/lat to the new center
    	if (geoPoints!=null) {
    		// An empty geoPoints array throws here. The box starts from the first point so that
    		// min and max are always real coordinates.
    		GeoPoint pt = geoPoints[0];
    		double maxLon = pt.getLongitude();
    		double minLon = maxLon;
    		double maxLat = pt.getLatitude();
    		double minLat = maxLat;
    		
    		// Find the corners of the rectangle to contain the entire route
    		for (GeoPoint p : geoPoints) {
    			if (p.getLongitude()<minLon) {
    				minLon = p.getLongitude();
    			} else {
    				if (p.getLongitude()>maxLon) {
    					maxLon = p.getLongitude();
    				}
    			}
				if (p.getLatitude()<minLat) {
    				minLat = p.getLatitude();
				} else {
	    			if (p.getLatitude()>maxLat) {
    					maxLat = p.getLatitude();
    				}
				}
    		}

    		// This is the midpoint of the route's bounding box, in lon/lat.
    		double newCenterLon = minLon + (maxLon - minLon)/2;
    		double newCenterLat = minLat + (maxLat - minLat)/2;
    		
    		// Loop through each overlay to adjust the center to the
    		// new center of the route and adjust the scale factor
    		for (MapOverlay currentOverlay : overlays) {
    			if (currentOverlay instanceof MapTileView) {
    				MapTileView currentTileView = (MapTileView)currentOverlay;
	        		DebugLog.debug("MapView", "onSizeChanged: routeInitialView=" + currentTileView.routeInitialView);

    				// 0 leaves the view unchanged, 2 fits the whole route into the view,
    				// any other value centers the view on the route's first point
    				if (currentTileView.routeInitialView != 0) {
	    				if (currentTileView.routeInitialView == 2) {
		    				// Transform this view center.  This should fit the route into the view
		    				currentTileView.setCenterLonLat(newCenterLon, newCenterLat);
		    				
		    				// Compute the width and height of the rectangle enclosing the route
		    				ScreenPoint newLeft = currentTileView.coordTransformation.toScreen(minLon, newCenterLat);
		    				ScreenPoint newRight = currentTileView.coordTransformation.toScreen(maxLon, newCenterLat);
		    				ScreenPoint newTop = currentTileView.coordTransformation.toScreen(newCenterLon,minLat);
		    				ScreenPoint newBottom = currentTileView.coordTransformation.toScreen(newCenterLon,maxLat);

		    				float rectWidth = Math.abs(newRight.getX() - newLeft.getX());
		    				float rectHeight = Math.abs(newBottom.getY() - newTop.getY());
		    				
		    				// How many added or subtracted zoom levels to fit the route in the view.
		    				// This isn't an exact science since the view width and height is in pixels
		    				// and the zoom is tile based.  However, because the tile size is relatively small
		    				// the rounding shouldn't have that large of an effect
		    				int xAdjCounter=rectWidth > 0 ? 0 : maxOSMZoomLevel;
		    				int yAdjCounter=rectHeight > 0 ? 0 : maxOSMZoomLevel;
		    				int adjCounter = 0;
		    				float adjWidth = rectWidth;
		    				float adjHeight = rectHeight;
		    				
		    				// Find the zoom level change that fits the route width
		    				int viewWidth = (int) (currentTileView.viewWidth / density);
		    				// Each step halves or doubles the width, like one zoom level out or
		    				// in, until the route fills 45%–90% of the view. Because 0.9 / 0.45 is
		    				// exactly 2, one power of two always lands in the band. For example, a
		    				// width of 1600 in a view of 1000 halves once, giving 0.8 and -1. A
		    				// width of 100 doubles three times to 0.8, giving +3. A width of zero
		    				// fits at any level and leaves the height to decide, likewise below.
		    				while (adjWidth > 0 && (adjWidth/viewWidth > 0.9 || adjWidth/viewWidth < 0.45)) {
		    					if (adjWidth/viewWidth > 0.9) {
		    						xAdjCounter--;
		    						adjWidth /= 2;
		    					} else {
		    						xAdjCounter++;
		    						adjWidth *= 2;
		    					}
		    				}
		    				
		    				// Find the zoom level change that fits the route height
		    				int viewHeight = (int)(currentTileView.viewHeight / density);
		    				while (adjHeight > 0 && (adjHeight/viewHeight>.9 || adjHeight/viewHeight < 0.45)) {
		    					if (adjHeight/viewHeight>.9) {
		    						yAdjCounter--;
		    						adjHeight /= 2;
		    					} else {
		    						yAdjCounter++;
		    						adjHeight *= 2;
		    					}
		    				}
		    				int currentZoomLevel = currentTileView.getZoomLevel();
		    				// The smaller adjustment wins so that the route fits in both
		    				// directions. Only the upper bound is applied here.
		    				int newZoomLevel = Math.min(xAdjCounter, yAdjCounter) + currentZoomLevel;
		    				if (newZoomLevel>maxOSMZoomLevel) {
		    					newZoomLevel = maxOSMZoomLevel;
		    				}
		    				// The delta is taken again after the clamp, so the center scaling
		    				// below matches the zoom change actually applied.
		    				adjCounter = newZoomLevel - currentTileView.getZoomLevel();
		    				currentTileView.setZoomLevel(newZoomLevel);
		    				// Adjust the center to accommodate the route
		    				double scaleFactor = Math.pow(2, adjCounter);
		    				MapCenter destCenter = currentTileView.getCenter();
		    				currentTileView.setCenter(new MapCenter(destCenter.getX()*scaleFactor, destCenter.getY()*scaleFactor));
		    			} else {
		    				// Center the view on the first point of the route
		    				currentTileView.setCenter(geoPoints[0]);
		    			}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Overlays are paused first, then the view state, including each tile view's zoom, center and
     * floor, is written to preferences.
     */
    public void pause() {
        // The current activity is being paused and/or killed, so save the
        // map state in order to restore it in the future
    	DebugLog.debug("MapView", "onPause in MapView");
    	
    	// Notify all overlays that the activity is being paused
    	for (MapOverlay currentOverlay : overlays) {
    		currentOverlay.pause();
    	}
    	
    	savePreferences();
    }
    
    /**
     * Preferences are reloaded after the overlays resume. This re-applies the tile server URL and,
     * for the online OSM source, clamps tile view zoom to maxOSMZoomLevel.
     */
    public void resume() {
    	// Just get the saved values of the displayed map
    	DebugLog.debug("MapView", "onResume in MapView");
    	// Notify all overlays that the activity is about to resume
    	for (MapOverlay currentOverlay : overlays) {
    		currentOverlay.resume();
    	}
       	
        loadPreferences();
    }
    
    public void stop() {
        // The current activity is being stopped, so signal all of the overlays
    	DebugLog.debug("MapView", "onStop in MapView");
    	// Notify all overlays that the activity is being stopped
    	for (MapOverlay currentOverlay : overlays) {
    		currentOverlay.stop();
    	}
    }
    
    /**
     * The state is saved before drawing is enabled.
     */
    public void start() {
    	DebugLog.debug("MapView", "MapView start");
    	savePreferences();
    	this.started=true;
    }
    
    /**
     * Initial sizes and origins follow the MapOverlay rules: a value <= 1 is a fraction of the
     * screen, larger values are pixels. They are resolved in onSizeChanged. The new view is
     * appended, so it is drawn on top and is hit-tested first.
     */
    public MapTileView addTileView(String name, float initialWidth, float initialHeight, float originX, float originY) {
    	MapTileView tileView = new MapTileView(context,this,name,initialWidth,initialHeight,originX,originY);
        
    	// Check for non-zero lon/lat for center.
    	// Otherwise, default to Munich
    	if (tileView.center.getX()==0. && tileView.center.getY()==0.) {
    		tileView.setCenter(tileView.coordTransformation.toWorldPixel(11.5755389, 48.1372131));
    	}
    	
    	overlays.add(tileView);
    	return tileView;
    }
    
    /**
     * This counts only overlays whose class is exactly MapTileView, so subclasses are skipped. i
     * <= 0 returns the first match. It returns null when there are too few matches.
     */
    public MapTileView getTileViewAt(int i) {
    	int j = 0;
    	for (MapOverlay currentOverlay : overlays) {
    		if (currentOverlay.getClass().equals(MapTileView.class)) {
    			if (j>=i)
    				return (MapTileView)currentOverlay;
    			j++;
    		}
    	}
    	return null;
    }
    
    public void setInitialZoomLevel(int level)
    {
    	this.initialZoomLevel = level;
    }
    
    public void setLocalTileRootDirectory(String path) {
    	tileManager.setCacheRoot(path);
    }
    
    /**
     * This is only the fallback that loadPreferences() uses when no URL is stored. It must be set
     * before loadPreferences() runs to have an effect.
     */
    public void setDefaultMapServerPath(String path) {
    	tileManager.tileUrlTemplate = path;
    }
    
    /**
     * The path is persisted so that the next loadPreferences(), which reads the URL from
     * preferences, keeps it.
     */
    public void setMapServerPath(String path) {
    	tileManager.setTileServerUrl(path);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString("pref_tile_server_url", path);
    	editor.commit();
    }
    
    public void setDefaultNavigationServerPath(String path) {
    	defaultNavigationServerPath=path;
    }
    
    /**
     * The path is persisted so that the next loadPreferences() keeps it. That method also turns
     * "", "null" and "none" into no server, and "default" into the default path.
     */
    public void setNavigationServerPath(String path) {
    	navigationServerPath = path;
    	NavigationData.getInstance().setServerUrl(navigationServerPath);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString("pref_navi_server_url", navigationServerPath);
    	editor.commit();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
     	// Nothing is drawn before start(). Overlays are drawn back to front in list order.
     	if(this.started) {
    		for (MapOverlay currentOverlay : overlays) {
        		currentOverlay.drawMap(canvas);
        	}
     	}
    }

    // loads preferences
	public void loadPreferences()
    {    	
    	// If MapView is open within an edit design session, the preferences
    	// will be null, so just return.
    	if (this.isInEditMode()) {
    		// In edit mode the state keeps its field defaults.
    		return;
    	}
    	
    	this.showLocation = preferences.getBoolean("pref_show_location", false);
        this.autoPositioning = preferences.getBoolean("pref_autopositioning", false);

    	this.showScale = preferences.getBoolean("pref_show_scale", false);

    	this.showZoomControls = preferences.getBoolean("pref_show_zoom", false);
    	this.showIndoorButton = preferences.getBoolean("pref_show_indoor_icon", false);
    	this.showIndoorTiles = preferences.getBoolean("pref_show_indoor", false);
    	this.showTileBorder = preferences.getBoolean("pref_show_tile_border", false);
    	this.showTileLabels = preferences.getBoolean("pref_show_tile_labels", false);

        scaleUnit = preferences.getString("pref_scale_unit", "metric");
        zoomSize = preferences.getString("pref_zoom_size", "normal");
        // This overwrites whatever URL was set earlier with the stored one. The current template
        // is the default when nothing is stored.
        tileManager.setTileServerUrl((preferences.getString("pref_tile_server_url", tileManager.tileUrlTemplate)));
        tileManager.cacheRoot = preferences.getString("pref_tile_server_url", tileManager.tileUrlTemplate);
        navigationServerPath = preferences.getString("pref_navi_server_url", defaultNavigationServerPath);
        
        // If we're using an OSM map with online tile serving, limit zoom level.
    	if (tileManager.getTileServerUrl()==null || tileManager.getTileServerUrl().equals("") || tileManager.getTileServerUrl().equalsIgnoreCase("OpenStreetMap")
        		|| tileManager.getTileServerUrl().equalsIgnoreCase("http://tile.openstreetmap.org")) {
        	tileManager.setTileServerUrl("http://otile1.mqcdn.com/tiles/1.0.0/osm/{z}/{x}/{y}.jpg");
            for (MapOverlay currentOverlay : overlays) {
            	if (currentOverlay.getClass().equals(MapTileView.class)) {
                	MapTileView mapView = (MapTileView)currentOverlay;
                	if (mapView.getZoomLevel()>maxOSMZoomLevel) {
                		mapView.setZoomLevel(maxOSMZoomLevel);
                	}
            	}
            }
            tileManager.offline=false;
    	} else {
    		tileManager.offline = true;
    	}
        
    	// Normalize the navigation server path: empty, "null" and "none" mean no server
    	if (navigationServerPath.equals("") || navigationServerPath.equals("null") || navigationServerPath.equals("none")) {
    		navigationServerPath = null;
    	} else {
    		// Be sure that default is replaced with defaultPath
    		navigationServerPath = navigationServerPath.equals("default")? defaultNavigationServerPath : navigationServerPath;
    	}
    	// null is passed when no navigation server is configured.
    	NavigationData.getInstance().setServerUrl(navigationServerPath);
    	
        // The combined range spans both sources. With the values from initialize(), OSM 3..18 and
        // indoor 18..21 give 3..21.
        this.maxZoomLevel = Math.max(maxOSMZoomLevel, maxIndoorZoomLevel);
        this.minZoomLevel = Math.min(minOSMZoomLevel, minIndoorZoomLevel);
    }
    
	/**
	 * Per-view keys carry the overlay name, so two tile views with the same name overwrite each
	 * other. Center and location are stored as float, so precision beyond float is lost on
	 * restore. The URL saved is the one in use, which may be the substituted online template.
	 */
	public void savePreferences() {
		SharedPreferences.Editor editor = preferences.edit();
		
		// Save current orientation
		editor.putInt("Orientation", this.getResources().getConfiguration().orientation);
		
		// For each tile view, save the pertinent information
		for (MapOverlay currentOverlay : overlays) {
			if (currentOverlay instanceof MapTileView) {
				MapTileView tileView = (MapTileView)currentOverlay;
				editor.putInt("ZoomLevel_"+tileView.getName(), tileView.getZoomLevel());
				editor.putFloat("CenterX_"+tileView.getName(), (float)tileView.getCenter().getX());
	    		editor.putFloat("CenterY_"+tileView.getName(), (float)tileView.getCenter().getY());
	    		editor.putInt("FloorLevel_" + tileView.getName(), tileView.getFloorLevel());
			}
		}
		if (location!=null) {
			editor.putFloat("lastLongitude", (float)location.getLongitude());
			editor.putFloat("lastLatitude", (float)location.getLatitude());
		}

		editor.putBoolean("pref_show_location", showLocation);
		editor.putBoolean("pref_autopositioning", autoPositioning);
		editor.putBoolean("pref_show_scale", showScale);
		editor.putBoolean("pref_show_zoom", showZoomControls);
		editor.putBoolean("pref_show_indoor_icon", showIndoorButton);
		editor.putBoolean("pref_show_indoor", showIndoorTiles);
		editor.putBoolean("pref_show_tile_border", showTileBorder);
		editor.putBoolean("pref_show_tile_labels", showTileLabels);
		
		editor.putString("pref_scale_unit", scaleUnit);
		editor.putString("pref_zoom_size", zoomSize);
		editor.putString("pref_tile_server_url", tileManager.getTileServerUrl());
		editor.putString("pref_navi_server_url", navigationServerPath);
		
		editor.commit();
	}

    // annotations
	public void addAnnotation( MapAnnotation p )
    {
        this.annotations.add( p );
    }
    
    public AnnotationBox getAnnotationBox() 
    {
    	return annotationBox;
    }
    
    public Paint getAnnotationPaint()
    {
        return annotationPaint;
    }

    public void addVisibleAnnotation( MapAnnotation p )
    {
        this.visibleAnnotations.add( p );
    }
    
    public Paint getAnnotationBackgroundPaint()
    {
        return annotationBackgroundPaint;
    }

    public Paint getButtonBackground()
    {
        return buttonBackgroundPaint;
    }
    
    /**
     * Stored coordinates are read only when no location is held and preferences exist. The
     * fallback coordinates are the same as the default center in addTileView().
     */
    public Location getLastKnownLocation() {
    	if(location==null && preferences != null) {
    		double longitude = preferences.getFloat("lastLongitude", (float)11.575539);
    		double latitude = preferences.getFloat("lastLatitude", (float)48.137215);
    		location = new Location("None");
    		location.setLongitude(longitude);
    		location.setLatitude(latitude);
    		DebugLog.debug("MapView", "Last known location: lon=" + (float)longitude + " lat=" + (float)latitude);
    	} else {
    		DebugLog.debug("MapView", "Last known location = null");
    	}
    	
    	return location;
    }
    
    public Location getLocation() {
    	return location;
    }
    
    public int getMaxIndoorZoomLevel()
    {
    	return maxIndoorZoomLevel;
    }
    
    public int getMaxOSMZoomLevel()
    {
    	return maxOSMZoomLevel;
    }

	public int getMaxZoomLevel()
	{
		return maxZoomLevel;
	}
	
    public int getMinIndoorZoomLevel()
    {
    	return minIndoorZoomLevel;
    }
    
    public int getMinOSMZoomLevel()
    {
    	return minOSMZoomLevel;
    }

	public int getMinZoomLevel()
	{
		return minZoomLevel;
	}

	public float getOriginalDensityZoomFactor() {
    	return this.originalDensityZoomFactor;
    }
	
    public float getOverlayDensityZoomFactor() {
    	return overlayDensityZoomFactor;
    }
    
	public Paint getQuarterTransparentPaint() {
		return quarterTransparentPaint;
	}

	public Paint getScalePaintOutline() {
		return scalePaintOutline;
	}

	public String getScaleUnitStyle() {
		return scaleUnit;
	}

	public MapAnnotation getSelectedAnnotation()
    {
    	return selectedAnnotation;
    }
	
	public Edge getSelectedPath() 
	{
		return selectedPath;
	}
	public Paint getSemiTransparentPaint() {
		return semiTransparentPaint;
	}
    
    public boolean getShowIndoorButton()
    {
    	return showIndoorButton;
    }
    
    public boolean getShowIndoorTiles()
    {
    	return showIndoorTiles;
    }
    
    public boolean getShowScale()
    {
    	return showScale;
    }
    
    public boolean getShowTileBorder()
    {
    	return this.showTileBorder;
    }
    
    public boolean getShowTileLabels()
    {
    	return this.showTileLabels;
    }
    
    public boolean getShowZoomControls()
    {
    	return this.showZoomControls;
    }
	
    public Paint getWayDefaultPaintOutline() {
    	return wayDefaultPaintOutline;
    }
    
    public void setAnnotationBox(AnnotationBox aBox) 
    {
    	this.annotationBox = aBox;
    }
    
    public void setButtonBackgroundColor(int color)
    {
    	buttonBackgroundPaint.setColor(color);
    }
    
    public void setButtonBackgroundAlpha(int alpha)
    {
    	buttonBackgroundPaint.setAlpha(alpha);
    }
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public void setMapViewController(MapViewController mapViewController)
	{
		this.mapViewController = mapViewController;
	}

    /**
     * Each zoom bound setter recomputes the combined range and immediately clamps every existing
     * tile view into it.
     */
    public void setMaxIndoorZoomLevel(int zoom)
    {
    	this.maxIndoorZoomLevel = zoom;
        this.maxZoomLevel = Math.max(maxOSMZoomLevel, maxIndoorZoomLevel);
        limitZoomLevel(maxZoomLevel);
    }
    
    public void setMaxOSMZoomLevel(int zoom)
    {
    	this.maxOSMZoomLevel = zoom;
        this.maxZoomLevel = Math.max(maxOSMZoomLevel, maxIndoorZoomLevel);
        limitZoomLevel(maxZoomLevel);
    }
    
	/**
	 * This sets the OSM, indoor and combined maxima to one value.
	 */
	public void setMaxZoomLevel(int zoom)
	{
        this.maxZoomLevel = this.maxOSMZoomLevel = this.maxIndoorZoomLevel = zoom;
        limitZoomLevel(maxZoomLevel);
	}
	
    public void setMinIndoorZoomLevel(int zoom)
    {
    	this.minIndoorZoomLevel = zoom;
        this.minZoomLevel = Math.min(minOSMZoomLevel, minIndoorZoomLevel);
        enforceMinZoom(minZoomLevel);
    }
    
    public void setMinOSMZoomLevel(int zoom)
    {
    	this.minOSMZoomLevel = zoom;
        this.minZoomLevel = Math.min(minOSMZoomLevel, minIndoorZoomLevel);
        enforceMinZoom(minZoomLevel);
    }
    
    /**
     * This sets the OSM, indoor and combined minima to one value.
     */
    public void setMinZoomLevel(int zoom)
    {
        this.minZoomLevel = this.minIndoorZoomLevel = this.minOSMZoomLevel = zoom;
        enforceMinZoom(minZoomLevel);
    }
 
	public void setScaleUnitStyle(String unit) {
		scaleUnit = unit;
	}

	public void setSelectedAnnotation(MapAnnotation annotation)
    {
    	this.selectedAnnotation = annotation;
    }
	
	public void setSelectedPath(Edge path)
	{
		this.selectedPath = path;
	}

    public void setShowIndoorButton(boolean showIndoorButton)
    {
    	this.showIndoorButton = showIndoorButton;
    }
    
    public void setShowScale(boolean showScale)
    {
    	this.showScale = showScale;
    }
    
    public void setShowTileBorder(boolean showTileBorder)
    {
    	this.showTileBorder = showTileBorder;
    }
    
    public void setShowTileLabels(boolean showTileLabels)
    {
    	this.showTileLabels = showTileLabels;
    }
    
    public void setShowZoomControls(boolean showZoomControls)
    {
    	this.showZoomControls = showZoomControls;
    }

    public void setUseGPSLocation(boolean canUseGPSLocation)
	{
        this.showLocation = canUseGPSLocation;
	}
	
	public void updateLocation(Location newLocation)
	{
		setLocation(newLocation);
		this.invalidate();
	}
	
	private void initPaints() {
		// Alpha is set after the color on each paint below. setColor() also sets alpha, and the
		// opaque Color constants would override an earlier setAlpha(). On the 0–255 scale, 64 is
		// about a quarter and 128 is about half.
		blueFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blueFillPaint.setStyle(Style.FILL);
		blueFillPaint.setColor(Color.BLUE);
		blueFillPaint.setAlpha(64);
		
		blueStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blueStrokePaint.setStyle(Style.STROKE);
		blueStrokePaint.setColor(Color.BLUE);
		blueStrokePaint.setAlpha(128);
		blueStrokePaint.setStrokeWidth(3);

		blueSemiFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blueSemiFillPaint.setStyle(Style.FILL);
		blueSemiFillPaint.setColor(Color.BLUE);
		blueSemiFillPaint.setAlpha(128);

		wayDefaultPaintOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
		wayDefaultPaintOutline.setStyle(Style.STROKE);
		wayDefaultPaintOutline.setColor(Color.RED);
		wayDefaultPaintOutline.setAlpha(192);
		wayDefaultPaintOutline.setStrokeCap(Cap.ROUND);
		wayDefaultPaintOutline.setStrokeWidth(5);
		wayDefaultPaintOutline.setStrokeJoin(Join.ROUND);

		scalePaintOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
		scalePaintOutline.setStyle(Style.STROKE);
		scalePaintOutline.setColor(Color.BLACK);
		scalePaintOutline.setAlpha(255);
		scalePaintOutline.setStrokeWidth(2);

		faintBlackStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		faintBlackStrokePaint.setStyle(Style.STROKE);
		faintBlackStrokePaint.setColor(Color.BLACK);
		faintBlackStrokePaint.setAlpha(63);
		faintBlackStrokePaint.setStrokeWidth(2);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(16);
		textPaint.setAlpha(255);
		textPaint.setStrokeWidth(2);
		
		buttonBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		buttonBackgroundPaint.setColor(Color.GRAY);
		buttonBackgroundPaint.setAlpha(128);
		buttonBackgroundPaint.setStyle(Style.FILL_AND_STROKE);
		buttonBackgroundPaint.setStrokeWidth(2);

		semiTransparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		semiTransparentPaint.setStyle(Style.FILL);
		semiTransparentPaint.setColor(Color.WHITE);
		semiTransparentPaint.setAlpha(128);

		quarterTransparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		quarterTransparentPaint.setStyle(Style.FILL);
		quarterTransparentPaint.setColor(Color.WHITE);
		quarterTransparentPaint.setAlpha(64);
		
		annotationPaint = new Paint();
        annotationPaint.setAntiAlias( true );
        annotationPaint.setColor( Color.WHITE );
        annotationPaint.setTextSize( 15 );
        
        annotationBackgroundPaint = new Paint();
        annotationBackgroundPaint.setColor( Color.BLACK );
        annotationBackgroundPaint.setAlpha( 75 );
        annotationBackgroundPaint.setStyle( Style.FILL_AND_STROKE );
        
        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[] { 0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0, 0, 0, 1, 0 });
        
        grayscalePaint = new Paint();
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(cm));
	}

    /**
     * All views that are instanceof MapTileView are clamped, including subclasses.
     */
    private void limitZoomLevel(int maxZoomLevel)
    {
        for ( MapOverlay view : overlays ) {
        	if (view instanceof MapTileView) {
		        MapTileView mapTileView = (MapTileView)view;
		        if ( mapTileView.getZoomLevel() > maxZoomLevel )
		        {
		            mapTileView.setZoomLevel( maxZoomLevel );
		        }
        	}
        }
    }
    
    private void enforceMinZoom(int minZoom)
    {
        for ( MapOverlay view : overlays ) {
        	if (view instanceof MapTileView) {
        		MapTileView mapTileView = (MapTileView)view;
		        if ( mapTileView.getZoomLevel() < minZoom )
		        {
		            mapTileView.setZoomLevel( minZoom );
		        }
        	}
        }
    }
    
    //setGeoPoints for route
    public void setGeoPoints(GeoPoint[] gpArray)
    {
    	this.geoPoints=gpArray;
    	invalidate();
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
    // The hit area is half-open: origin <= x < origin + width, and the same for y. Only the
    // top-most overlay that contains the point gets the event. The return value of handleTouch()
    // is ignored, and every touch is reported as consumed, even one outside all overlays.
    if (this.overlays.size()>0){
        // Iterate overlays in reverse order so that front-most gets the touch first
        for (int index=this.overlays.size()-1; index>=0; index--) {
        	MapOverlay currentOverlay = overlays.get(index);
        	// See if touch is within the bounds of this overlay
        	// If it is, then give that overlay the event.
        	if (event.getX()>=currentOverlay.getViewOriginX() && event.getX()<currentOverlay.getViewOriginX() + currentOverlay.getViewWidth() 
        			&& event.getY()>=currentOverlay.getViewOriginY() && event.getY()<currentOverlay.getViewOriginY() + currentOverlay.getViewHeight()) {
        		currentOverlay.handleTouch(view, event);
        		return true;
        	}
		}
        // All touches are claimed as handled.
		return true;
    }else{return true;}
	}
}
