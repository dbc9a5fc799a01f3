/*
 * A map screen for picking a location. onCreate turns on the show-location preference, styles the
 * action bar and prepares a tile cache under the app's cache directory. It then configures and
 * starts the MapView with OpenStreetMap tiles and centres it on the current position. The menu
 * recentres on the current location or returns the coordinates of the map centre to the caller, so
 * the user picks a place by panning, not by the GPS fix.
 */
package com.siemens.siara.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import com.siemens.imc.map.map.MapView;
import com.siemens.imc.map.map.MapViewController;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.ui.font.TypefaceSpan;
import com.siemens.siara.R;

import java.io.File;

public class GPSPicker extends MapViewController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();

        // Written every time the picker opens, overriding any stored choice; apply updates the
        // in-memory preferences at once and writes to disk in the background.
        editor.putBoolean("pref_show_location", true);
        editor.apply();

        this.setContentView(R.layout.activity_gpspicker);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {

            SpannableString s = new SpannableString(getResources().getString(R.string.title_activity_gpspicker));
            TypefaceSpan tfSpan = new TypefaceSpan(this.getApplicationContext(), "fonts/sisla06.ttf");
            // The span runs from 0 to the full length, so the whole title uses the bundled font.
            s.setSpan(tfSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(s);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.ic_logo);
        }

        this.mapView = (MapView) this.findViewById(R.id.mapView);

        this.attachMapView(this.mapView);

        File cacheRoot = this.getCacheDir();
        File tileDir = new File(cacheRoot, "maptiles");
        // Tiles are cached in a maptiles folder, which is created before its path is handed to the
        // map view.
        if (!tileDir.exists())
            tileDir.mkdirs();
        this.mapView.setLocalTileRootDirectory(tileDir.getAbsolutePath());

        // Zoom is bounded to OSM levels 3 to 18 and starts at 18, the closest level allowed.
        this.mapView.setInitialZoomLevel(18);
        this.mapView.setMaxOSMZoomLevel(18);
        this.mapView.setMinOSMZoomLevel(3);
        this.mapView.setShowZoomControls(false);
        this.mapView.setShowScale(true);
        this.mapView.setUseGPSLocation(true);
        // The {z}, {x} and {y} placeholders take each tile's zoom level, column and row.
        this.mapView.setMapServerPath("http://otile1.mqcdn.com/tiles/1.0.0/osm/{z}/{x}/{y}.jpg");
        this.mapView.addTileView("Default", 1.0f, 1.0f, 0.0f, 0.0f);
        this.mapView.start();
        initLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gpspicker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_gps_picker_current_location:
                initLocation();
                break;
            case R.id.action_gps_picker_save:
                returnPickedLocation();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void initLocation() {
        // Resets the zoom to 18 before moving to the current location; used both at start and by
        // the current-location menu item.
        this.mapView.getTileViewAt(0).setZoomLevel(18);
        goToCurrentLocation();
        this.mapView.invalidate();
    }

    private void returnPickedLocation() {
        GeoPoint gp = this.mapView.getTileViewAt(0).getCenterCoordinates();
        Intent returnIntent = new Intent();
        // Sent under "picked_gps_coordinates" with RESULT_OK, so the caller must read it with that
        // key.
        returnIntent.putExtra("picked_gps_coordinates", gp);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
