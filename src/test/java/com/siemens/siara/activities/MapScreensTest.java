/*
 * Drives MapActivity and GPSPicker as reached from the main screen. Graphics run natively so drawn
 * pixels can be compared with tile images on disk. setUp starts StandIn, grants fine location and
 * enables the GPS provider so simulated locations arrive. Gestures are sent as synthetic
 * MotionEvents built from the shared time field, and shot draws the whole window into a bitmap
 * before centres or pixels are read. Slow work such as tile downloads is polled with
 * MapViewTest.waitFor. The map test walks pins, panning, zooming, settings, location, caches and
 * the credits link; the picker test checks the coordinates handed back to the asset editor.
 */
package com.siemens.siara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.siemens.imc.map.annotation.MapAnnotation;
import com.siemens.imc.map.map.MapSettingsActivity;
import com.siemens.imc.map.map.MapTileView;
import com.siemens.imc.map.map.MapView;
import com.siemens.imc.map.map.MapViewTest;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The asset map and the GPS picker, reached from the login screen against the tile stand-in. */
@RunWith(SiaraTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreensTest {
	/**
	 * Base event time for gestures. drag, and tap with offset 0, move it 10 s ahead, so separate
	 * gestures never fall within the double-tap window.
	 */
	private long time = SystemClock.uptimeMillis();

	@Before
	public void setUp() {
		StandIn.start();
		// The first file decode must happen on the main thread (see MapViewTest).
		BitmapFactory.decodeFile("src/main/res/drawable/pin_red.png");
		// Without this permission and an enabled provider, the simulated locations below would not
		// reach the map's listener.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void assetMapShowsTilesPinsLocationAndItsMenu() throws Exception {
		MainActivity main = mainScreen();
		Long user = SiaraApplication.getInstance().getCurrentUser().getId();
		// One asset placed and one with null coordinates; only the placed one may turn into a pin.
		Asset pinned = saveAsset(user, "Pump", 48.1380, 11.5760);
		Asset unplaced = saveAsset(user, "Valve", null, null);
		// Selects the assets tab (index 1), the one the map item is clicked on.
		main.getActionBar().setSelectedNavigationItem(1);
		shadowOf(main).clickMenuItem(R.id.action_map);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		MapActivity map = controller.get();
		MapView mapView = map.mapView;
		MapTileView view = mapView.getTileViewAt(0);
		Menu menu = new RoboMenu(map);
		// The menu is built on a RoboMenu so its item count can be asserted.
		assertTrue(map.onCreateOptionsMenu(menu));
		assertEquals(5, menu.size());

		List<Object> tags = new ArrayList<>();
		// The map's private annotations list is read by reflection; each pin's tag is the Asset it
		// was made from.
		for (MapAnnotation pin : ReflectionHelpers.<List<MapAnnotation>>getField(mapView, "annotations")) {
			tags.add(pin.getTag());
		}
		assertTrue(tags.contains(pinned));
		assertFalse(tags.contains(unplaced));

		// Tiles come from the stand-in, land on disk and are drawn.
		File tiles = new File(map.getCacheDir(), "maptiles/MapTiles");
		waitForTileAtCentre(map, view, tiles);

		// Drag pans by the finger's way; a double tap zooms in.
		GeoPoint before = view.getCenterCoordinates();
		drag(mapView, 200, 200, -100, 0);
		shot(map);
		GeoPoint after = view.getCenterCoordinates();
		// At zoom 17 the world is 256 << 17 = 33,554,432 map pixels wide, so one pixel is about
		// 1.07e-5 degrees of longitude. Moving the finger 100 screen pixels left moves the centre
		// east by 100 / zoom factor of those. With a factor of 2 that is about 5.36e-4 degrees.
		// Latitude must not change.
		assertEquals(100 / view.getOverallZoomFactor() * 360.0 / (256 << 17), after.getLongitude() - before.getLongitude(), 1e-9);
		assertEquals(before.getLatitude(), after.getLatitude(), 1e-9);
		// Two taps 100 ms apart share one base time, which counts as a double tap and raises the
		// zoom from 17 to 18.
		tap(mapView, 160, 200, 0);
		tap(mapView, 160, 200, 100);
		assertEquals(18, view.getZoomLevel());
		waitForTileAtCentre(map, view, tiles);

		// Settings: zoom buttons and the location display switched on; the map takes them up on return.
		shadowOf(map).clickMenuItem(R.id.settings);
		Intent settingsIntent = shadowOf(map).getNextStartedActivity();
		assertEquals(MapSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
		// Pausing the map before the settings screen and resuming it after mimics leaving and
		// coming back.
		controller.pause();
		ActivityController<MapSettingsActivity> settings = Robolectric.buildActivity(MapSettingsActivity.class, settingsIntent).setup();
		check(settings.get(), "pref_show_zoom");
		check(settings.get(), "pref_show_location");
		settings.pause().stop().destroy();
		controller.resume();
		assertTrue(mapView.getShowZoomControls());

		// The zoom-out button takes the map back to 17.
		shot(map);
		// The button rectangle is kept in overlay units, so it is scaled by the overlay density
		// factor to get touch coordinates.
		RectF out = ReflectionHelpers.getField(view, "zoomOutButton");
		float density = mapView.getOverlayDensityZoomFactor();
		tap(mapView, out.centerX() * density, out.centerY() * density, 0);
		assertEquals(17, view.getZoomLevel());

		// A fix, then "my position": the map centres on it under the location marker.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1385);
		fix.setLongitude(11.5770);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) map.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		// Waits until the map has taken up the simulated location, before "my position" can centre
		// on it.
		MapViewTest.waitFor(() -> mapView.getLocation() != null && mapView.getLocation().getLatitude() == 48.1385);
		shadowOf(map).clickMenuItem(R.id.my_position);
		shot(map);
		assertEquals(48.1385, view.getCenterCoordinates().getLatitude(), 1e-6);
		assertEquals(11.5770, view.getCenterCoordinates().getLongitude(), 1e-6);
		// A pixel of the marker image, compared later with the window pixel at the map view's
		// centre.
		int marker = BitmapFactory.decodeFile("src/main/res/drawable/current_location.png").getPixel(16, 16);
		int[] xy = new int[2];
		// The shot covers the whole window, so the map view's window offset is added to its own
		// centre.
		mapView.getLocationInWindow(xy);
		MapViewTest.waitFor(() -> shot(map).getPixel(xy[0] + mapView.getWidth() / 2, xy[1] + mapView.getHeight() / 2) == marker);
		// The screen, once every tile is in.
		Bitmap[] screen = new Bitmap[1];
		// The one-element array keeps the last shot taken inside the lambda, so the grey-free
		// screen can be saved.
		MapViewTest.waitFor(() -> !hasGrey(screen[0] = shot(map), xy[1], mapView.getHeight()));
		try (FileOutputStream png = new FileOutputStream("target/asset-map.png")) {
			screen[0].compress(Bitmap.CompressFormat.PNG, 100, png);
		}

		// Cache sizes, then deleting the tile caches.
		shadowOf(map).clickMenuItem(R.id.cache_size);
		String sizes = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Three lines, one per cache: the first shows a non-zero size and the other two 0 KB.
		assertTrue(sizes, sizes.matches("(?s).*: [1-9][0-9,]* KB\n.*: 0 KB\n.*: 0 KB"));
		shadowOf(map).clickMenuItem(R.id.delete_osm);
		shadowOf(map).clickMenuItem(R.id.delete_indoor);
		assertEquals(0, tiles.list().length);
		assertEquals(0, new File(map.getCacheDir(), "maptiles/IndoorTiles").list().length);

		// The credits link at the bottom right opens the copyright page.
		tap(mapView, mapView.getWidth() - 2, mapView.getHeight() - 2, 0);
		Intent credits = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, credits.getAction());
		assertEquals("http://www.openstreetmap.org/copyright", credits.getDataString());
	}

	@Test
	public void gpsPickerReturnsTheMapCentreToTheAssetEditor() throws Exception {
		MainActivity main = mainScreen();
		main.getActionBar().setSelectedNavigationItem(1);
		shadowOf(main).clickMenuItem(R.id.action_add_asset);
		AssetDetailsActivity details = Robolectric.buildActivity(AssetDetailsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		View gps = details.findViewById(R.id.asset_details_gps_edit);
		// The field reacts to a down/up pair sent straight to it, opening GPSPicker for a result.
		gps.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		gps.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(GPSPicker.class.getName(), pick.getComponent().getClassName());
		GPSPicker picker = Robolectric.buildActivity(GPSPicker.class, pick).setup().get();
		MapTileView view = picker.mapView.getTileViewAt(0);

		// A fix, then "current location" centres the map on it; a drag moves away from it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1500);
		fix.setLongitude(11.5900);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) picker.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		MapViewTest.waitFor(() -> picker.mapView.getLocation().getLatitude() == 48.1500);
		shadowOf(picker).clickMenuItem(R.id.action_gps_picker_current_location);
		shot(picker);
		assertEquals(48.1500, view.getCenterCoordinates().getLatitude(), 1e-6);
		// Dragging the content 100 pixels down moves the centre north, hence the larger latitude.
		drag(picker.mapView, 100, 100, 0, 100);
		shot(picker);
		GeoPoint centre = view.getCenterCoordinates();
		assertTrue(centre.getLatitude() > 48.1500);

		shadowOf(picker).clickMenuItem(R.id.action_gps_picker_save);
		assertTrue(picker.isFinishing());
		// The picker's result intent is delivered back to the editor by hand, since both run
		// without a real task.
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// %f prints six decimals, so the centre comes back as, for example, "48.150450/11.590000".
		assertEquals(String.format("%f/%f", centre.getLatitude(), centre.getLongitude()),
				((EditText) gps).getText().toString());
	}

	/** Logs the seeded user in through the login screen and opens the main screen it starts. */
	private static MainActivity mainScreen() throws Exception {
		// Uses the seeded StandIn account rather than a new one. peek waits without consuming the
		// intent, and get then takes it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.emailField.setText(StandIn.EMAIL);
		login.passwordField.setText(StandIn.PASSWORD);
		login.loginButton.performClick();
		MapViewTest.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** As the asset editor saves a new asset. */
	private static Asset saveAsset(Long user, String name, Double latitude, Double longitude) {
		// Modified flag and both dates set, with null coordinates allowed for an unplaced asset.
		Asset asset = new Asset();
		asset.setUserId(user);
		asset.setDeviceName(name);
		asset.setLatitude(latitude);
		asset.setLongitude(longitude);
		asset.setModified(true);
		asset.setCreationDate(new Date());
		asset.setModificationDate(new Date());
		DataManager.getInstance().getDaoSession().getAssetDao().insert(asset);
		return asset;
	}

	/**
	 * Ticks the box through the preference object by key instead of a click on the list.
	 */
	private static void check(PreferenceActivity settings, String key) {
		((CheckBoxPreference) settings.findPreference(key)).setChecked(true);
	}

	private static Bitmap shot(Activity activity) {
		// Drawing the decor view also draws the map; tests call this to make pending pans and
		// zooms show before reading centres or pixels.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Whether the map's grey background shows anywhere between top and top + height. */
	private static boolean hasGrey(Bitmap shot, int top, int height) {
		// Samples every 8th pixel in both directions, within the map's rows only, and stops at the
		// first light grey one.
		for (int y = top; y < top + height; y += 8) {
			for (int x = 0; x < shot.getWidth(); x += 8) {
				if (shot.getPixel(x, y) == Color.LTGRAY) {
					return true;
				}
			}
		}
		return false;
	}

	/** Draws until the tile under the view centre is on disk and shown there. */
	private static void waitForTileAtCentre(Activity activity, MapTileView view, File tiles) throws Exception {
		shot(activity);
		// The centre in map pixels at the current zoom gives the tile column and row. For x =
		// 34,886,000, the column is 136,273 and the pixel within the tile is 112.
		double x = view.getCenter().getX(), y = view.getCenter().getY();
		File tile = new File(tiles, view.getZoomLevel() + "/" + (int) (x / 256) + "/" + (int) (y / 256) + ".png");
		MapViewTest.waitFor(() -> tile.length() > 0);
		// x and y are cast to int before the modulo, which gives the pixel inside the cached tile
		// image.
		int colour = BitmapFactory.decodeFile(tile.getPath()).getPixel((int) x % 256, (int) y % 256);
		int[] xy = new int[2];
		view.getMapView().getLocationInWindow(xy);
		// Once the screen's centre pixel matches the tile pixel, the tile is known to be drawn at
		// that spot.
		MapViewTest.waitFor(() -> shot(activity).getPixel(xy[0] + view.getViewWidth() / 2, xy[1] + view.getViewHeight() / 2) == colour);
	}

	private void drag(View view, float x, float y, float dx, float dy) {
		// Down, move and up within 100 ms, all with the same down time, make one drag by (dx, dy).
		time += 10_000;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** A tap; a second one within the double-tap time (offset 100 ms) makes a double tap. */
	private void tap(View view, float x, float y, long offset) {
		// Only a first tap advances the time; a tap with an offset reuses the previous base so it
		// follows within the double-tap window.
		if (offset == 0) {
			time += 10_000;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time + offset, time + offset, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time + offset, time + offset + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
