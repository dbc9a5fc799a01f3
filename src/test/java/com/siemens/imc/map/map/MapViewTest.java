/*
 * Drives MapView under Robolectric with native graphics. Each test builds a 400 by 300 view
 * centred on a fixed longitude and latitude, with tiles fetched from a templated tile server into
 * a temporary cache folder, then draws into a shared bitmap and reads pixels. Downloads and
 * decodes finish on other threads, so waitFor idles the main looper and polls. The tests cover
 * tile drawing, screen and geo conversion, route fitting, zooming and the tile queue, geo-fence
 * drawing and the centre target. Other tests in these packages reuse newMapView and waitFor.
 */
package com.siemens.imc.map.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.siemens.imc.map.annotation.GeoFenceAnnotation;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.map.projection.ScreenPoint;
import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(SiaraTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
	/**
	 * Tile URL template; the zoom/x/y.png layout checked in the cache below follows the same
	 * order.
	 */
	static final String TILES = "http://otile1.mqcdn.com/tiles/1.0.0/osm/{z}/{x}/{y}.png";

	@Rule
	public TemporaryFolder cache = new TemporaryFolder();
	MapView mapView;
	/**
	 * Shared target for every draw; its 400 by 300 size matches the layout, so pixel (200, 150) is
	 * the view centre.
	 */
	Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);

	/** Polls with the main looper idled, for results that arrive from HTTP and decode threads. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 200 rounds of 50 ms, about 10 s, then asserts the condition so that a
		// timeout fails the test.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static MapView newMapView(File cacheRoot) {
		// The native runtime sets up its JNI class references on the first file decode, which
		// aborts the VM when that happens on a decode thread: decode once here first.
		BitmapFactory.decodeFile("src/main/res/drawable/pin_red.png");
		MapView mapView = new MapView(RuntimeEnvironment.getApplication());
		mapView.setLocalTileRootDirectory(cacheRoot.getPath());
		mapView.setMapServerPath(TILES);
		return mapView;
	}

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		mapView = newMapView(cache.getRoot());
		mapView.layout(0, 0, 400, 300);
		mapView.start();
		// Centres tile view 0 on longitude 8.5417, latitude 47.3769, the point that
		// screenAndGeoConversionsAgree reads back.
		mapView.getTileViewAt(0).setCenterLonLat(8.5417, 47.3769);
	}

	int drawAndPick() {
		mapView.draw(new Canvas(shot));
		return shot.getPixel(200, 150);
	}

	@Test
	public void drawsDownloadedTilesIntoTheCanvas() throws Exception {
		MapTileView view = mapView.getTileViewAt(0);
		mapView.setLocation(null); // no location marker over the view centre
		drawAndPick();
		double x = view.getCenter().getX(), y = view.getCenter().getY();
		// Tiles are 256 pixels square, so the centre's pixel coordinates divided by 256 give the
		// tile column and row; x = 68000 gives column 265.
		File tile = new File(mapView.tileManager.getMapTilesDir(), view.getZoomLevel() + "/" + (int) (x / 256) + "/" + (int) (y / 256) + ".png");
		waitFor(() -> tile.length() > 0);
		// The remainder locates the same pixel inside the downloaded PNG: 68000 % 256 = 160.
		int tileColour = BitmapFactory.decodeFile(tile.getPath()).getPixel((int) x % 256, (int) y % 256);
		// Redraws until the pixel at the view centre equals that tile pixel, which means the
		// downloaded bitmap is on screen.
		waitFor(() -> drawAndPick() == tileColour);
	}

	@Test
	public void screenAndGeoConversionsAgree() {
		MapTileView view = mapView.getTileViewAt(0);
		drawAndPick();
		GeoPoint center = view.getCenterCoordinates();
		assertEquals(8.5417, center.getLongitude(), 1e-6);
		assertEquals(47.3769, center.getLatitude(), 1e-6);
		ScreenPoint p = view.getCoordTransformation().toScreen(center);
		// toScreen gives coordinates before the overall zoom: the centre pixel (200, 150) divided
		// by that factor, for example 100 and 75 at factor 2.
		assertEquals(200 / view.getOverallZoomFactor(), p.getX(), 1e-3);
		assertEquals(150 / view.getOverallZoomFactor(), p.getY(), 1e-3);
	}

	@Test
	public void drawsRouteLineFittedIntoTheView() throws Exception {
		// The first corridor of the stand-in's building 1, a straight east-west line.
		GeoPoint from = new GeoPoint(11.56810, 48.13710), to = new GeoPoint(11.56830, 48.13710);
		MapView route = newMapView(cache.newFolder());
		route.setGeoPoints(new GeoPoint[] {from, to});
		route.layout(0, 0, 400, 300);
		route.start();
		route.draw(new Canvas(shot));
		MapTileView view = route.getTileViewAt(0);
		// The two points are 0.0002 degrees of longitude apart, and fitting them picks zoom 18
		// with their midpoint, 11.56820, as centre.
		assertEquals(18, view.getZoomLevel());
		assertEquals(11.56820, view.getCenterCoordinates().getLongitude(), 1e-6);
		assertEquals(48.13710, view.getCenterCoordinates().getLatitude(), 1e-6);
		float z = view.getOverallZoomFactor();
		ScreenPoint a = view.getCoordTransformation().toScreen(from), b = view.getCoordTransformation().toScreen(to);
		// Scales the points back to bitmap pixels by z, samples 5 px right of the segment's
		// midpoint on its row, and expects the strongly red route line.
		int line = shot.getPixel((int) ((a.getX() + b.getX()) / 2 * z) + 5, (int) (a.getY() * z));
		assertTrue(Color.red(line) > 200 && Color.green(line) < 100);
	}

	@Test
	public void tileManagerGetsTheOsmZoomRangeAndTileSize() {
		// The tile manager takes 3 and 18 as its zoom limits and 256 as the tile edge for this
		// server.
		assertEquals(3, mapView.tileManager.minZoom);
		assertEquals(18, mapView.tileManager.maxZoom);
		assertEquals(256, mapView.tileManager.tileSize);
	}

	/** Draws, then waits until every tile of the view has its downloaded bitmap. */
	void drawUntilTilesLoaded(MapTileView view) throws Exception {
		mapView.setLocation(null);
		drawAndPick();
		// Waits until no tile is loading and each has a bitmap, then draws again so the view
		// paints them.
		waitFor(() -> view.tiles.stream().allMatch(t -> !t.loading && t.bitmap != null));
		drawAndPick();
	}

	void doubleTapCenter(MapTileView view) {
		long t = SystemClock.uptimeMillis();
		// Sends one ACTION_DOWN at the view centre straight to the double-tap handler.
		view.handleOneFingerDoubleTap(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
	}

	@Test
	public void zoomInBlowsUpParentsAndReleasesEachTileOnce() throws Exception {
		MapTileView view = mapView.getTileViewAt(0);
		drawUntilTilesLoaded(view);
		doubleTapCenter(view);
		assertEquals(16, view.getZoomLevel());
		drawAndPick();
		// The queue size equals its distinct count, so no tile was queued twice, and no tile still
		// shown may sit in the queue.
		assertEquals(TileManager.tileQueue.size(), new HashSet<Tile>(TileManager.tileQueue).size());
		for (Tile t : view.tiles) {
			assertFalse(TileManager.tileQueue.contains(t));
		}
	}

	@Test
	public void zoomInAtTheHighestOsmLevelStartsNoLevelSwitch() throws Exception {
		MapTileView view = mapView.getTileViewAt(0);
		view.setZoomLevel(18);
		view.setCenterLonLat(8.5417, 47.3769);
		drawUntilTilesLoaded(view);
		doubleTapCenter(view);
		assertEquals(18, view.getZoomLevel());
		// At level 18 the tap must neither change the level nor set the zoom-in flag.
		assertFalse(view.zoomingIn);
	}

	@Test
	public void geoFenceWithoutVerticesDraws() {
		// Passes when drawing a fence that was never given vertices throws nothing.
		new GeoFenceAnnotation().draw(mapView.getTileViewAt(0));
	}

	@Test
	public void centerTargetIsDrawnAtTheCenterOfThePaddedContent() {
		MapCenterTarget target = new MapCenterTarget(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		target.setPadding(100, 40, 0, 0);
		target.layout(0, 0, 300, 100);
		Bitmap b = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
		target.draw(new Canvas(b));
		// Padding (100, 40) on a 300 by 100 view leaves content of 200 by 60 starting at (100,
		// 40), so its centre is (200, 70).
		assertEquals(Color.BLACK, b.getPixel(200, 70));
	}
}
