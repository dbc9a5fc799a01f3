/*
 * Activity that drives a MapView. Once attachMapView runs, it links itself to the view, applies
 * map preference defaults and listens for preference changes, and it starts location updates
 * through a MapLocationListener when showing the location is enabled. Lifecycle callbacks stop or
 * restart those updates and pause, resume or stop the view, so attachMapView must be called before
 * onPause, onResume or onStop, which use mapView and preferences. The options menu opens settings,
 * recentres tile layers on the last fix, reports tile cache sizes in kilobytes, and empties the
 * map or indoor tile directories.
 */
package com.siemens.imc.map.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.siemens.imc.map.R;
import com.siemens.imc.map.util.DebugLog;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.map.navigation.RouteFinder;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * This controller is responsible for handling the map, locations, the tile cache and route updates.
 */
public class MapViewController extends MapBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public MapView mapView;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Provider whose last known fix seeds the map in initLocation; updates are requested from both
     * network and GPS regardless of this value.
     */
    String provider;
    SharedPreferences preferences;
    /**
     * Most recent fix, seeded from the map view in attachMapView and then replaced by
     * MapLocationListener; null until a location is known.
     */
    Location lastLocation = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.debug("MapViewController", "MapViewController started");
    }

    /**
     * Attaches the mapView object to this controller.
     *
     * @param mapView
     *            the mapView object that should be attached to this controller
     */
    public void attachMapView(final MapView mapView) {
        this.mapView = mapView;

        // Set preference listener
        this.mapView.setMapViewController(this);
        // With readAgain false, defaults from the preferences XML are applied only once, so values
        // the user has chosen are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.mappreferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered after mapView is assigned, because onSharedPreferenceChanged invalidates
        // mapView for every key.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Initialize Location
        lastLocation = this.mapView.getLastKnownLocation();

        if (isLocationEnabled()) {
            initLocation();
        }
    }

    /**
     * Handling if the state of a preference is changing.
     *
     * {@inheritDoc}
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        DebugLog.debug("MapViewController", "OnSharedPreferenceChangeListener");

        // Handle Location changes
        if (key.equals("pref_show_location")) {

            if (isLocationEnabled()) {
                DebugLog.debug("MapViewController", "Activate Location Manager");
                initLocation();
            } else {
                stopLocationUpdates();
            }
        }

        mapView.invalidate();
    }

    /**
     * Stops requesting location updates and pauses the map view.
     *
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        DebugLog.debug("MapViewController", "onPause in MapViewController");

        // When tracking is off, stopLocationUpdates finds no listener unless one was created
        // earlier.
        if (isLocationEnabled())
            stopLocationUpdates();

        mapView.pause();
    }

    /**
     * Starts requesting location updates and resumes the map view.
     *
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("MapViewController", "onResume in MapViewController");

        if (isLocationEnabled()) {
            startLocationUpdates();
        } else if (mapView.geoPoints == null) {
            mapView.location = null;
        }

        mapView.resume();
    }

    /**
     * Stops the map view.
     *
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
        DebugLog.debug("MapViewController", "onStop in MapViewController");
        mapView.stop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestart() {
        super.onRestart();
        DebugLog.debug("MapViewController", "onRestart");
    }

    /**
     * Initialize the LocationManger and request updates from the Location Provider.
     */
    private void initLocation() {

        // Acquire a reference to the system Location Manager if not already done
        if (locationManager == null) {
            // One-time setup; later calls skip straight to startLocationUpdates at the end of this
            // method.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            provider = locationManager.getBestProvider(criteria, false);
            // The last known fix is always read from GPS, whatever getBestProvider returned.
            provider = LocationManager.GPS_PROVIDER;
            DebugLog.debug("MapViewController", "Best provider: " + provider);
            if (provider != null) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    DebugLog.debug("MapViewController", "LastKnownPosition provider=" + provider + " values=" + location.toString());
                    // Shows the cached fix immediately instead of waiting for the first update
                    // callback.
                    mapView.setLocation(location);

                    // Update Route
                    if (mapView.geoPoints != null) {
                        GeoPoint gPt = new GeoPoint(location.getLongitude(), location.getLatitude());
                        RouteFinder.getInstance().updateRoute(gPt);
                    }

                } else
                    DebugLog.debug("MapViewController", "no LastKnownPosition from Provider " + provider);
            } else
                DebugLog.debug("MapViewController", "no Provider for localization found");

            // Define a listener that responds to location updates
            locationListener = new MapLocationListener(this);
        }
        // Runs on every call, and the same listener object is reused each time.
        startLocationUpdates();
    }

    /**
     * Request location updates from the Location Provider.
     */
    protected void startLocationUpdates() {
        // Register the listener with the Location Manager to receive location updates
        if (locationManager == null) {
            // initLocation creates the manager and the listener that the two requests below need.
            initLocation();
        }
        // Zero minimum time and distance, so every fix from either network or GPS reaches
        // MapLocationListener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    /**
     * Remove the locationListener updates from the LocationManager.
     */
    protected void stopLocationUpdates() {
        if (locationListener != null) {
            // locationListener is only set inside initLocation after locationManager exists, so a
            // non-null listener means the manager can be used.
            locationManager.removeUpdates(locationListener);
        }
    }

    private boolean isLocationEnabled() {
        // Read live from preferences each time; false when the key is unset.
        return preferences.getBoolean("pref_show_location", false);
    }

    final boolean isAutoPositioning() {
        return preferences.getBoolean("pref_autopositioning", false);
    }

    /**
     * Move to my current position.
     */
    public void goToCurrentLocation() {
        // Center map on current position
        if (lastLocation != null) {
            mapView.updateLocation(lastLocation);
            // Only the tile layer at index 0 is recentred here, while the my-position menu action
            // recentres every MapTileView layer.
            mapView.getTileViewAt(0).setCenter(lastLocation);
            mapView.invalidate();
        } else {
            DebugLog.warn("MapViewController", "Cannot go to current location. Location is unkown.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mapview, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Enable the my_position menu item only if the location is shown.
        if (menu.findItem(R.id.my_position) != null) {
            // Evaluated each time the menu is prepared, so changing the show-location preference
            // enables or disables the item on the next display.
            if (isLocationEnabled()) {
                menu.findItem(R.id.my_position).setEnabled(true);
            } else {
                menu.findItem(R.id.my_position).setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (item.getItemId() == R.id.settings) {
            Intent settingsActivity = new Intent(this, MapSettingsActivity.class);
            startActivity(settingsActivity);
            return true;
        } else if (item.getItemId() == R.id.my_position) {
            if (lastLocation != null) {
                for (MapOverlay mapOverlay : mapView.overlays) {
                    // Exact class match, as in MapLocationListener; layers of other classes keep
                    // their position.
                    if (mapOverlay.getClass().equals(MapTileView.class)) {
                        ((MapTileView)mapOverlay).setCenter(lastLocation);
                    }
                }
                mapView.invalidate();
            }
            return true;
        } else if (item.getItemId() == R.id.cache_size) {
            String path = mapView.tileManager.getMapTilesDir().getAbsolutePath();
            // The byte count is divided by 1024 in long arithmetic before Math.round, so the value
            // is truncated: 2047 bytes gives 1 KB.
            long osmSize = Math.round(getDirectorySize(new File(path)) / 1024);
            path = mapView.tileManager.getIndoorTilesDir().getAbsolutePath();
            long indoorSize = Math.round(getDirectorySize(new File(path)) / 1024);
            // The gigapixels directory is located directly on external storage, not through the
            // tile manager.
            path = Environment.getExternalStorageDirectory().getPath() + "/gigapixels";
            long gigapixelsSize = Math.round(getDirectorySize(new File(path)) / 1024);
            DecimalFormat formatter = new DecimalFormat();
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // Thousands are always separated by a comma regardless of device locale, e.g. 1234567
            // prints as 1,234,567.
            symbols.setGroupingSeparator(',');
            formatter.setDecimalFormatSymbols(symbols);
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.size_osm_tiles) + ": " + formatter.format(osmSize) + " KB\n"
                            + getResources().getString(R.string.size_indoor_tiles) + ": " + formatter.format(indoorSize) + " KB\n"
                            + getResources().getString(R.string.size_gigapixel_tiles) + ": " + formatter.format(gigapixelsSize) + " KB")
                    .setTitle(getResources().getString(R.string.cache_size)).show();
            return true;
        } else if (item.getItemId() == R.id.delete_osm) {
            deleteRecursive(mapView.tileManager.getMapTilesDir());
            // deleteRecursive also removes the directory itself, so it is recreated empty for
            // later tile writes.
            mapView.tileManager.getMapTilesDir().mkdirs();
            return true;
        } else if (item.getItemId() == R.id.delete_indoor) {
            deleteRecursive(mapView.tileManager.getIndoorTilesDir());
            mapView.tileManager.getIndoorTilesDir().mkdirs();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Depth-first: contents are removed before their directory, because File.delete does not
     * remove a non-empty directory. The results of delete are not checked.
     */
    private void deleteRecursive(File dir) {
        if (dir.exists()) {
            File[] list = dir.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (list != null) {
                for (File file : list) {
                    if (file.isDirectory())
                        deleteRecursive(file);
                    else
                        file.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * Sums file lengths in bytes over all subdirectories; a missing or unreadable directory
     * contributes 0.
     */
    private long getDirectorySize(File dir) {
        long size = 0;
        if (dir.exists()) {
            File[] list = dir.listFiles();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].isDirectory()) {
                        size += getDirectorySize(list[i]);
                    } else {
                        size += list[i].length();
                    }
                }
            }
        }
        return size;
    }

}
