/*
 * Opens a map screen that pins each locally stored asset that has both a latitude and a longitude.
 * onCreate turns off the show-location preference and titles the action bar with a custom
 * typeface. It attaches the map view to the base controller, keeps tiles in a directory under the
 * app cache and sets zoom limits. It then adds one pin per located asset, in creation-date order,
 * before starting the map. The action bar home button behaves like back.
 */
package com.siemens.siara.activities;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;

import com.siemens.imc.map.annotation.PinAnnotation;
import com.siemens.imc.map.map.MapView;
import com.siemens.imc.map.map.MapViewController;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.ui.font.TypefaceSpan;
import com.siemens.siara.R;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.AssetDao;
import com.siemens.siara.model.DataManager;

import java.io.File;
import java.util.List;

public class MapActivity extends MapViewController {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved with apply, which updates the in-memory preferences at once and writes to disk in
		// the background.
		SharedPreferences.Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		prefEditor.putBoolean("pref_show_location", false);
		prefEditor.apply();

		setContentView(R.layout.activity_map);

		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			// set activity title
			SpannableString spannableTitle = new SpannableString(getResources()
					.getString(R.string.title_activity_map));
			spannableTitle.setSpan(new TypefaceSpan(getApplicationContext(),
					"fonts/sisla06.ttf"), 0, spannableTitle.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			actionBar.setTitle(spannableTitle);
			// enable back arrow on action bar
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(R.drawable.ic_logo);
		}

		mapView = (MapView) findViewById(R.id.mapView);

		// The view is attached before it is configured and started below.
		attachMapView(mapView);

		File cache = getCacheDir();
		File tileDir = new File(cache, "maptiles");

		// The result of mkdirs is not checked; the path is handed to the map either way.
		if (!tileDir.exists()) {
			tileDir.mkdirs();
		}

		mapView.setLocalTileRootDirectory(tileDir.getAbsolutePath());

		// The initial zoom of 17 lies inside the 3 to 18 range set on the next lines.
		mapView.setInitialZoomLevel(17);

		mapView.setMaxOSMZoomLevel(18);
		mapView.setMinOSMZoomLevel(3);
		mapView.setShowZoomControls(false);
		mapView.setShowScale(true);

		AssetDao assetDao = DataManager.getInstance().getDaoSession().getAssetDao();

		List<Asset> allAssets = assetDao.queryBuilder().orderAsc(
				AssetDao.Properties.CreationDate).list();

		// set annotations
		for (Asset asset : allAssets) {

			// asset POI on map is only created when both location coordinates are
			// specified
			if (asset.getLatitude() != null && asset.getLongitude() != null) {
				// GeoPoint receives the longitude first and the latitude second.
				GeoPoint geoPoint = new GeoPoint(asset.getLongitude(), asset
						.getLatitude());

				PinAnnotation pinAnnotation = new PinAnnotation(geoPoint);
				// The asset itself is kept as the pin's tag, so whatever handles the pin can reach
				// the full record.
				pinAnnotation.setTag(asset);
				pinAnnotation.setText(asset.getDeviceName());
				pinAnnotation.setLayer(this);
				mapView.addAnnotation(pinAnnotation);
			}
		}

		mapView.setMapServerPath("http://otile1.mqcdn.com/tiles/1.0.0/osm/{z}/{x}/{y}.jpg");
		mapView.addTileView("Default", 1.0F, 1.0F, 0.0F,
				0.0F);
		// Started last, after the tile directory, zoom limits, annotations, server path and tile
		// view are all set.
		mapView.start();
	}

	/**
	 * The map menu: settings, my position, cache sizes and cache deletion.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The home arrow enabled in onCreate arrives as this id.
		case android.R.id.home:
			// "home" button acts like the "back" button
			onBackPressed();
			result = true;
			break;
		default:
			// no known option selected..
			// -> call super impl
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
