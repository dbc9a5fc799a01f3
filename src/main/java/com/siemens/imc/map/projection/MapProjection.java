/*
 * Uses spherical Mercator with 256-pixel tiles: at zoom z the world spans 256 × 2^z pixels and
 * mapSize is half of that, so world x and y run from 0 to 2 × mapSize. Zoom, center tile, offsets
 * and view size are read from the tile view on every call, so results follow its current state.
 * Screen coordinates are world pixels minus the center tile's origin plus the view offset, and the
 * geo methods undo these steps.
 */
package com.siemens.imc.map.projection;

import android.location.Location;

import com.siemens.imc.map.map.MapTileView;

/**
 * Converts between geographic coordinates, world pixels and screen pixels of a {@link MapTileView}.
 */

public class MapProjection
{
    MapTileView tileView;

    public MapProjection (MapTileView tileView) {
        this.tileView = tileView;
    }

    /**
     * Example: at zoom 1 mapSize is 256, so longitude 0 and latitude 0 give 256,256, the middle of
     * a 512-pixel world, and longitude -180 gives x 0.
     */
    public MapCenter toWorldPixel(double lon, double lat) {
        double numTiles = Math.pow(2.0, tileView.getZoomLevel() - 1);
        double size = 256.0;
        double mapSize =  size * numTiles;
        double x = (mapSize * (Math.toRadians(lon) / Math.PI + 1.0));
        double y = (mapSize * (1.0 - Math.log(Math.tan((Math.PI / 4.0) + Math.toRadians(lat) / 2.0))/ Math.PI));
        return new MapCenter(x, y);
    }


    public ScreenPoint toScreen(double lon, double lat) {
        double numTiles = Math.pow(2.0, tileView.getZoomLevel() - 1);
        double size = 256.0;
        double mapSize = size * numTiles;
        // With zoom 1 and center tile 1,1 the tile origin is 256,256, so point 0/0 lands at 0,0
        // before the offsets are added.
        double x = (mapSize * (Math.toRadians(lon) / Math.PI + 1.0)) - tileView.getCenterTileX() * 256;
        double y = (mapSize * (1.0 - Math.log(Math.tan((Math.PI / 4.0) + Math.toRadians(lat) / 2.0))/ Math.PI)) -
                tileView.getCenterTileY() * 256;
        x += tileView.getOffsetX();
        y += tileView.getOffsetY();
        return new ScreenPoint((float) x, (float) y);
    }

    public ScreenPoint toScreen(GeoPoint geoPoint) {
        return toScreen(geoPoint.getLongitude(), geoPoint.getLatitude());
    }


    public ScreenPoint toScreen(Location location) {
        return toScreen(location.getLongitude(), location.getLatitude());
    }

    public GeoPoint worldPixelToGeo(double x, double y) {
        double numTiles = Math.pow(2.0, tileView.getZoomLevel() - 1);
        double size = 256.0;
        double mapSize = size * numTiles;
        double lon = Math.toDegrees((x / mapSize - 1.0) * Math.PI);
        // atan of sinh inverts the Mercator y formula; the minus sign reflects y growing
        // southward, and y equal to mapSize gives latitude 0.
        double lat = -Math.toDegrees(Math.atan(Math.sinh((y / mapSize - 1.0) * Math.PI)));
        return new GeoPoint(lon, lat);
    }

    public GeoPoint screenToGeo(double x, double  y) {
        double numTiles = Math.pow(2.0, tileView.getZoomLevel() - 1);
        double size = 256.0;
        double mapSize = size * numTiles;
        double xWorldPixel = tileView.getCenterTileX() * 256 + x - tileView.getOffsetX();
        double yWorldPixel = tileView.getCenterTileY() * 256 + y - tileView.getOffsetY();
        double lon = Math.toDegrees((xWorldPixel / mapSize - 1.0) * Math.PI);
        double lat = -Math.toDegrees(Math.atan(Math.sinh((yWorldPixel / mapSize - 1.0) * Math.PI)));
        return new GeoPoint(lon, lat);
    }

    public boolean isOnScreen(Location location) {
        ScreenPoint screenPoint = toScreen(location);
        // Both bounds are inclusive, so points on the view's edges count as on screen.
        return (screenPoint.getX() >= 0 && screenPoint.getX() <= tileView.getViewWidth() &&
                screenPoint.getY() >= 0 && screenPoint.getY() <= tileView.getViewHeight());
    }
}
