/*
 * Renders one tiled map view into two offscreen bitmaps and turns touch input into panning, pinch
 * zoom, taps, long presses and floor changes. drawMap is the per-frame path: it sizes the bitmaps,
 * settles zoomFactor and center, lays out tiles through drawTileGrid (which first calls
 * drawZoomedTiles right after a level change), then draws routes, annotations, the location marker
 * and the overlay controls, and copies both bitmaps to the screen canvas. The touch handlers
 * change shared state such as center, zoomLevel, zoomFactor, pinchScale and floorLevel, then call
 * mapView.invalidate so the next drawMap uses it. Button hit rectangles are only filled in when
 * the buttons are drawn, so taps test the layout of the last drawn frame. Tiles come from the
 * TileManager and are released back to it when a frame no longer uses them.
 */
package com.siemens.imc.map.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.siemens.imc.map.MapResources;
import com.siemens.imc.map.annotation.AnnotationBox;
import com.siemens.imc.map.annotation.MapAnnotation;
import com.siemens.imc.map.navigation.RouteFinder;
import com.siemens.imc.map.route.graph.Edge;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.map.projection.MapCenter;
import com.siemens.imc.map.projection.MapProjection;
import com.siemens.imc.map.projection.ScreenPoint;
import com.siemens.imc.map.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements MapOverlay; the owning MapView reaches this view through those callbacks (pause,
 * resume, stop, drawMap, handleTouch and the view geometry getters and setters) and through the
 * public helpers below.
 */
public class MapTileView extends View implements MapOverlay {

	/**
	 * Recomputed in every drawTileGrid as zoomLevel >= mapView.minIndoorZoomLevel; it gates the
	 * indoor and floor buttons, their taps, route dimming and the floor filter for annotation
	 * hits.
	 */
	boolean indoorActive;
	/**
	 * On-screen edge length of one 256-unit tile, 256 times overallZoomFactor, written by drawMap.
	 */
	float tileScreenSize;
	/**
	 * Baseline start of the credits text in overlay units; handleButtonTap treats a tap right of
	 * creditsX and below creditsY minus 10 as a tap on the credits.
	 */
	float creditsX;
	float creditsY;
	/**
	 * Only written when drawMap finds the center unset in map mode.
	 */
	double centerLatitude;
	double centerLongitude;
	int routeInitialView = 2;
	/**
	 * Tile zoom level; it is overwritten in the constructor by the saved or initial level and kept
	 * within mapView.minZoomLevel..maxZoomLevel by setZoomLevel.
	 */
	int zoomLevel = 17;
	Matrix tileMatrix = new Matrix();
	Matrix scratchMatrix = new Matrix();
	/**
	 * drawMap moves the center toward the pinch midpoint only while this is 2.
	 */
	int touchMode = 0; // 0: none, 1: drag, 2: zoom
	/**
	 * Base image size for gigapixel mode; the image spans mapWidth * 2^(zoomLevel - 3) world
	 * units, e.g. 1024 * 2^(10 - 3) = 131072 at level 10, which equals 256 * 2^zoomLevel for the
	 * 1024 default.
	 */
	int mapWidth = 1024;
	int mapHeight = 1024;
	/**
	 * Column and row of the tile that contains the center, recomputed by each drawTileGrid.
	 */
	int centerTileX = 0;
	int centerTileY = 0;
	/**
	 * World-unit position of the center tile's top-left corner relative to the view's top-left
	 * corner; it is negative when that corner lies left of or above the view.
	 */
	double offsetX = 0;
	double offsetY = 0;
	/**
	 * Last view position at which a drag actually moved the map; handleMapTap also uses it as the
	 * tap point for annotation hits.
	 */
	ScreenPoint dragPoint = new ScreenPoint(0, 0);
	/**
	 * Position of the latest ACTION_DOWN, used to check that a long press stayed in place.
	 */
	ScreenPoint pressPoint = new ScreenPoint(0, 0);
	boolean redrawPending = false;
	/**
	 * Hit rectangles in overlay units (screen pixels divided by mapView.overlayDensityZoomFactor),
	 * filled in when the matching buttons are drawn; they stay empty until then.
	 */
	RectF zoomInButton = new RectF(0, 0, 0, 0);
	RectF zoomOutButton = new RectF(0, 0, 0, 0);
	RectF indoorButton = new RectF(0, 0, 0, 0);
	RectF floorUpButton = new RectF(0, 0, 0, 0);
	RectF floorDownButton = new RectF(0, 0, 0, 0);
	/**
	 * Scratch rectangle shared by the drawing methods; drawRouteLine copies it before queuing,
	 * since the next caller overwrites it.
	 */
	protected RectF buttonRect = new RectF(0, 0, 0, 0);
	/**
	 * Floor shown for indoor tiles and used to dim routes and filter annotation hits; restored
	 * from preferences and changed by the floor buttons without bounds.
	 */
	int floorLevel = 0;
	/**
	 * -99 also marks base-layer tile requests in drawTileGrid, which is why the constructor never
	 * lets floorLevel be -99.
	 */
	int secondaryFloor = -99; // floor level for second tile layer
	MapCenter worldOrigin = new MapCenter(0, 0);
	/**
	 * Scale within the current level; drawMap multiplies in pinchScale, clamps it, and switches
	 * level above 1.6 or below 0.7 so it normally stays between them.
	 */
	float zoomFactor = 1.0f;
	/**
	 * Ratio of the current finger distance to the one at the previous move; it is 1 except during
	 * a pinch and is reset on every finger up.
	 */
	float pinchScale = 1.0f;
	/**
	 * mapView.density times zoomFactor, i.e. screen pixels per world unit; touch coordinates are
	 * divided by it to get world units.
	 */
	float overallZoomFactor = 1.0f;
	/**
	 * Scale matrices for the two canvases: the map canvas uses overallZoomFactor, the overlay
	 * canvas only mapView.overlayDensityZoomFactor, so controls keep their size while the map
	 * zooms.
	 */
	Matrix mapMatrix = null;
	Matrix overlayMatrix = null;
	/**
	 * Reused every frame for the location marker bounds to avoid allocating a rectangle per draw.
	 */
	RectF locationRect = new RectF(0, 0, 0, 0);
	/**
	 * Stays 0 until initDensity reads the display metrics; initDensity uses it as its run-once
	 * guard.
	 */
	int screenDensityDpi = 0;
	/**
	 * Set by zoomIn and zoomOut and cleared by the next drawTileGrid or by moveMap; while set,
	 * drawMap skips the gray clear and the frame is first built from scaled tiles of the
	 * neighbouring level.
	 */
	boolean zoomingIn = false;
	boolean zoomingOut = false;
	PointF spareTouchPoint = new PointF();
	/**
	 * Midpoint of the two fingers in view coordinates, taken at the second finger's down; used by
	 * drawMap for pinch centering and by the two-finger double tap.
	 */
	PointF pinchCenter = new PointF();
	/**
	 * Finger distance at the previous pinch step, so each move yields only the incremental ratio.
	 */
	float pinchStartDistance = 1.0f;

	/**
	 * Longest gap, in milliseconds, from the first down of a tap sequence to a later up that still
	 * counts as a double tap: the platform timeout plus 100.
	 */
	private static final int doubleTapWindow = ViewConfiguration.getDoubleTapTimeout() + 100;
	private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
	/**
	 * Down time of the first touch of a tap sequence; 0 means no tap is pending, which also stops
	 * long-press detection.
	 */
	private long lastTapTime = 0;
	/**
	 * True once the first ACTION_UP of a sequence is handled, so a later up within the window can
	 * be a double tap.
	 */
	private boolean upHandled = false;
	/**
	 * Number of two-finger lifts since the sequence started; 0 means no pinch happened, 2 enables
	 * the two-finger double tap.
	 */
	private byte pinchCount = 0;

	// Initial position and size of the view
	float initialViewWidth = 1;
	float initialViewHeight = 1;
	float initialViewOriginX = 0;
	float initialViewOriginY = 0;
	// Current position and size of the view
	int viewWidth = 0;
	/**
	 * The current size and origin are set by the owner through the setters; drawMap creates both
	 * bitmaps from viewWidth and viewHeight only while they are null, and a zero size would make
	 * Bitmap.createBitmap throw.
	 */
	int viewHeight = 0;
	int viewOriginX = 0;
	int viewOriginY = 0;
	// Map bitmap
	Bitmap mapBitmap = null;
	/**
	 * Map layer (tiles, routes, annotations, marker) and overlay layer (scale bar, buttons,
	 * credits), copied in that order to the screen.
	 */
	Bitmap overlayBitmap = null;
	// Canvas in which the map is done
	Canvas mapCanvas = null;
	/**
	 * Canvases bound to the two bitmaps; an existing canvas is rebound when its bitmap is
	 * recreated.
	 */
	Canvas overlayCanvas = null;

	/**
	 * Holder of settings, paints, route data and annotations; this view reads and writes many of
	 * its fields directly.
	 */
	MapView mapView;
	String viewName;
	TileManager tileManager;
	/**
	 * Projection built with this view as its argument; drawing, taps and center setters all
	 * convert through it.
	 */
	MapProjection coordTransformation;
	SharedPreferences preferences;
	/**
	 * View center in world units at the current zoomLevel; zoomIn doubles and zoomOut halves it so
	 * it stays on the same spot.
	 */
	MapCenter center;
	/**
	 * Tiles kept from recent frames, searched linearly by zoom, column, row and floor; each frame
	 * releases those not marked ready.
	 */
	ArrayList<Tile> tiles;
	/**
	 * Tiles of the neighbouring level kept alive only while their bitmaps are scaled in
	 * drawZoomedTiles, then released and removed from tiles.
	 */
	ArrayList<Tile> staleTiles;
	ArrayList<Tile> shrinkSourceTiles;
	/**
	 * Per-frame request lists of TileInfo from TileInfo.obtain, each with zoom, column, row, floor
	 * and the world position to draw at; they are cleared before reuse.
	 */
	ArrayList<TileInfo> tileRequests;
	ArrayList<TileInfo> zoomedRequests;
	ArrayList<TileInfo> localTileRequests;
	ArrayList<TileInfo> blowUpRequests;
	ArrayList<TileInfo> shrinkRequests;


	/**
	 * Creates a map tile view.
	 * 
	 * @param context
	 *            The Context the View is running in, through which it can access the current theme,
	 *            resources, etc.
	 * @see android.view.View#View(android.content.Context)
	 */
	public MapTileView(Context context, MapView mapView, String name, float initWidth,
			float initHeight, float initOriginX, float initOriginY) {
		super(context);
		DebugLog.debug("MapView", "Create new MapTileView");
		this.mapView = mapView;
		viewName = name;
		initialViewWidth = initWidth;
		initialViewHeight = initHeight;
		initialViewOriginX = initOriginX;
		initialViewOriginY = initOriginY;
		// tileManager, preferences and initialZoomLevel are read from mapView, so it must be set
		// up before this view is created.
		tileManager = this.mapView.tileManager;
		coordTransformation = new MapProjection(this);

		preferences = this.mapView.preferences;

		// Saved state is keyed by view name ("ZoomLevel_" + name and so on), so several views keep
		// separate positions.
		zoomLevel = preferences.getInt("ZoomLevel_" + viewName, this.mapView.initialZoomLevel);
		MapCenter startupCenter = coordTransformation.toWorldPixel(11.575539f, 48.137215f); // Default
																							// position
																							// in
																							// Munich
		double centerX = preferences.getFloat("CenterX_" + viewName, (float) startupCenter.getX());
		double centerY = preferences.getFloat("CenterY_" + viewName, (float) startupCenter.getY());
		// The center is restored as floats, so large world coordinates come back rounded to float
		// precision.
		floorLevel = preferences.getInt("FloorLevel_" + viewName, 0);
		// -99 is not a valid floor level:
		if (floorLevel == -99) {
			floorLevel = 0;
		}
		center = new MapCenter(centerX, centerY);

		mapMatrix = new Matrix();
		overlayMatrix = new Matrix();
		screenDensityDpi = 0;
		tiles = new ArrayList<Tile>();
		staleTiles = new ArrayList<Tile>();
		shrinkSourceTiles = new ArrayList<Tile>();
		tileRequests = new ArrayList<TileInfo>();
		zoomedRequests = new ArrayList<TileInfo>();
		localTileRequests = new ArrayList<TileInfo>();
		blowUpRequests = new ArrayList<TileInfo>();
		shrinkRequests = new ArrayList<TileInfo>();
		// Must run after mapView and preferences are set, because it writes the density factors
		// into mapView.
		initDensity();
		setClickable(true);
	}


	/**
	 * Handles the pause event.
	 */
	@Override
	public void pause() {
		DebugLog.debug("MapView", "onPause in MapTileView for view" + viewName);
	}


	/**
	 * Handles the resume event.
	 */
	@Override
	public void resume() {
		DebugLog.debug("MapView", "onResume in MapTileView for view" + viewName);
	}


	/**
	 * Handles the onStop event.
	 */
	@Override
	public void stop() {
		DebugLog.debug("MapView", "onStop in MapTileView for view" + viewName);
		// Recycles the tile bitmaps and clears the tile queue; the map and overlay bitmaps are
		// kept for the next draw.
		releaseAll();
	}


	/**
	 * Immediately draw all map tiles into canvas.
	 */
	@Override
	public void drawMap(Canvas screenCanvas) {
		// create canvas and initial bitmap, if necessary
		if (this.mapBitmap == null) {
			// Created once at the view size current on the first draw; the log estimates 4 bytes
			// per pixel, e.g. 480 x 800 gives 1536016 bytes.
			mapBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			DebugLog.debug("MapView", "MapTileView: create new mapBitmap, size=" + (16+viewWidth*viewHeight*4) + " bytes");
			if (mapCanvas == null) {
				mapCanvas = new Canvas(mapBitmap);
			} else {
				mapCanvas.setBitmap(mapBitmap);
			}
		}
		// create canvas and initial bitmap, if necessary
		if (this.overlayBitmap == null) {
			overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			if (overlayCanvas == null) {
				overlayCanvas = new Canvas(overlayBitmap);
			} else {
				overlayCanvas.setBitmap(overlayBitmap);
			}
		}

		// During a level change the previous frame stays in mapBitmap, so tiles that cannot be
		// built yet show old content instead of gray.
		if (!zoomingIn && !zoomingOut) {
			mapCanvas.drawColor(Color.LTGRAY);
		}

		// May change mapView.density when the density preference changed since the last frame.
		refreshZoomFactor();

		// Adjust canvas
		zoomFactor *= pinchScale;

		// After pinchScale is applied, the factor cannot go below 1 at the minimum level or above
		// 4 at the maximum level.
		if (zoomLevel == mapView.minZoomLevel && zoomFactor < 1.0) {
			zoomFactor = 1.0f;
		}
		if (zoomLevel >= mapView.maxZoomLevel && zoomFactor > 4.0) {
			zoomFactor = 4.0f;
		}

		// adjust zoomFactor to available space in current canvas size
		float zoomFactorX = zoomFactor;
		float zoomFactorY = zoomFactor;

		// Raises each axis factor so the whole level covers the view; world size is mapWidth *
		// 2^(zoomLevel - 3). Example: density 1.5, level 2, width 1080 gives 1.5 * 1024 * 0.5 =
		// 768 < 1080, so zoomFactorX becomes 1080 / 768 ≈ 1.41.
		if ((zoomFactorX * mapView.density * mapWidth)
				* Math.pow(2, zoomLevel - 3) < viewWidth) {
			zoomFactorX = (float) (viewWidth / (mapView.density * mapWidth
					* Math.pow(2, zoomLevel - 3)));
		}
		if ((zoomFactorY * mapView.density * mapHeight)
				* Math.pow(2, zoomLevel - 3) < viewHeight) {
			zoomFactorY = (float) (viewHeight / (mapView.density * mapHeight
					* Math.pow(2, zoomLevel - 3)));
		}
		// Each axis factor is only ever raised, so taking the larger one raises zoomFactor enough
		// for the map to fill both axes.
		zoomFactor = Math.max(zoomFactorX, zoomFactorY);

		// Automatic switch to next zoom level while zooming in / out
		if ((zoomFactor > 1.6) && (zoomLevel < mapView.maxZoomLevel)) {
			// Switches to the next level and halves the factor, e.g. 1.8 at level 15 becomes 0.9
			// at level 16; zoomIn doubles the center, so the on-screen scale and position stay the
			// same.
			zoomIn();
			zoomFactor /= 2.0f;
		} else if ((zoomFactor < 0.7) && (zoomLevel > mapView.minZoomLevel)) {
			// The reverse switch: 0.6 becomes 1.2 one level lower, and zoomOut halves the center.
			zoomOut();
			zoomFactor *= 2.0f;
		}

		// Folds screen density and in-level zoom into the one scale used for the map canvas and
		// all touch conversions.
		overallZoomFactor = mapView.density * zoomFactor;

		mapMatrix.setScale(overallZoomFactor, overallZoomFactor);
		mapCanvas.setMatrix(mapMatrix);

		// Center not set yet: use the default position (map mode) or the middle
		// of the image (gigapixel mode)
		if ((center.getX() == 0) && (center.getY() == 0)) {
			// A center of exactly (0, 0) counts as unset. In gigapixel mode the middle of the
			// level is used, e.g. 256 * 2^3 / 2 = 1024 at level 3.
			if (mapView.mode == 0) { // Map mode
				centerLongitude = 11.5755389;
				centerLatitude = 48.1372131;
				this.center = coordTransformation.toWorldPixel(centerLongitude, centerLatitude);
			} else if (mapView.mode == 1) { // Gigapixel mode
				double x = 256 * Math.pow(2, zoomLevel) / 2;
				double y = 256 * Math.pow(2, zoomLevel) / 2;

				center.setX(x);
				center.setY(y);
			}
		}

		// center on zoom center point
		if (touchMode == 2) {
			// Keeps the pinch midpoint fixed on screen by shifting the center by (half view -
			// pinchCenter) / overallZoomFactor * (1 - pinchScale). Example: view width 1000,
			// factor 2, pinchCenter.x 700, pinchScale 1.1 gives (250 - 350) * (-0.1) = +10 world
			// units.
			center.setX(center.getX()
					+ ((this.viewWidth / overallZoomFactor / 2.0f - pinchCenter.x
							/ overallZoomFactor) * (1 - pinchScale)));
			center.setY(center.getY()
					+ ((this.viewHeight / overallZoomFactor / 2.0f - pinchCenter.y
							/ overallZoomFactor) * (1 - pinchScale)));
		}

		// Prevent moving the image outside of its boundaries
		if (mapView.mode == 1) {
			// Keeps the visible area inside the image: the center stays at least half the view, in
			// world units, from each edge. The lower bound is applied last, so it wins when the
			// image is smaller than the view.
			double imgWidth = mapWidth * Math.pow(2, zoomLevel - 3);
			double imgHeight = mapHeight * Math.pow(2, zoomLevel - 3);

			if (center.getX() > imgWidth - viewWidth / 2 / overallZoomFactor) {
				center.setX(imgWidth - viewWidth / 2 / overallZoomFactor);
			}
			if (center.getX() < viewWidth / 2 / overallZoomFactor) {
				center.setX(viewWidth / 2 / overallZoomFactor);
			}

			if (center.getY() > imgHeight - viewHeight / 2 / overallZoomFactor) {
				center.setY(imgHeight - viewHeight / 2 / overallZoomFactor);
			}
			if (center.getY() < viewHeight / 2 / overallZoomFactor) {
				center.setY(viewHeight / 2 / overallZoomFactor);
			}
		}

		this.tileScreenSize = 256 * overallZoomFactor;

		// clear the overlay
		this.overlayMatrix.setScale(mapView.overlayDensityZoomFactor, mapView.overlayDensityZoomFactor);
		// The overlay works in density-scaled units regardless of map zoom and is cleared fully
		// transparent each frame so the map shows through where no control is drawn.
		this.overlayCanvas.setMatrix(this.overlayMatrix);
		this.overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// set secondary floor level only in indoor zoom level and if enabled by
		// preferences:
		if (mapView.showIndoorTiles && zoomLevel >= mapView.minIndoorZoomLevel) {
			// A second tile layer for floorLevel is drawn only at indoor zoom levels with indoor
			// tiles enabled; -99 turns it off.
			secondaryFloor = floorLevel;
		} else {
			secondaryFloor = -99;
		}
		
		// Tiles are drawn first so routes, annotations and the marker paint over them.
		drawTileGrid(overallZoomFactor, zoomLevel, this.center.getX(), this.center.getY());

		// draw calculated route
		if (mapView.navigationPaths != null) {
			DebugLog.debug("MapView", "pinchZoomFactor=" + zoomFactor);
			// All route drawing shares mapView.wayDefaultPaintOutline, so each edge sets width and
			// color before drawing, and drawRouteLine then sets its alpha.
			for (Edge l : mapView.navigationPaths) {
				if (l == mapView.selectedPath) {
					// The canvas is scaled, so widths are divided by overallZoomFactor to keep a
					// fixed screen width: 10 / 2.0 = 5 world units appear 10 pixels wide.
					mapView.wayDefaultPaintOutline.setStrokeWidth(10 / overallZoomFactor);
					mapView.wayDefaultPaintOutline.setColor(Color.YELLOW);
				} else {
					mapView.wayDefaultPaintOutline.setStrokeWidth(8 / overallZoomFactor);
					mapView.wayDefaultPaintOutline.setColor(Color.BLUE);
				}
				drawRouteLink(l);
			}
		}
		
		// draw search route
		if (mapView.pathList != null) {
			for (Edge l : mapView.pathList) {
				if (l == mapView.selectedPath) {
					mapView.wayDefaultPaintOutline.setStrokeWidth(10 / overallZoomFactor);
					mapView.wayDefaultPaintOutline.setColor(Color.YELLOW);
				} else {
					// In the search route, an edge with neither end on the current floor is drawn
					// thinner and green, the others cyan.
					if ((l.getFrom().getFloor() != floorLevel) && (l.getTo().getFloor() != floorLevel)) {
						mapView.wayDefaultPaintOutline.setStrokeWidth(6 / overallZoomFactor);
						mapView.wayDefaultPaintOutline.setColor(Color.GREEN);
						mapView.wayDefaultPaintOutline.setAlpha(64);
					} else {
						mapView.wayDefaultPaintOutline.setStrokeWidth(8 / overallZoomFactor);
						mapView.wayDefaultPaintOutline.setColor(Color.CYAN);
						mapView.wayDefaultPaintOutline.setAlpha(192);
					}
				}
				drawRouteLink(l);
			}
		}
		
		// Expects at least one point, because geoPoints[0] is read first. Lift icons collected in
		// liftIconRects and liftIcons are drawn after the whole line so they lie on top of it.
		if (mapView.geoPoints != null) {
			mapView.liftIconRects.clear();
			mapView.liftIcons.clear();
			// Each consecutive pair of points is one segment, so n points give n - 1 segments and
			// a single point draws nothing.
			GeoPoint oldPt = mapView.geoPoints[0];
			mapView.wayDefaultPaintOutline.setStrokeWidth(10 / overallZoomFactor);
			mapView.wayDefaultPaintOutline.setColor(Color.RED);
			for (int i = 1; i < mapView.geoPoints.length; i++) {
				drawRouteSegment(oldPt, mapView.geoPoints[i]);
				oldPt = mapView.geoPoints[i];
			}
			if (mapView.liftIconRects.size() > 0) {
				for (int j = 0; j < mapView.liftIconRects.size(); j++) {
					mapCanvas.drawBitmap(mapView.liftIcons.get(j), null, mapView.liftIconRects.get(j), mapView.grayscalePaint);
				}
			}
		}
		
		// draw annotations
		if (!mapView.annotations.isEmpty()) {
			// Reset each frame before markers are drawn. findNearestAnnotation searches this list for
			// taps.
			mapView.visibleAnnotations.clear();
			// Each annotation draws itself and receives this view, through which it can reach the
			// canvas, projection and zoom getters.
			for (MapAnnotation a : mapView.annotations) {
				a.draw(this);
			}
		}

		if (mapView.location != null) {
			ScreenPoint point = coordTransformation.toScreen(mapView.location);
			// Half-size in world units is 8 * originalDensityZoomFactor / overallZoomFactor, so
			// the marker keeps a fixed screen size: 16 pixels per side at original factor 2.
			float locSize = 16 / ((overallZoomFactor / mapView.originalDensityZoomFactor) * 2);
			// The marker is skipped when its projected point lies outside the view plus small
			// margins.
			if ((point.getX() > -16 / locSize) && (point.getX() < viewWidth + 16 / locSize)
					&& (point.getY() > 0) && (point.getY() < viewHeight + 64 / locSize)) {

				locationRect.left = point.getX() - locSize;
				locationRect.top = point.getY() - locSize;
				locationRect.right = point.getX() + locSize;
				locationRect.bottom = point.getY() + locSize;
				mapCanvas.drawBitmap(mapView.currentLocationIcon, null, locationRect, null);
			}
		}

		// The scale bar, buttons and credits go onto the overlay canvas in overlay units.
		if (mapView.showScale) {
			drawScaleBar(overlayCanvas);
		}

		if (mapView.showZoomControls) {
			drawZoomButtons(overlayCanvas);
		}

		// Both indoor controls require offline tiles and indoorActive, which drawTileGrid set
		// earlier in this frame.
		if (tileManager.offline && mapView.showIndoorButton && indoorActive) {
			drawIndoorButton(overlayCanvas);
		}

		if (tileManager.offline && mapView.showIndoorTiles && indoorActive) {
			drawFloorButtons(overlayCanvas);
		}

		if (mapView.mode == 0) { // Hide credits in Gigapixel (Offline) mode
			drawCredits(overlayCanvas);
		}

		// draw map
		screenCanvas.drawBitmap(this.mapBitmap, this.viewOriginX, this.viewOriginY, null);
		
		// draw overlays
		screenCanvas.drawBitmap(this.overlayBitmap, this.viewOriginX, this.viewOriginY, null);
	}


	private void drawTileGrid(float overallZoom, int zoomLevel, double centerX, double centerY) {
		// complete redraw by blowing up or shrinking tiles?
		if (zoomingIn) {
			// After a level change the frame is first filled with scaled tiles from the
			// neighbouring level (512 enlarges from level - 1, 128 shrinks from level + 1); the
			// flag is cleared so only one frame does this.
			drawZoomedTiles(overallZoom, zoomLevel, centerX, centerY, 512);
			zoomingIn = false;
		} else if (zoomingOut) {
			drawZoomedTiles(overallZoom, zoomLevel, centerX, centerY, 128);
			zoomingOut = false;
		}
		
        // a tile in the map is 256 x 256 pixels
        // assume that Y and longitude axes increase downwards
        this.centerTileX = (int) (centerX / 256);
        this.centerTileY = (int) (centerY / 256);
        // World distance from the view's left edge to the center tile's left edge. Example: 1080
        // pixels at factor 1.5 is 720 units; centerX 1000 gives tile 3 with the center 232 units
        // into it, so offsetX = 360 - 232 = 128.
        this.offsetX = viewWidth / overallZoom / 2.0f
        		- (centerX - this.centerTileX * 256);
        this.offsetY = viewHeight / overallZoom / 2.0f
        		- (centerY - this.centerTileY * 256);

        // estimate visible tile bounds
        int tileLowerX = this.centerTileX;
        // With offsetX 128, ceil(128 / 256) = 1 column is added on the left; on the right 128 +
        // 256 = 384 < 720, so ceil(336 / 256) = 2 columns are added, giving columns 2 to 5.
        if (this.offsetX > 0) {
        	int numTiles = (int) Math.ceil(this.offsetX / 256);
        	tileLowerX -= numTiles;
        }
        int tileUpperX = this.centerTileX;
        if (this.offsetX + 256 < viewWidth / overallZoom) {
        	int numTiles =
        			(int) Math.ceil(((viewWidth / overallZoom) - this.offsetX - 256) / 256);
        	tileUpperX += numTiles;
        }
        int tileLowerY = this.centerTileY;
        if (this.offsetY > 0) {
        	int numTiles = (int) Math.ceil((this.offsetY / 256));
        	tileLowerY -= numTiles;
        }
        int tileUpperY = this.centerTileY;
        if (this.offsetY + 256 < viewHeight / overallZoom) {
        	int numTiles =
        			(int) Math.ceil(((viewHeight / overallZoom) - this.offsetY - 256) / 256);
        	tileUpperY += numTiles;
        }

        // Set here, before the overlay buttons and the touch handlers read it for this frame.
        this.indoorActive = (zoomLevel >= mapView.minIndoorZoomLevel);
		
        // Every cached tile starts the frame unready; only tiles matched to a request below
        // survive the release pass.
        Iterator<Tile> iter = tiles.iterator();
		while (iter.hasNext()) {
			iter.next().ready = false;
		}
		tileRequests.clear();
		// start from center spiral out
		// center tile always needs to be drawn
		tileRequests.add(TileInfo.obtain(zoomLevel, centerTileX, centerTileY, -99, offsetX, offsetY));
		// Each base-layer request (floor -99) is followed by one at the same position for the
		// secondary floor, so the floor tile draws on top of the base tile.
		if (secondaryFloor != -99) {
			tileRequests.add(TileInfo.obtain(zoomLevel, centerTileX, centerTileY,
					secondaryFloor, offsetX, offsetY));
		}
		// Tiles are requested in square rings around the center up to the larger distance in
		// either axis, so tiles nearest the center come first; rings can include tiles outside the
		// view when the range is lopsided.
		int radiusX,radiusY;
		radiusX = Math.max(tileUpperX - centerTileX, centerTileX - tileLowerX);
		radiusY = Math.max(tileUpperY - centerTileY, centerTileY - tileLowerY);
		int r = Math.max(radiusX, radiusY);

		// Ring i is walked top row left to right, right column downward, bottom row right to left,
		// then left column upward; each side covers 2i tiles, so the 8i tiles of a ring are each
		// listed once, e.g. 1 + 8 + 16 = 25 tiles for radius 2.
		for (int i = 1; i <= r; i++) {
			for (int j = -i; j <= i - 1; j++) {
				tileRequests.add(TileInfo.obtain(zoomLevel, centerTileX + j, centerTileY - i, -99,
						offsetX + j * 256, offsetY - i * 256));
				if (secondaryFloor != -99) {
					tileRequests.add(TileInfo.obtain(zoomLevel, centerTileX + j, centerTileY - i,
							secondaryFloor, offsetX + j * 256, offsetY - i * 256));
				}
			}
			for (int j = -i; j <= i - 1; j++) {
				tileRequests.add(TileInfo.obtain(zoomLevel, centerTileX + i, centerTileY + j, -99,
						offsetX + i * 256, offsetY + j * 256));
				if (secondaryFloor != -99) {
					tileRequests.add(TileInfo.obtain(zoomLevel, centerTileX + i, centerTileY + j,
							secondaryFloor, offsetX + i * 256, offsetY + j * 256));
				}
			}
			for (int j = i; j >= 1 - i; j--) {
				tileRequests.add(TileInfo.obtain(zoomLevel, centerTileX + j, centerTileY + i, -99,
						offsetX + j * 256, offsetY + i * 256));
				if (secondaryFloor != -99) {
					tileRequests.add(TileInfo.obtain(zoomLevel, centerTileX + j, centerTileY + i,
							secondaryFloor, offsetX + j * 256, offsetY + i * 256));
				}
			}
			for (int j = i; j >= 1 - i; j--) {
				tileRequests.add(TileInfo.obtain(zoomLevel, centerTileX - i, centerTileY + j, -99,
						offsetX - i * 256, offsetY + j * 256));
				if (secondaryFloor != -99) {
					tileRequests.add(TileInfo.obtain(zoomLevel, centerTileX - i, centerTileY + j,
							secondaryFloor, offsetX - i * 256, offsetY + j * 256));
				}
			}
		}

		/* If the tiles are already in the Cache Tiles, then draw the tiles. */
		for (TileInfo ti : tileRequests) {
			// Cache hit: the tile is kept and drawn (blankTile if it failed, nothing if its bitmap
			// is still missing) and the request is marked served. The search is linear, so the
			// cost is requests times cached tiles.
			for (Tile t : tiles) {
				if (t.column == ti.column && t.row == ti.row && t.indoorFloor == ti.indoorFloor &&
						t.zoom == ti.zoom) {
					t.ready = true;
					if (t.failed)
						mapCanvas
								.drawBitmap(mapView.blankTile, (float) ti.x, (float) ti.y, null);
					else if (t.bitmap != null)
						mapCanvas.drawBitmap(t.bitmap, (float) ti.x, (float) ti.y, null);
					ti.inUse = true;
					break;
				}
			}
		}

		// Tiles not used by this frame are released and the list is replaced by the survivors.
		ArrayList<Tile> reuseList = new ArrayList<Tile>();
		for (Tile t : tiles) {
			if (t.ready)
				reuseList.add(t);
			else
				TileManager.releaseTile(t);
		}
		tiles = reuseList;

		/* If the tiles are not in the Cache tiles, obtain them from the tile manager */
		for (TileInfo ti : tileRequests) {
			// Requests not served from the cache are fetched from the tile manager and drawn at
			// once if a bitmap or failure is already known; tiles still loading draw nothing now
			// but are kept in tiles for later frames.
			if (!ti.inUse) {
				// double-check to avoid drawing tiles which are no longer
				// needed due to changed zoom or indoor floor level:
				if (ti.zoom == zoomLevel && (ti.indoorFloor == secondaryFloor ||
						ti.indoorFloor == -99)) {
					Tile t = tileManager.obtainTile(this, ti.zoom, ti.column, ti.row, ti.indoorFloor, true);
					if (t.failed)
						mapCanvas.drawBitmap(mapView.blankTile, (float) ti.x, (float) ti.y, null);
					else if (t.bitmap != null)
						mapCanvas.drawBitmap(t.bitmap, (float) ti.x, (float) ti.y, null);
					tiles.add(t);
				} else {
					DebugLog.debug("MapView",
							"Tile request skipped due to changed zoom or floor level");
					// Skipped requests also skip the debug borders and labels below.
					continue;
				}
			}
			/* for debugging: show border outlines of each tile on map */
			if (mapView.showTileBorder) {
				// Debug borders and labels are drawn in world units at each request's position, so
				// they scale with the map.
				float x = (float) ti.x;
				float y = (float) ti.y;
				mapView.scalePaintOutline.setStrokeWidth(0);
				mapCanvas.drawLine(x, y, 256 + x, y, mapView.scalePaintOutline);
				mapCanvas.drawLine(x, y + 256, 256 + x, y + 256, mapView.scalePaintOutline);
				mapCanvas.drawLine(x, y, x, 256 + y, mapView.scalePaintOutline);
				mapCanvas.drawLine(x + 256, y, 256 + x, y + 256, mapView.scalePaintOutline);
			}
			/* for debugging: show x, y tile location to each tile on the map */
			if (mapView.showTileLabels) {
				float x = (float) ti.x;
				float y = (float) ti.y;
				mapCanvas.drawText("X: " + ti.column, 5 + x, 15 + y, mapView.textPaint);
				mapCanvas.drawText("Y: " + ti.row, 5 + x, 30 + y, mapView.textPaint);
				mapCanvas.drawText("Z: " + zoomLevel, x + 5, y + 45, mapView.textPaint);
			}
		}
	}

	
	/**
	 * Fills the visible grid at the new level using bitmaps held from the adjacent level: size >
	 * 256 enlarges parent quarters, any other size shrinks four children. The size value only
	 * selects the branch.
	 */
	private void drawZoomedTiles(float overallZoom, int zoomLevel, double centerX, double centerY, int size) {
		// a tile in the map is 256 x 256 pixels
		int centerTileX = (int) (centerX / 256);
        int centerTileY = (int) (centerY / 256);
        // Same grid math as drawTileGrid but in locals, so the offsetX, offsetY and center tile
        // fields are left to the normal pass.
        double offsetX = viewWidth / overallZoom / 2.0f
        		- (centerX - centerTileX * 256);
        double offsetY = viewHeight / overallZoom / 2.0f
        		- (centerY - centerTileY * 256);

        // estimate visible tile bounds
        int tileLowerX = centerTileX;
        if (offsetX > 0) {
        	int numTiles = (int) Math.ceil(offsetX / 256);
        	tileLowerX -= numTiles;
        }
        int tileUpperX = centerTileX;
        if (offsetX + 256 < viewWidth / overallZoom) {
        	int numTiles =
        			(int) Math.ceil(((viewWidth / overallZoom) - offsetX - 256) / 256);
        	tileUpperX += numTiles;
        }
        int tileLowerY = centerTileY;
        if (offsetY > 0) {
        	int numTiles = (int) Math.ceil((offsetY / 256));
        	tileLowerY -= numTiles;
        }
        int tileUpperY = centerTileY;
        if (offsetY + 256 < viewHeight / overallZoom) {
        	int numTiles =
        			(int) Math.ceil(((viewHeight / overallZoom) - offsetY - 256) / 256);
        	tileUpperY += numTiles;
        }
        
        DebugLog.debug("MapView", "drawZoomedTiles: x=" + tileLowerX + ".." + tileUpperX +
        		" y=" + tileLowerY + ".." + tileUpperY);
        
        Iterator<Tile> iter = tiles.iterator();
		while (iter.hasNext()) {
			iter.next().ready = false;
		}

		zoomedRequests.clear();

		// Unlike drawTileGrid this walks the full rectangle row by row, adding a secondary-floor
		// request after each base request.
		for (int x = tileLowerX; x <= tileUpperX; x++) {
			for (int y = tileLowerY; y <= tileUpperY; y++) {
				zoomedRequests.add(TileInfo.obtain(zoomLevel, x, y, -99,
						offsetX + (x - centerTileX) * 256,
						offsetY + (y - centerTileY) * 256));
				if (secondaryFloor != -99) {
					zoomedRequests.add(TileInfo.obtain(zoomLevel, x, y, secondaryFloor,
							offsetX + (x - centerTileX) * 256,
							offsetY + (y - centerTileY) * 256));
				}
			}
		}
		
		if (size > 256) {
			// handle blown-up tiles from the next lower zoom level
			localTileRequests.clear();
			blowUpRequests.clear();
			// A request is local when its level is above maxOSMZoomLevel for the base layer or the
			// manager reports it cached; those are fetched directly, the rest are enlarged from
			// their parent.
			for (TileInfo ti : zoomedRequests) {
				if ((ti.zoom > mapView.maxOSMZoomLevel && ti.indoorFloor == -99) ||
						tileManager.hasCachedTile(ti.zoom, ti.column, ti.row, ti.indoorFloor)) {
					// local tiles can be used
					localTileRequests.add(ti);
				} else {
					// create/get tiles which will be blown up to current tile
					blowUpRequests.add(ti);
					DebugLog.debug("MapView", "Tile has to be blown-up: " + ti.toString());
				}
			}
			
			// find the lower level tiles to be blown up
			for (TileInfo ti : blowUpRequests) {
				for (Tile tile : tiles) {
					// The parent of tile (c, r) at level z is (c / 2, r / 2) at z - 1, e.g. column
					// 9 maps to 4. A parent with a bitmap is marked ready so the release pass
					// keeps it, and is queued for release after scaling.
					if (tile.zoom == ti.zoom - 1 && tile.column == ti.column/2 &&
							tile.row == ti.row/2 && tile.indoorFloor == ti.indoorFloor) {
						if (tile.bitmap != null) {
							tile.ready = true;
							ti.inUse = true;
							if (!staleTiles.contains(tile)) {
								staleTiles.add(tile);
							}
							break;
						}
					}
				}
			}

			// Drops tiles that are neither needed as parents nor otherwise marked ready.
			ArrayList<Tile> reuseList = new ArrayList<Tile>();
			for (Tile t : tiles) {
				if (t.ready)
					reuseList.add(t);
				else
					TileManager.releaseTile(t);
			}
			tiles = reuseList;
			
			// first do tiles which are available locally
			for (TileInfo ti : localTileRequests) {
				Tile t = tileManager.obtainTile(this, ti.zoom, ti.column, ti.row, ti.indoorFloor, true);
				if (t.failed) {
					mapCanvas.drawBitmap(mapView.blankTile, (float) ti.x, (float) ti.y, null);
					DebugLog.debug("MapView", "Draw empty local tile " + t.toString());
				} else if (t.bitmap != null) {
					mapCanvas.drawBitmap(t.bitmap, (float) ti.x, (float) ti.y, null);
					DebugLog.debug("MapView", "Draw local tile " + t.toString());
				}
				tiles.add(t);
				ti.recycle();
			}

			// Doubles a 128 x 128 quarter of the parent into a full tile; the quarter is chosen by
			// parity, so column 9, row 6 takes x 128..256, y 0..128 of its parent.
			Matrix m = new Matrix();
			m.postScale(2, 2);
			for (TileInfo ti : blowUpRequests) {
				// The tile gets the enlarged bitmap now, its previous bitmap is recycled, and
				// loadBitmap(false) then asks it to load its own.
				Tile t = tileManager.obtainTile(this, ti.zoom, ti.column, ti.row, ti.indoorFloor, false);
				Bitmap oldBitmap = t.bitmap;
				Bitmap cb = getTileBitmap(ti.zoom - 1, ti.column / 2, ti.row / 2, ti.indoorFloor);
				if (cb != null) {
					Bitmap b = Bitmap.createBitmap(cb, (t.column % 2 == 0 ? 0 : 128), (t.row % 2 == 0 ? 0 : 128), 128, 128, m, true);
					// The scaled result is copied into a mutable ARGB_8888 bitmap and the
					// intermediate one is recycled.
					t.bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
					if (t.bitmap != null) {
						mapCanvas.drawBitmap(t.bitmap, (float) ti.x, (float) ti.y, null);
						DebugLog.debug("MapView", "Draw blown-up tile " + t.toString());
					}
					if (b != null) {
						b.recycle();
					}
				} else {
					DebugLog.debug("MapView", "There is no bitmap for " +
							(ti.zoom-1) + "/" + ti.column/2 + "/" + ti.row/2 + "/" + ti.indoorFloor);
					t.bitmap = null;
				}
				if (oldBitmap != null) {
					oldBitmap.recycle();
				}
				tiles.add(t);
				ti.recycle();
				// start loading the tile's own bitmap
				t.loadBitmap(false);
			}
			
			// Parent tiles are released and removed only after every enlargement that reads them
			// has run.
			for (Tile t : staleTiles) {
				TileManager.releaseTile(t);
				tiles.remove(t);
			}
			staleTiles.clear();
			blowUpRequests.clear();
			localTileRequests.clear();
		} else {
			// handle shrinked tiles from the next higher zoom level
			localTileRequests.clear();
			shrinkRequests.clear();
			// The same local test as the enlarging branch; other requests look for their four
			// children at level + 1.
			for (TileInfo ti : zoomedRequests) {
				if ((ti.zoom > mapView.maxOSMZoomLevel && ti.indoorFloor == -99) ||
						tileManager.hasCachedTile(ti.zoom, ti.column, ti.row, ti.indoorFloor)) {
					// local tiles can be used
					localTileRequests.add(ti);
					DebugLog.debug("MapView", "Local tile can be used: " + ti.toString());
				} else {
					// Children of (c, r) are (2c, 2r), (2c + 1, 2r), (2c, 2r + 1) and (2c + 1, 2r
					// + 1); if any is held, the request is built by shrinking, and children with
					// bitmaps are marked ready and kept as sources.
					Tile t1 = findTile(ti.zoom+1, ti.column*2, ti.row*2, ti.indoorFloor);
					Tile t2 = findTile(ti.zoom+1, ti.column*2+1, ti.row*2, ti.indoorFloor);
					Tile t3 = findTile(ti.zoom+1, ti.column*2, ti.row*2+1, ti.indoorFloor);
					Tile t4 = findTile(ti.zoom+1, ti.column*2+1, ti.row*2+1, ti.indoorFloor);
					if (t1 != null || t2 != null || t3 != null || t4 != null) {
						// tile will be constructed by shrinking tiles of the higher zoom level
						shrinkRequests.add(ti);
						ti.inUse = true;
						DebugLog.debug("MapView", "Tile has to be created by shrinking: " + ti.toString());
						// collect these shrink source tiles, so these will be
						// immediately available
						if (t1 != null && t1.bitmap != null) {
							DebugLog.debug("MapView", "### Use shrinkable tile: " + t1.toString());
							t1.ready = true;
							shrinkSourceTiles.add(t1);
						}
						if (t2 != null && t2.bitmap != null) {
							DebugLog.debug("MapView", "### Use shrinkable tile: " + t2.toString());
							t2.ready = true;
							shrinkSourceTiles.add(t2);
						}
						if (t3 != null && t3.bitmap != null) {
							DebugLog.debug("MapView", "### Use shrinkable tile: " + t3.toString());
							t3.ready = true;
							shrinkSourceTiles.add(t3);
						}
						if (t4 != null && t4.bitmap != null) {
							DebugLog.debug("MapView", "### Use shrinkable tile: " + t4.toString());
							t4.ready = true;
							shrinkSourceTiles.add(t4);
						}
					}
				}
			}

			// Debug counts of held tiles plus the manager's queue, logged before and after
			// pruning.
			if (TileManager.tileQueue == null) {
				DebugLog.debug("MapView", "*** tilesAvailable:    " + tiles.size() + " + 0");
			} else {
				DebugLog.debug("MapView", "*** tilesAvailable:    " + tiles.size() + " + " + TileManager.tileQueue.size());
			}
			DebugLog.debug("MapView", "*** shrinked tiles: " + shrinkRequests.size() +
					" tilesToBeShrinked: " + shrinkSourceTiles.size());
			
			// Unready tiles are handed back to the manager, then every tile found in
			// TileManager.tileQueue is removed from this view's list.
			for (Tile t : tiles) {
				if (!t.ready)
					TileManager.releaseTile(t);
			}
			for (Tile t : TileManager.tileQueue) {
				tiles.remove(t);
			}

			if (TileManager.tileQueue == null) {
				DebugLog.debug("MapView", "*** tilesAvailable:    " + tiles.size() + " + 0");
			} else {
				DebugLog.debug("MapView", "*** tilesAvailable:    " + tiles.size() + " + " + TileManager.tileQueue.size());
			}

			// first do tiles which are available locally
			for (TileInfo ti : localTileRequests) {
				// Local tiles are drawn first, as in the enlarging branch.
				Tile t = tileManager.obtainTile(this, ti.zoom, ti.column, ti.row, ti.indoorFloor, true);
				if (t.failed) {
					mapCanvas.drawBitmap(mapView.blankTile, (float) ti.x, (float) ti.y, null);
					DebugLog.debug("MapView", "Draw empty local tile " + t.toString());
				} else if (t.bitmap != null) {
					mapCanvas.drawBitmap(t.bitmap, (float) ti.x, (float) ti.y, null);
					DebugLog.debug("MapView", "Draw local tile " + ti.toString());
				}
				tiles.add(t);
				ti.recycle();
			}
			
			for (TileInfo ti : shrinkRequests) {
				Tile t = tileManager.obtainTile(this, ti.zoom, ti.column, ti.row, ti.indoorFloor, false);
				Bitmap oldBitmap = t.bitmap;
				// Each child is drawn into its quadrant of a new 256 x 256 bitmap; a missing child
				// leaves that quadrant transparent.
				Bitmap result = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				Bitmap b;
				int zoom = ti.zoom + 1;
				int column = ti.column * 2;
				int row    = ti.row * 2;
				int floor  = ti.indoorFloor;
				b = getTileBitmap(zoom, column, row, floor);
				if (b != null) {
					canvas.drawBitmap(b, null, new RectF(0, 0, 128, 128), null);
				}
				b = getTileBitmap(zoom, column+1, row, floor);
				if (b != null) {
					canvas.drawBitmap(b, null, new RectF(128, 0, 256, 128), null);
				}
				b = getTileBitmap(zoom, column, row+1, floor);
				if (b != null) {
					canvas.drawBitmap(b, null, new RectF(0, 128, 128, 256), null);
				}
				b = getTileBitmap(zoom, column+1, row+1, floor);
				if (b != null) {
					canvas.drawBitmap(b, null, new RectF(128, 128, 256, 256), null);
				}
				// The tile receives a mutable copy, the composite and the tile's previous bitmap
				// are recycled, and loading of the tile's own bitmap is started.
				t.bitmap = result.copy(Bitmap.Config.ARGB_8888, true);
				if (t.bitmap != null) {
					mapCanvas.drawBitmap(t.bitmap, (float) ti.x, (float) ti.y, null);
					DebugLog.debug("MapView", "Draw shrinked bitmap: " + ti.toString());
				}
				if (result != null) {
					result.recycle();
				}
				if (oldBitmap != null) {
					oldBitmap.recycle();
				}
				tiles.add(t);
				ti.recycle();
				// start loading the tile's own bitmap
				t.loadBitmap(false);
			}
			
			// Child tiles are released and removed only after all shrinking is done.
			for (Tile t : shrinkSourceTiles) {
				TileManager.releaseTile(t);
				tiles.remove(t);
			}
			shrinkSourceTiles.clear();
			localTileRequests.clear();
			shrinkRequests.clear();
		}
		// Requests of both branches were recycled above, so the list is just emptied.
		zoomedRequests.clear();
	}
	
	
	/**
	 * Linear search of tiles; returns the first match or null, and the tile may still lack a
	 * bitmap.
	 */
	private Tile findTile(int zoom, int column, int row, int floor) {
		for (Tile t : tiles) {
			if (zoom == t.zoom && column == t.column && row == t.row && floor == t.indoorFloor) {
				return t;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the bitmap of the first matching tile, which can be null while that tile is loading;
	 * null is also returned when no tile matches.
	 */
	private Bitmap getTileBitmap(int zoom, int column, int row, int floor) {
		for (Tile t : tiles) {
			if (t.column == column && t.row == row &&
					t.indoorFloor == floor && t.zoom == zoom) {
				DebugLog.debug("MapView", "Got bitmap to be shrinked: " +
						zoom + "/" + column + "/" + row + "/" + floor);
				return t.bitmap;
			}
		}
		DebugLog.debug("MapView", "Bitmap to be shrinked not found: " +
				zoom + "/" + column + "/" + row + "/" + floor);
		return null;
	}
	
	
	/**
	 * Releases the bitmaps of all tiles and clears the tile queue of the TileManager.
	 */
	public void releaseAll() {
		
		DebugLog.debug("MapView", "MapTileView: release all bitmaps of canvas and tiles");
		// Each tile bitmap is recycled and nulled so later frames cannot draw a recycled bitmap;
		// the view's own bitmaps are left alone.
		Iterator<Tile> iter = tiles.iterator();
		while (iter.hasNext()) {
			Tile t = iter.next();
			if (t.bitmap != null) {
				t.bitmap.recycle();
				t.bitmap = null;
			}
		}
		tiles.clear();
		// Also empties the manager's static tile queue, which is shared beyond this view.
		TileManager.clearTileQueue();
	}
	
	
	/**
	 * Initializes the density zoom factors from the screen density and the settings.
	 */
	private void initDensity() {
		// Runs once per view; the base factor is dpi / 120, e.g. 240 dpi gives 2.0.
		if (this.screenDensityDpi == 0) {
			this.screenDensityDpi = getResources().getDisplayMetrics().densityDpi; // screen density in dpi
			this.mapView.originalDensityZoomFactor = this.screenDensityDpi / 120.0f;
			this.mapView.overlayDensityZoomFactor = this.mapView.originalDensityZoomFactor;
			// The preference is stored as a string; "0" means use the screen factor, any other
			// value is used as density directly, e.g. "1.5". A non-numeric string makes
			// Float.valueOf throw NumberFormatException.
			this.mapView.initialDensitySetting = Float.valueOf(this.mapView.preferences.getString("pref_density_zoomfactor", "0"));
			if (this.mapView.initialDensitySetting == 0) {
				this.mapView.density = this.mapView.originalDensityZoomFactor;
			} else {
				this.mapView.density = this.mapView.initialDensitySetting;
			}
			overallZoomFactor = this.mapView.density;
			zoomFactor = 1.0f;
			pinchScale = 1.0f;
			this.mapView.densitySetting = this.mapView.initialDensitySetting;
		}
	}


	/**
	 * Checks the settings menu for the use of the density zoom factor. Only changes the factor if
	 * there is a change in the value in the settings menu.
	 */
	private void refreshZoomFactor() {
		// Read on every frame; the raw preference value, including 0, is compared with the last
		// one seen, so unchanged settings cost only the lookup.
		float factor = Float.valueOf(this.mapView.preferences.getString("pref_density_zoomfactor",
				"0"));
		// If the value of the factor is different from the one that is before, refresh Zoom
		// Factors!
		if (factor != this.mapView.densitySetting) {
			this.mapView.densitySetting = factor;
			// 0 means: use the screen density
			if (factor == 0)
				factor = this.mapView.originalDensityZoomFactor;
			// Rescales the overall factor to the new density, e.g. 3.0 at density 2.0 becomes 2.25
			// at density 1.5; drawMap recomputes it later in the frame.
			overallZoomFactor = overallZoomFactor * factor / this.mapView.density;
			this.mapView.density = factor;
		}
	}


	private void drawRouteLink(Edge ml) {
		// Both edge ends are projected to screen points and their floors are passed as the
		// altitudes.
		drawRouteLine(coordTransformation.toScreen(ml.getFrom().getLongitude(), 
						ml.getFrom().getLatitude()), coordTransformation.toScreen(
						ml.getTo().getLongitude(), ml.getTo().getLatitude()), 
						ml.getFrom().getFloor(), ml.getTo().getFloor());
	}


	private void drawRouteSegment(GeoPoint pt1, GeoPoint pt2) {
		// The points' altitudes serve as floor numbers for the floor comparison in drawRouteLine.
		drawRouteLine(coordTransformation.toScreen(pt1.getLongitude(), pt1.getLatitude()),
				coordTransformation.toScreen(pt2.getLongitude(), pt2.getLatitude()),
				pt1.getAltitude(), pt2.getAltitude());
	}


	/**
	 * Draws computed route. Coordinates are provided as screen points. This overloaded method adds
	 * the altitudes of the two points. When altitudes differ and the first point is on the current
	 * floor level, an elevator is drawn; when the altitude of both route points differs from the
	 * current floor level, the route line is drawn more transparent.
	 */
	private void drawRouteLine(ScreenPoint pt1, ScreenPoint pt2, float alt1, float alt2) {
		
		// With indoor tiles shown at an indoor level, a line with neither end on floorLevel is
		// drawn at alpha 64, otherwise at 192.
		if (mapView.showIndoorTiles && indoorActive) {
			if ((alt1 != floorLevel) && (alt2 != floorLevel)) {
				mapView.wayDefaultPaintOutline.setAlpha(64);
			} else {
				mapView.wayDefaultPaintOutline.setAlpha(192);
			}
		} else mapView.wayDefaultPaintOutline.setAlpha(192);
		
		// Equal altitudes draw a plain line. Otherwise, if the first point is on the current
		// floor, a lift icon is queued in liftIconRects and liftIcons for drawMap. Any other floor
		// change gets only a small dot.
		if (alt1 == alt2) {
			mapCanvas.drawLine(pt1.getX(), pt1.getY(), pt2.getX(), pt2.getY(),
					mapView.wayDefaultPaintOutline);
		} else if (alt1 == floorLevel) {
			// Lift icon bounds centred on the first point, the same size as the location marker; a
			// new bitmap is decoded for every queued icon.
			float locSize = 16 / ((overallZoomFactor / mapView.originalDensityZoomFactor) * 2);
			buttonRect.left = pt1.getX() - locSize;
			buttonRect.top = pt1.getY() - locSize;
			buttonRect.right = pt1.getX() + locSize;
			buttonRect.bottom = pt1.getY() + locSize;
			if (alt1 < alt2) {
				mapView.liftIconRects.add(new RectF(buttonRect));
				mapView.liftIcons.add(BitmapFactory.decodeResource(this.getResources(),
						MapResources.DrawableResources.lift_up));
			} else {
				mapView.liftIconRects.add(new RectF(buttonRect));
				mapView.liftIcons.add(BitmapFactory.decodeResource(this.getResources(),
						MapResources.DrawableResources.lift_down));
			}
		} else {
			// A radius of 2 world units, so the dot grows and shrinks with the zoom.
			mapCanvas.drawCircle(pt1.getX(), pt1.getY(), 2, mapView.wayDefaultPaintOutline);
		}
	}


	private void drawScaleBar(Canvas canvas) {
		// determine scale in world pixels
		GeoPoint geopt1 = coordTransformation.worldPixelToGeo(center.getX(), center.getY());
		// Two points 100 world units apart horizontally at the center give the longitude span used
		// for the scale.
		GeoPoint geopt2 = coordTransformation.worldPixelToGeo(center.getX() + 100, center.getY());
		// calculate meters / world pixel at geo location
		double earthRadius = 111225.0;
		// The constant is scaled by the cosine of the center latitude, so the value shrinks away
		// from the equator.
		double meterWorld = earthRadius
				* Math.cos(Math.toRadians(geopt1.getLatitude()));
		// scale comes from dividing 100000 by the span times meterWorld, adjusted by
		// originalDensityZoomFactor / density; width multiplies it by zoomFactor.
		double scale = 100000.0 / ((geopt2.getLongitude() - geopt1.getLongitude()) * meterWorld
				* mapView.originalDensityZoomFactor / mapView.density);
		float width = (float) scale * zoomFactor;
		String unit;
		int digits;
		// The feet value is taken before the metric branch can change width.
		float feet = 10 * width / 3.28084f;
		if (mapView.scaleUnit.equals("metric")) {
			// metric units:
			unit = "m";
			digits = 1000;
			if (width < 100) {
				width *= 1000;
				unit = "km";
			}
		} else {
			// US units:
			unit = "ft";
			digits = 10000;
			width = feet;
			if (feet < 116) { // smaller than 0.01 miles
				width *= 5280;
				unit = "miles";
			}
		}
		// reduce scale bar length to at most 100
		while (width > 100) {
			// Each step divides width and digits by the same factor in a 2, 2.5, 2 pattern, so the
			// label stays on 1, 2, 5 steps: width 480 with digits 1000 becomes 240 and 500, then
			// 96 and 200. digits is an int, so 500 / 2.5 gives exactly 200.
			width /= 2.0f;
			digits /= 2;
			if (width > 100) {
				width /= 2.5;
				digits /= 2.5;
				if (width > 100) {
					width /= 2.0f;
					digits /= 2;
				}
			}
		}
		// increase scale bar length to at least 35
		while (width < 35) {
			// The same pattern upward: width 20 with digits 1000 becomes 40 and 2000 and stops
			// there.
			width *= 2.0f;
			digits *= 2;
			if (width < 35) {
				width *= 2.5;
				digits *= 2.5;
				if (width < 35) {
					width *= 2.0f;
					digits *= 2;
				}
			}
		}
		// Singular label when the bar stands for exactly one mile.
		if (digits == 1 && unit.equals("miles")) {
			unit = "mile";
		}
		String value = digits + " " + unit;
		mapView.textPaint.setTextSize(16);
		float textWidth = mapView.textPaint.measureText(value);
		float start = 10;
		float stop = start + width;
		// The bar sits 15 overlay units above the bottom edge, starting 10 units from the left,
		// with its label centred 5 units above.
		float y = viewHeight / mapView.overlayDensityZoomFactor - 15;
		canvas.drawText(value, start + (width - textWidth) / 2, y - 5, mapView.textPaint);
		mapView.scalePaintOutline.setStrokeWidth(2);
		canvas.drawLine(start, y, stop, y, mapView.scalePaintOutline);
		canvas.drawLine(start, y - 5, start, y + 5,
				mapView.scalePaintOutline);
		canvas.drawLine(stop, y - 5, stop, y + 5,
				mapView.scalePaintOutline);
		// The text size is shared through mapView.textPaint, so it is left at 16 for the other
		// drawing code.
		mapView.textPaint.setTextSize(16);
	}


	protected void drawZoomButtons(Canvas canvas) {
		// The "large" setting scales every button dimension by 1.5.
		float zoomSizeFactor = 1.0f;
		if (mapView.zoomSize.equals("large")) {
			zoomSizeFactor = 1.5f;
		}
		float iconSize = 24 * zoomSizeFactor;
		float left = viewWidth / mapView.overlayDensityZoomFactor - iconSize - 10
				* zoomSizeFactor;
		// At normal size the buttons are 24 units, the column starts 34 units from the right edge
		// and 73 from the bottom, with a 10-unit gap between plus and minus.
		float top = viewHeight / mapView.overlayDensityZoomFactor - 2 * iconSize
				- 25 * zoomSizeFactor;
		// Hit areas are set from the same values as the drawing, so taps match what was drawn
		// last.
		zoomInButton.left = left;
		zoomInButton.top = top;
		zoomInButton.right = left + iconSize;
		zoomInButton.bottom = top + iconSize;
		zoomOutButton.left = left;
		zoomOutButton.top = top + iconSize + 10 * zoomSizeFactor;
		zoomOutButton.right = left + iconSize;
		zoomOutButton.bottom = top + 2 * iconSize + 10 * zoomSizeFactor;
		// draw background:
		buttonRect.left = left - 2 * zoomSizeFactor;
		buttonRect.top = top - 2 * zoomSizeFactor;
		buttonRect.right = left + iconSize + 2 * zoomSizeFactor;
		buttonRect.bottom = top + 2 * iconSize + 12 * zoomSizeFactor;
		canvas.drawRect(buttonRect, mapView.buttonBackgroundPaint);

		// draw plus
		Paint p;
		// Plus uses the normal paint when zoomLevel is below maxZoomLevel with indoor tiles shown
		// or below maxOSMZoomLevel, otherwise the faint paint.
		if ((mapView.showIndoorTiles && zoomLevel < mapView.maxZoomLevel) ||
				zoomLevel < mapView.maxOSMZoomLevel) {
			p = mapView.scalePaintOutline;
		} else {
			p = mapView.faintBlackStrokePaint;
		}
		p.setStrokeWidth(2);
		buttonRect.left = left;
		buttonRect.top = top;
		buttonRect.right = left + iconSize;
		buttonRect.bottom = top + iconSize;
		canvas.drawRect(buttonRect, p);
		canvas.drawLine(left + 4 * zoomSizeFactor, top + iconSize / 2, left + iconSize - 4
				* zoomSizeFactor, top + iconSize / 2, p);
		canvas.drawLine(left + iconSize / 2, top + 4 * zoomSizeFactor, left + iconSize / 2, top
				+ iconSize - 4 * zoomSizeFactor, p);
		// draw minus
		if (zoomLevel > mapView.minZoomLevel) {
			// Minus is faint only at the minimum level.
			p = mapView.scalePaintOutline;
		} else {
			p = mapView.faintBlackStrokePaint;
		}
		buttonRect.left = left;
		buttonRect.top = top + iconSize + 10 * zoomSizeFactor;
		buttonRect.right = left + iconSize;
		buttonRect.bottom = top + 2 * iconSize + 10 * zoomSizeFactor;
		canvas.drawRect(buttonRect, p);
		canvas.drawLine(left + 4 * zoomSizeFactor, top + iconSize / 2 + iconSize + 10
				* zoomSizeFactor, left + iconSize - 4 * zoomSizeFactor, top + iconSize / 2
				+ iconSize + 10 * zoomSizeFactor, p);
	}


	/**
	 * Draws a button which switches the display of the indoor tiles (pathways).
	 * 
	 * @param canvas
	 */
	private void drawIndoorButton(Canvas canvas) {
		float zoomSizeFactor = 1.0f;
		if (mapView.zoomSize.equals("large")) {
			zoomSizeFactor = 1.5f;
		}
		float iconSize = 24 * zoomSizeFactor;
		float left = viewWidth / mapView.overlayDensityZoomFactor - iconSize - 10
				* zoomSizeFactor;
		// Top-right placement; the extra iconSize / 6 leaves room for the slanted lines drawn
		// above the square.
		float top = iconSize / 6.0f + 10 * zoomSizeFactor;
		indoorButton.left = left;
		indoorButton.top = top;
		indoorButton.right = left + iconSize;
		indoorButton.bottom = top + iconSize;
		// draw background:
		buttonRect.left = left - 2 * zoomSizeFactor;
		buttonRect.top = top - 2 * zoomSizeFactor;
		buttonRect.right = left + iconSize + 2 * zoomSizeFactor;
		buttonRect.bottom = top + iconSize + 2 * zoomSizeFactor;
		canvas.drawRect(buttonRect, mapView.buttonBackgroundPaint);

		// draw indoor rectangle
		Paint p;
		// The icon's paint shows whether indoor tiles are on.
		if (mapView.showIndoorTiles)
			p = mapView.scalePaintOutline;
		else
			p = mapView.faintBlackStrokePaint;
		p.setStrokeWidth(2);
		buttonRect.left = left;
		buttonRect.top = top;
		buttonRect.right = left + iconSize;
		buttonRect.bottom = top + iconSize;
		canvas.drawRect(buttonRect, p);
		canvas.drawLine(left, top, left + iconSize / 2, top - iconSize / 6, p);
		canvas.drawLine(left, top + iconSize, left + iconSize / 2, top + 5 * iconSize / 6, p);
		canvas.drawLine(left + iconSize / 2, top - iconSize / 6, left + iconSize / 2, top + 5
				* iconSize / 6, p);
	}


	/**
	 * Draws up and down buttons with current floor level in between.
	 * 
	 * @param canvas
	 */
	private void drawFloorButtons(Canvas canvas) {
		float zoomSizeFactor = 1.0f;
		if (mapView.zoomSize.equals("large")) {
			zoomSizeFactor = 1.5f;
		}
		float iconSize = 24 * zoomSizeFactor;
		float left = viewWidth / mapView.overlayDensityZoomFactor
				- iconSize - 10 * zoomSizeFactor;
		// Placed below the indoor button: up arrow, floor number in the middle slot, then down
		// arrow, each iconSize tall.
		float top = iconSize * 7 / 6.0f + 20 * zoomSizeFactor;
		floorUpButton.left = left;
		floorUpButton.top = top;
		floorUpButton.right = left + iconSize;
		floorUpButton.bottom = top + iconSize;
		floorDownButton.left = left;
		// Only the top and bottom slots are hit areas; the middle slot with the number is not.
		floorDownButton.top = top + 2 * iconSize;
		floorDownButton.right = left + iconSize;
		floorDownButton.bottom = top + 3 * iconSize;

		// draw background:
		buttonRect.left = left - 2 * zoomSizeFactor;
		buttonRect.top = top - 2 * zoomSizeFactor;
		buttonRect.right = left + iconSize + 2 * zoomSizeFactor;
		buttonRect.bottom = top + 3 * iconSize + 2 * zoomSizeFactor;
		canvas.drawRect(buttonRect, mapView.buttonBackgroundPaint);

		mapView.scalePaintOutline.setStrokeWidth(2);
		buttonRect.left = left;
		buttonRect.top = top;
		buttonRect.right = left + iconSize;
		buttonRect.bottom = top + iconSize;
		canvas.drawRect(buttonRect, mapView.scalePaintOutline);
		canvas.drawLine(left + 1 * iconSize / 4, top + 2 * iconSize / 3, left + iconSize / 2, top
				+ 1 * iconSize / 3, mapView.scalePaintOutline);
		canvas.drawLine(left + 3 * iconSize / 4, top + 2 * iconSize / 3, left + iconSize / 2, top
				+ 1 * iconSize / 3, mapView.scalePaintOutline);
		// draw text
		String value = String.valueOf(floorLevel);
		// The number scales with the button size and is centred in the middle slot; the text size
		// goes back to 16 afterwards.
		mapView.textPaint.setTextSize(16 * zoomSizeFactor);
		float textWidth = mapView.textPaint.measureText(value);
		canvas.drawText(value, left + (iconSize - textWidth) / 2.0f, top + 7 * iconSize / 4,
				mapView.textPaint);

		// draw down button
		buttonRect.left = left;
		buttonRect.top = top + 2 * iconSize;
		buttonRect.right = left + iconSize;
		buttonRect.bottom = top + 3 * iconSize;
		canvas.drawRect(buttonRect, mapView.scalePaintOutline);
		canvas.drawLine(left + 1 * iconSize / 4, top + 7 * iconSize / 3, left + iconSize / 2, top
				+ 8 * iconSize / 3, mapView.scalePaintOutline);
		canvas.drawLine(left + 3 * iconSize / 4, top + 7 * iconSize / 3, left + iconSize / 2, top
				+ 8 * iconSize / 3, mapView.scalePaintOutline);
		mapView.textPaint.setTextSize(16);
	}


	/**
	 * draws copyright info about OpenStreetMap and MapQuest Open maps
	 * 
	 * @param canvas
	 */
	private void drawCredits(Canvas canvas) {
		// draw copyright info
		mapView.textPaint.setTextSize(10);
		String att = " Tiles Courtesy of MapQuest - \u00a9 OpenStreetMap contributors";
		// Right-aligned 4 units from the right edge with the baseline 2 units above the bottom;
		// the position is saved for tap handling.
		this.creditsX = viewWidth / mapView.overlayDensityZoomFactor - mapView.textPaint.measureText(att) - 4;
		this.creditsY = viewHeight / mapView.overlayDensityZoomFactor - 2;
		canvas.drawText(att, this.creditsX, this.creditsY, mapView.textPaint);
	}


	public MapAnnotation findAnnotationAt(ScreenPoint screenPt) {
		// Expects a point in view pixels; findNearestAnnotation converts it to world units.
		return findNearestAnnotation(screenPt.getX(), screenPt.getY());
	}


	private MapAnnotation findNearestAnnotation(float x, float y) {
		MapAnnotation bestAnnotation = null;
		// The starting value only needs to exceed any accepted distance, since hits are also
		// limited to labelSize.
		float minDistance = 999999;
		float dx;
		float dy;
		float distance;
		for (MapAnnotation a : mapView.visibleAnnotations) {
			// In the indoor view only annotations whose altitude equals floorLevel can be hit;
			// otherwise every visible annotation can.
			boolean showOnFloor = (mapView.showIndoorTiles && indoorActive && floorLevel == a
					.getLocation().getAltitude()) || (!mapView.showIndoorTiles || !indoorActive);

			if (showOnFloor && a.getPosition() != null) {
				// Distance is measured in world units from the tap to the annotation position
				// shifted by the label offset, itself converted from pixels.
				dx = (x / overallZoomFactor)
						- (a.getPosition().getX() + MapAnnotation.labelOffsetX / overallZoomFactor);
				dy = (y / overallZoomFactor)
						- (a.getPosition().getY() + MapAnnotation.labelOffsetY / overallZoomFactor);
				distance = (float) Math.sqrt(dx * dx + dy * dy);
				// Within labelSize the closest annotation wins; on equal distance the earlier one
				// in the list is kept.
				if ((distance <= MapAnnotation.labelSize) && (distance < minDistance)) {
					bestAnnotation = a;
					minDistance = distance;
				}
			}
		}
		return bestAnnotation;
	}


	@Override
	public String getName() {
		return this.viewName;
	}


	@Override
	public int getViewHeight() {
		return this.viewHeight;
	}


	@Override
	public int getViewOriginX() {
		return this.viewOriginX;
	}


	@Override
	public int getViewOriginY() {
		return this.viewOriginY;
	}


	@Override
	public int getViewWidth() {
		return this.viewWidth;
	}


	@Override
	public float getInitialViewHeight() {
		return initialViewHeight;
	}


	@Override
	public float getInitialViewOriginX() {
		return initialViewOriginX;
	}


	@Override
	public float getInitialViewOriginY() {
		return initialViewOriginY;
	}


	@Override
	public float getInitialViewWidth() {
		return initialViewWidth;
	}


	@Override
	public void setViewHeight(int height) {
		this.viewHeight = height;
	}


	@Override
	public void setViewOriginX(int originX) {
		this.viewOriginX = originX;
	}


	@Override
	public void setViewOriginY(int originY) {
		this.viewOriginY = originY;
	}


	@Override
	public void setViewWidth(int width) {
		this.viewWidth = width;
	}


	public MapCenter getCenter() {
		return center;
	}


	public GeoPoint getCenterCoordinates() {
		// Half the view size is converted into world units before being passed to screenToGeo.
		double xPos = this.getViewWidth() / 2.;
		double yPos = this.getViewHeight() / 2.;
		xPos /= overallZoomFactor;
		yPos /= overallZoomFactor;
		return coordTransformation.screenToGeo(xPos, yPos);
	}


	public int getCenterTileX() {
		return this.centerTileX;
	}


	public int getCenterTileY() {
		return this.centerTileY;
	}


	public MapProjection getCoordTransformation() {
		return coordTransformation;
	}


	public int getFloorLevel() {
		return floorLevel;
	}


	public Canvas getMapCanvas() {
		return this.mapCanvas;
	}


	public MapView getMapView() {
		return mapView;
	}


	public double getOffsetX() {
		return this.offsetX;
	}


	public double getOffsetY() {
		return this.offsetY;
	}


	public float getOverallZoomFactor() {
		return overallZoomFactor;
	}


	public int getZoomLevel() {
		return zoomLevel;
	}


	/**
	 * Returns whether the current zoom level is equivalent to an indoor map or not.
	 */
	public boolean isIndoorZoomLevel() {
		return (this.zoomLevel >= mapView.minIndoorZoomLevel);
	}


	public void setCenterLonLat(double longitude, double latitude) {
		// The coordinates are converted with the current projection, so the center matches the
		// current zoomLevel.
		setCenter(this.getCoordTransformation().toWorldPixel(longitude, latitude));
	}


	public void setCenter(MapCenter c) {
		// Stores the reference, so later pans and zooms change the caller's MapCenter object too.
		this.center = c;
	}


	public void setCenter(GeoPoint c) {
		MapCenter pix = this.getCoordTransformation().toWorldPixel(c.getLongitude(), c.getLatitude());
		setCenter(pix);
	}


	public void setCenter(Location c) {
		MapCenter pix = this.getCoordTransformation().toWorldPixel(c.getLongitude(), c.getLatitude());
		setCenter(pix);
	}


	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}


	/**
	 * Any other mode string leaves the mode unchanged.
	 */
	public void setMode(String mapMode) {
		if (mapMode.equals("MapMode")) {
			mapView.mode = 0; // Map Mode
		} else if (mapMode.equals("GigapixelMode")) {
			mapView.mode = 1; // Gigapixel mode standard
		}
	}


	public void setRouteInitialView(int i) {
		routeInitialView = i;
	}


	public void setZoomLevel(int l) {
		// The center is not rescaled here, unlike in zoomIn and zoomOut, so the caller has to set
		// a center that matches the new level.
		this.zoomLevel = l;
		if (zoomLevel > mapView.maxZoomLevel) {
			zoomLevel = mapView.maxZoomLevel;
		}
		if (zoomLevel < mapView.minZoomLevel) {
			zoomLevel = mapView.minZoomLevel;
		}
	}


	public void setMarkerAt(MotionEvent e) {
		// Converts the touch to view pixels and then world units before projecting;
		// mapView.location must be non-null.
		float x = e.getX() - this.viewOriginX;
		float y = e.getY() - this.viewOriginY;
		GeoPoint pos = this.coordTransformation.screenToGeo(x / overallZoomFactor, y / overallZoomFactor);
		mapView.location.setLatitude(pos.getLatitude());
		mapView.location.setLongitude(pos.getLongitude());
		mapView.invalidate();
	}


	/**
	 * Handle touch.
	 * 
	 * @param event
	 *            the event
	 */
	@Override
	public boolean handleTouch(View v, MotionEvent event) {
		// Events arrive in the owner's coordinates and are shifted to this view's origin.
		float x = event.getX() - viewOriginX;
		float y = event.getY() - viewOriginY;

		// A long press fires on any event that arrives after the timeout while the finger stayed
		// within density pixels of the press point and no pinch happened; zeroing lastTapTime
		// makes it fire only once.
		if ((pinchCount == 0) && (lastTapTime > 0) && (event.getEventTime() - lastTapTime > longPressTimeout)
				&& (Math.abs(pressPoint.getX() - x) < mapView.density)
				&& (Math.abs(pressPoint.getY() - y) < mapView.density)) {
			lastTapTime = 0;
			handleLongPress(event);
		}


		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A down counts as a new sequence only when no tap is pending or the double-tap
				// window has passed; otherwise it is the second tap and the sequence state is
				// kept.
				if ((lastTapTime == 0) || (event.getEventTime() - lastTapTime > doubleTapWindow)) {
					lastTapTime = event.getDownTime();
					upHandled = false;
					pinchCount = 0;
				}
				dragPoint.setX(x);
				dragPoint.setY(y);
				pressPoint.setX(dragPoint.getX());
				pressPoint.setY(dragPoint.getY());
				touchMode = 1; // drag
				break;
			case MotionEvent.ACTION_UP:
				// On the first up, a long hold is handled as a late long press, and an up at the
				// last drag point, i.e. with no map movement, is treated as a tap.
				if (!upHandled) { // first ACTION.UP occurrence
					upHandled = true;
					if ((pinchCount == 0) && (lastTapTime > 0)
							&& (event.getEventTime() - lastTapTime > longPressTimeout)) {
						if ((Math.abs(pressPoint.getX() - x) < mapView.density)
								&& (Math.abs(pressPoint.getY() - y) < mapView.density)) {
							// handle any missed long press here
							DebugLog.debug("MapView", "onLongPress bei ACTION.UP; should not happen");
							handleLongPress(event);
						}
						lastTapTime = 0;
					} else if (dragPoint.getX() == x && dragPoint.getY() == y) {
						// no change; handle as button tap
						handleButtonTap(event);
					}
				} else if (pinchCount == 0) { // second ACTION.UP occurrence: possible double-tap
					// A second up within the window, with no pinch in between, zooms in at the
					// tapped point.
					if (event.getEventTime() - lastTapTime < doubleTapWindow) {
						handleOneFingerDoubleTap(event);
						lastTapTime = 0;
					}
				} else if (pinchCount == 2) { // two-finger double tap?
					// After exactly two two-finger lifts within the window, the map zooms out
					// around the pinch midpoint.
					if (event.getEventTime() - lastTapTime < doubleTapWindow) {
						handleTwoFingerDoubleTap(event);
						lastTapTime = 0;
					}
				}
				// Ending the gesture resets pinchScale so drawMap stops applying pinch steps.
				touchMode = 0; // none
				pinchScale = 1.0f;
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging moves the center; dragPoint advances only when the move passed
				// moveMap's threshold.
				if (touchMode == 1) { // drag
					dragPoint = updateDragPoint(event, dragPoint);
				} else if (touchMode == 2) { // zoom
					// Each move stores the ratio to the previous distance, e.g. 220 / 200 = 1.1,
					// which drawMap multiplies into zoomFactor; distances of 10 pixels or less are
					// ignored.
					float d = pinchDistance(event);
					if (d > 10) {
						pinchScale = d / pinchStartDistance;
						pinchStartDistance = d;
						mapView.invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger starts pinch mode only if the fingers are more than 10 pixels
				// apart.
				pinchStartDistance = pinchDistance(event);
				if (pinchStartDistance > 10) {
					computePinchCenter(pinchCenter, event);
					touchMode = 2; // zoom
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// At two pointers one finger is lifting, counted as one two-finger lift; otherwise
				// the pending tap is dropped.
				if (event.getPointerCount() == 2) {
					pinchCount++; // reset in ACTION_DOWN
				} else {
					lastTapTime = 0; // reset only if both fingers are up
				}
				touchMode = 0; // none
				pinchScale = 1.0f;
				break;
		}
		return true;
	}


	/**
	 * Check for a tap on a button icon.
	 */
	public boolean handleButtonTap(MotionEvent event) {
		// Button rectangles are in overlay units, so the tap is divided by the overlay factor
		// instead of overallZoomFactor.
		float x = event.getX() - viewOriginX;
		float y = event.getY() - viewOriginY;
		x /= mapView.overlayDensityZoomFactor;
		y /= mapView.overlayDensityZoomFactor;
		if (mapView.showZoomControls) {
			if (x >= zoomInButton.left && x <= zoomInButton.right && y >= zoomInButton.top
					&& y <= zoomInButton.bottom) {
				DebugLog.debug("MapView", "ZoomIn button pressed");
				zoomIn();
				// reset zoomFactor to avoid auto switching to next map level:
				zoomFactor = 1.0f;
				return true;
			}

			if (x >= zoomOutButton.left && x <= zoomOutButton.right && y >= zoomOutButton.top
					&& y <= zoomOutButton.bottom) {
				DebugLog.debug("MapView", "ZoomOut button pressed");
				zoomOut();
				zoomFactor = 1.0f;
				return true;
			}
		}
		// Toggles the indoor tile layer; the next drawMap recomputes secondaryFloor from it.
		if (tileManager.offline && mapView.showIndoorButton && indoorActive) {
			if (x >= indoorButton.left && x <= indoorButton.right && y >= indoorButton.top
					&& y <= indoorButton.bottom) {
				DebugLog.debug("MapView", "indoorButton pressed");
				mapView.showIndoorTiles = !mapView.showIndoorTiles;
				mapView.invalidate();
				return true;
			}
		}

		// only if indoor maps should be displayed, check for floor buttons:
		if (tileManager.offline && mapView.showFloorButtons && mapView.showIndoorTiles && indoorActive) {
			if (x >= floorUpButton.left && x <= floorUpButton.right && y >= floorUpButton.top
					&& y <= floorUpButton.bottom) {
				DebugLog.debug("MapView", "floorUpButton pressed");
				// The floor changes with no bounds; the next frame requests tiles for the new
				// floor.
				this.floorLevel++;
				mapView.invalidate();
				return true;
			}
			if (x >= floorDownButton.left && x <= floorDownButton.right && y >= floorDownButton.top
					&& y <= floorDownButton.bottom) {
				DebugLog.debug("MapView", "floorDownButton pressed");
				this.floorLevel--;
				mapView.invalidate();
				return true;
			}
		}

		// handle tap to credits link
		if (mapView.mode == 0 && x >= this.creditsX && y >= this.creditsY - 10) {
			// A credits tap does not return, so the tap also reaches handleMapTap.
			DebugLog.debug("MapView", "credits link pressed");
			mapView.mapViewController.openCopyright();
		}

		return handleMapTap(event);
	}


	/**
	 * Check for a tap on the map.
	 */
	public boolean handleMapTap(MotionEvent event) {
		// handleMapTap ends every tap path that no button consumed and always returns true.
		float x = event.getX() - viewOriginX;
		float y = event.getY() - viewOriginY;
		AnnotationBox b = mapView.annotationBox;
		// An open annotation box is tested in world units; a tap inside it whose annotation has a
		// layer and a tag goes to that layer's onTap, any other tap closes the box.
		if (b != null) {
			x /= overallZoomFactor;
			y /= overallZoomFactor;
			if ((x >= b.getLeft()) && (x <= b.getRight()) && (y >= b.getTop()) && (y <= b.getBottom())) {
				if ((b.getAnnotation().getLayer() != null) && (b.getAnnotation().getTag() != null)) {
					b.getAnnotation().getLayer().onTap(b.getAnnotation());
					return true;
				}
			}
			// outside of tip, close tip box
			mapView.selectedAnnotation = null;
			mapView.invalidate();
		}
		
		// check whether an annotation has been tapped
		MapAnnotation a = findAnnotationAt(dragPoint);
		// Uses dragPoint rather than this event, which on a tap without movement is the press
		// position; tapping the selected annotation again deselects it.
		if (a != null) {
			if (mapView.selectedAnnotation == a) {
				mapView.selectedAnnotation = null;
			} else {
				mapView.selectedAnnotation = a;
			}
			mapView.invalidate();
		}
		
		return true;
	}


	/**
	 * Long-click event handler: sets the location marker and updates the route.
	 */
	public void handleLongPress(MotionEvent event) {
		float x = event.getX() - viewOriginX;
		float y = event.getY() - viewOriginY;
		// The press position is converted to world units and then to coordinates for the log and
		// the route update.
		GeoPoint pt = this.coordTransformation.screenToGeo(x / overallZoomFactor, y / overallZoomFactor);

		DebugLog.debug("MapView", "-- onLongPress x=" + (int) x + " y=" + (int) y + " coord=" + pt.toString());
		// The marker and route move only when automatic positioning and location display are off
		// and a route exists.
		if (!mapView.autoPositioning && !mapView.showLocation && mapView.geoPoints != null) {
			setMarkerAt(event);
			RouteFinder.getInstance().updateRoute(pt);
		}
		mapView.invalidate();
	}


	/**
	 * Double-click event handler: zooms to double-clicked point but does not create waypoint.
	 */
	public void handleOneFingerDoubleTap(MotionEvent event) {
		DebugLog.debug("MapView", "onOneFingerDoubleTap");
		// determine coordinate of clicked point and zoom in
		float x = event.getX() - viewOriginX;
		float y = event.getY() - viewOriginY;
		// convert screen x,y to centered image x,y
		center.setX(center.getX() + x / overallZoomFactor - viewWidth / overallZoomFactor / 2.0f);
		center.setY(center.getY() + y / overallZoomFactor - viewHeight / overallZoomFactor / 2.0f);
		// The center is first moved to the tapped world point; zoomIn doubles it, so that point is
		// centred at the new level, e.g. a tap 100 pixels right of the middle at factor 2 moves
		// the center 50 units.
		zoomIn();
	}


	/**
	 * Zoom-out on two-finger double-tap handler
	 */
	public void handleTwoFingerDoubleTap(MotionEvent event) {
		DebugLog.debug("MapView", "onTwoFingerDoubleTap");
		// use pinch center
		center.setX(center.getX() + this.pinchCenter.x / overallZoomFactor - viewWidth / overallZoomFactor
				/ 2.0f);
		// Same as the one-finger case, using the pinch midpoint saved at the second finger's down.
		center.setY(center.getY() + this.pinchCenter.y / overallZoomFactor - viewHeight / overallZoomFactor
				/ 2.0f);
		zoomOut();
	}


	private float pinchDistance(MotionEvent ev) {
		// Reads pointers 0 and 1, so the event must carry at least two pointers.
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}


	private void computePinchCenter(PointF center, MotionEvent event) {
		// Both pointer coordinates are shifted by the view origin before averaging, giving view
		// coordinates.
		center.set(
				(event.getX(0) + event.getX(1) - viewOriginX * 2) / 2.0f,
				(event.getY(0) + event.getY(1) - viewOriginY * 2) / 2.0f);
	}


	/*-----[ MOVE ]----------------------------------------------------------------*/
	public ScreenPoint updateDragPoint(MotionEvent me, ScreenPoint dragPoint) {
		float x = me.getX() - viewOriginX;
		float y = me.getY() - viewOriginY;
		// The delta is previous minus current, so dragging the finger right moves the center left
		// and the map follows the finger.
		boolean dragged = moveMap(dragPoint.getX() - x, dragPoint.getY() - y);
		if (dragged) {
			dragPoint.setX(x);
			dragPoint.setY(y);
			mapView.invalidate();
		}
		return dragPoint;
	}


	public boolean moveMap(float dx, float dy) {
		boolean dragged = false;
		// Moves smaller than 2 * overallZoomFactor screen pixels in both axes are ignored, e.g.
		// under 3 pixels at factor 1.5; dragPoint then stays put, so small moves add up until one
		// passes.
		if ((Math.abs(dx) < overallZoomFactor * 2) && (Math.abs(dy) < overallZoomFactor * 2)) {
			// ignore drags that are so small they cause jitters
		} else {
			// Prevent moving the image outside of its boundaries
			if (mapView.mode == 1) { // Gigapixel mode
				// Gigapixel mode clamps both axes to the image bounds, as drawMap does.
				double imgWidth = mapWidth * Math.pow(2, zoomLevel - 3);
				double imgHeight = mapHeight * Math.pow(2, zoomLevel - 3);

				double centerX = center.getX() + (dx / overallZoomFactor);
				if (centerX > imgWidth - viewWidth / 2 / overallZoomFactor) {
					centerX = imgWidth - viewWidth / 2 / overallZoomFactor;
				}
				if (centerX < viewWidth / 2 / overallZoomFactor) {
					centerX = viewWidth / 2 / overallZoomFactor;
				}
				DebugLog.debug("MapView", "move x=" + (int) centerX + " maxX=" + (int) imgWidth + " dx=" + (int) dx
						+ " w=" + viewWidth / 2 + " ozf=" + overallZoomFactor);

				double centerY = center.getY() + (dy / overallZoomFactor);
				if (centerY > imgHeight - viewHeight / 2 / overallZoomFactor) {
					centerY = imgHeight - viewHeight / 2 / overallZoomFactor;
				}
				if (centerY < viewHeight / 2 / overallZoomFactor) {
					centerY = viewHeight / 2 / overallZoomFactor;
				}

				this.center.setX(centerX);
				this.center.setY(centerY);
			} else { // Map mode
				// Map mode clamps only vertically to the world height 256 * 2^zoomLevel;
				// horizontal movement has no bound here.
				double imgHeight = 256 * Math.pow(2, zoomLevel);

				double centerY = center.getY() + (dy / overallZoomFactor);
				if (centerY < viewHeight / 2 / overallZoomFactor) {
					centerY = viewHeight / 2 / overallZoomFactor;
				} else if (centerY > imgHeight - viewHeight / 2 / overallZoomFactor) {
					centerY = imgHeight - viewHeight / 2 / overallZoomFactor;
				}
				this.center.setX(center.getX() + (dx / overallZoomFactor));
				this.center.setY(centerY);
			}

			// A drag cancels any pending level-change rebuild, so the next frame uses the normal
			// tile pass.
			this.zoomingIn = false;
			this.zoomingOut = false;
			dragged = true;
		}
		return dragged;
	}


	/**
	 * Zooms in one level if possible.
	 */
	private void zoomIn() {
		// Going above maxOSMZoomLevel is only allowed with offline indoor tiles shown.
		if ((tileManager.offline && mapView.showIndoorTiles && zoomLevel < mapView.maxZoomLevel) ||
				zoomLevel < mapView.maxOSMZoomLevel) {
			// The flag is set before the level changes so drawMap skips the gray clear and
			// drawTileGrid builds enlarged tiles.
			this.zoomingIn = true;
			this.setZoomLevel(zoomLevel + 1);
			// World coordinates double per level, e.g. center (1000, 600) becomes (2000, 1200).
			center.setX(center.getX() * 2);
			center.setY(center.getY() * 2);

			DebugLog.debug("MapView", "Zoom In to zoomLevel " + zoomLevel + ": x=" + (int) center.getX() + " y="
					+ (int) center.getY());
			refreshTiles();
			mapView.invalidate();
		}
	}


	/**
	 * Zooms out one level if possible.
	 */
	private void zoomOut() {
		// Zooming out halves the center; gigapixel mode then clamps it with the current
		// overallZoomFactor.
		if (zoomLevel > mapView.minZoomLevel) {
			this.zoomingOut = true;
			this.setZoomLevel(zoomLevel - 1);

			// Prevent moving the image beyond its borders
			if (mapView.mode == 1) { // Gigapixel mode
				double imgWidth = mapWidth * Math.pow(2, zoomLevel - 3);
				double imgHeight = mapHeight * Math.pow(2, zoomLevel - 3);

				// keep the center inside the image bounds
				double centerX = center.getX() / 2;
				// The bounds use the new zoomLevel, set by setZoomLevel above.
				if (centerX > imgWidth - viewWidth / 2 / overallZoomFactor) {
					centerX = imgWidth - viewWidth / 2 / overallZoomFactor;
				}
				if (centerX < viewWidth / 2 / overallZoomFactor) {
					centerX = viewWidth / 2 / overallZoomFactor;
				}
				double centerY = center.getY() / 2;
				if (centerY > imgHeight - viewHeight / 2 / overallZoomFactor) {
					centerY = imgHeight - viewHeight / 2 / overallZoomFactor;
				}
				if (centerY < viewHeight / 2 / overallZoomFactor) {
					centerY = viewHeight / 2 / overallZoomFactor;
				}

				this.center.setX(centerX);
				this.center.setY(centerY);
			} else {
				// Map mode only halves the center, e.g. (2000, 1200) becomes (1000, 600).
				this.center.setX(center.getX() / 2);
				this.center.setY(center.getY() / 2);
			}

			DebugLog.debug("MapView", "Zoom Out to zoomLevel " + zoomLevel + ": x=" + (int) center.getX() + " y="
					+ (int) center.getY());
			// Pending downloads are dropped on every level change before the next frame requests
			// tiles for the new level.
			refreshTiles();
			mapView.invalidate();
		}
	}


	/**
	 * Clears the pending tile downloads of the tile manager.
	 */
	private void refreshTiles() {
		// Only the tile manager's download queue is cleared; the tiles this view holds stay until
		// the next frame releases them.
		tileManager.clearDownloads();
	}

}
