/*
 * Receives location fixes for a MapViewController and pushes each one into its map view. Every fix
 * is stored as the controller's lastLocation and handed to the view. With auto-positioning on,
 * every MapTileView layer is recentred on the fix and the view is redrawn; otherwise the view is
 * redrawn only if some tile layer shows the fix on screen. When the view holds route points, the
 * fix also updates the route through RouteFinder.
 */
package com.siemens.imc.map.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.siemens.imc.map.util.DebugLog;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.map.navigation.RouteFinder;

class MapLocationListener implements LocationListener {

    final MapViewController controller;

    MapLocationListener(final MapViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Called when a new location is found by a location provider.
        DebugLog.debug("MapViewController", "A new location was detected: " + location.toString());
        controller.lastLocation = location;
        controller.mapView.setLocation(location);
        if (!controller.isAutoPositioning()) {
            boolean invalidate = false;
            for (MapOverlay mapOverlay : controller.mapView.overlays) {
                // The class must match exactly, so subclasses of MapTileView are not checked; the
                // loop stops at the first layer showing the fix, since one invalidate redraws the
                // whole view.
                if (mapOverlay.getClass().equals(MapTileView.class)) {
                    if (((MapTileView)mapOverlay).coordTransformation.isOnScreen(location)) {
                        invalidate = true;
                        break;
                    }
                }
            }
            if (invalidate)
                controller.mapView.invalidate();
        } else {
            for (MapOverlay tileView : controller.mapView.overlays) {
                if (tileView.getClass().equals(MapTileView.class)) {
                    ((MapTileView)tileView).setCenter(location);
                }
            }
            controller.mapView.invalidate();
        }

        // Update Route
        if (controller.mapView.geoPoints != null) {
            // Longitude is passed before latitude, the same order as the route update in
            // MapViewController.initLocation.
            GeoPoint gPt = new GeoPoint(location.getLongitude(), location.getLatitude());
            RouteFinder.getInstance().updateRoute(gPt);
        }

    }

    @Override
    public void onStatusChanged(final String s, final int i, final Bundle b) {
    }

    // Called when the user enables a location provider.
    @Override
    public void onProviderEnabled(final String s) {
    }

    // Called when the user disables a location provider.
    @Override
    public void onProviderDisabled(final String s) {

    }
}
