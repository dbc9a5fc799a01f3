package com.siemens.imc.map.map;

import android.graphics.Bitmap;

import com.siemens.imc.http.HttpRequest;
import com.siemens.imc.map.util.DebugLog;

import java.io.File;
import java.net.URL;

/**
 * One tile slot. TileManager recycles instances through reset, so a Tile object may show different
 * tiles over its life; tileId stays the same.
 */
public class Tile {

    /**
     * Incremented only by the constructor, so reset keeps the old id. Access is unsynchronized.
     */
    static int nextId = 0;
    static int invalidIndex = -1;

    TileManager tileManager;
    MapTileView owner;
    int zoom;
    int column;
    int row;
    /**
     * Indoor floor number, -99 for OSM tiles.
     */
    int indoorFloor;
    int tileId = 0;
    Bitmap bitmap = null;
    /**
     * True for failed download.
     */
    boolean failed = false;
    boolean ready = false;
    /**
     * True while a download is in flight. obtainTile never hands out a loading tile.
     */
    boolean loading = false;
    URL url = null;
    long lastAccessTime = 0;
    long lastLoadTime = 0;
    HttpRequest request = null;

    /**
     * @param tileManager
     *            configuration
     * @param ctrl
     *            MapTileView the tile is displayed on
     * @param zoom
     *            zoom level
     * @param column
     *            column number
     * @param row
     *            row number
     * @param loadNow
     *            if true, the tile's bitmap is immediately loaded
     */
    protected Tile(final TileManager tileManager, final MapTileView ctrl, final int zoom, final int column, final int row, final int indoorFloor,
            final boolean loadNow) {
        this.tileManager = tileManager;
        this.owner = ctrl;
        this.zoom = zoom;
        this.column = column;
        this.row = row;
        this.indoorFloor = indoorFloor;
        bitmap = null;
        tileId = nextId;
        nextId++;
        if (loadNow) {
            bitmap = ctrl.tileManager.loadTile(this, true);
        }
    }
    
    /**
     * Reinitializes this tile object for reuse.
     * 
     * @param tileManager
     *            configuration
     * @param ctrl
     *            MapTileView the tile is displayed on
     * @param zoom
     *            zoom level
     * @param column
     *            column number
     * @param row
     *            row number
     * @param loadNow
     *            if true, the tile's bitmap is immediately loaded
     */
    protected void reset(final TileManager tileManager, final MapTileView ctrl, final int zoom, final int column, final int row, final int indoorFloor,
            final boolean loadNow) 
    {
        this.tileManager = tileManager;
        this.owner = ctrl;
        this.zoom = zoom;
        this.column = column;
        this.row = row;
        this.indoorFloor = indoorFloor;

        failed = false;
        lastAccessTime = 0;
        lastLoadTime = 0;
        // A tile that is still loading keeps its state and does not reload, even with loadNow. The
        // bitmap is left in place so loadTile can reuse its memory.
        if (loading)
            DebugLog.error("Tile", "++++ Thread still running  " + this.zoom + "/" + this.column + "/" + this.row);
        else
            if (loadNow)
                bitmap = ctrl.tileManager.loadTile(this, true);
    }
    
    /**
     * @param loadNow
     *            Don't make thread unless needed
     * @return bitmap could be null if loadNow is false
     */
    public Bitmap loadBitmap(final boolean loadNow) {
        return owner.tileManager.loadTile(this, loadNow);
    }
    
    public String getDirectoryPath() {
        int col = column;

        // Calculate real column number
        int maxCol = (int)Math.pow(2, zoom);
        while (col < 0)
            col += maxCol;
        while (col >= maxCol)
            col -= maxCol;
        // OSM tiles live in zoom/col/row.png, indoor tiles in zoom/col/row/floor.png.
        if (indoorFloor == -99)
            return new File(tileManager.getMapTilesDir(), zoom + "/" + col).getAbsolutePath();
        else
            return new File(tileManager.getIndoorTilesDir(), zoom + "/" + col + "/" + row).getAbsolutePath();
    }

    public String getFilePath() {
        if (indoorFloor == -99)
            return getDirectoryPath() + "/" + row + ".png";
        else
            return getDirectoryPath() + "/" + indoorFloor + ".png";
    }

    public String getUrl() {
        int col = column;
        String url;
        // The column is wrapped only in map mode (mode 0); otherwise the raw
        // column goes into the URL.
        int mode = owner.mapView.mode;

        // Calculate real column number
        if (mode == 0) {
            int maxCol = (int)Math.pow(2, zoom);
            while (col < 0)
                col += maxCol;
            while (col >= maxCol)
                col -= maxCol;
        }
        // Offline indoor tiles are addressed below cacheRoot with the floor appended; all other
        // tiles use the server URL template.
        if (indoorFloor == -99)
            url = tileManager.buildTileUrl(zoom, col, row);
        else {
            // In offline mode, indoor tiles are addressed below the cache root
            if (tileManager.offline && mode == 0)
                url = tileManager.cacheRoot + "/" + zoom + "/" + col + "/" + row + "/" + indoorFloor;
            else
                url = tileManager.buildTileUrl(zoom, col, row);
        }
        return url;
    }

    @Override
    public String toString() {
        if (indoorFloor == -99)
            return zoom + "/" + column + "/" + row;
        else
            return zoom + "/" + column + "/" + row + "/" + indoorFloor;
    }

}
