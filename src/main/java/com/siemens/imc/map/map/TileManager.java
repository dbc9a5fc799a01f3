package com.siemens.imc.map.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.siemens.imc.http.HttpEngine;
import com.siemens.imc.http.impl.HttpClientImpl;
import com.siemens.imc.map.util.DebugLog;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Manages loading, caching and reuse of map tiles.
 */
public class TileManager {

    /**
     * Shared by all instances and created by the first constructor. It stays null if creating the
     * client throws.
     */
    public static HttpEngine downloader = null;
    /**
     * Reuse queue capped at 100 entries by releaseTile. Every constructor call replaces it with an
     * empty list.
     */
    static ArrayList<Tile> tileQueue = null;

    // Constant URL string
    String tileUrlTemplate = "http://map-host.example/mapservice/tiles/{z}/{x}/{y}";
    String navidataUrl = "http://map-host.example/navidata";
            
    int minZoom;
    /**
     * The highest zoom level for which OSM tiles are loaded.
     */
    int maxZoom;
    int tileSize;
    /**
     * OpenStreetMap style tile server, for use with setTileServerUrl().
     * Example format: http://xyz.com/{z}/{x}/{y}.png
     */
    private String tileServerUrl = null;
    /**
     * Cache destination.
     */
    String cacheRoot = null;
    private String cacheRootPath = null;
    private File mapTilesDir, indoorTilesDir;
    /**
     * True in offline mode.
     */
    boolean offline = false;

    /**
     * Separate writers for OSM and indoor tiles; markTileMissing also uses indoorWriter.
     */
    TileFileWriter osmWriter, indoorWriter;

    com.siemens.imc.http.impl.ByteArraySink callback;

    /**
     * Creates the tile manager with its downloader, reuse queue and file writers.
     */
    public TileManager() {
        if (TileManager.downloader == null) {
            try {
                TileManager.downloader = new HttpClientImpl();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        tileQueue = new ArrayList<Tile>();
        osmWriter = new TileFileWriter();
        indoorWriter = new TileFileWriter();
    }

    /**
     * Checks whether the local Tile File Cache contains a non-empty file for
     * the requested tile that is not too old.
     * 
     * @param zoom
     *            requested Tile zoom value
     * @param column
     *            requested Tile column
     * @param row
     *            requested Tile row
     * @return true if the tile png file can be found, false otherwise
     */
    public boolean hasCachedTile(int zoom, int column, int row, int indoorFloor) {
        // Calculate real column number
        int maxCol = (int)Math.pow(2, zoom);
        // Wraps the column into 0..2^zoom-1, for example -1 to 3 at zoom 2.
        while (column < 0)
            column += maxCol;
        while (column >= maxCol)
            column -= maxCol;

        File file;
        if (indoorFloor == -99)
            file = new File(getMapTilesDir(), zoom + "/" + column + "/" + row + ".png");
        else
            file = new File(getIndoorTilesDir(), zoom + "/" + column + "/" + row + "/" + indoorFloor + ".png");

        // Check if file exists and is not too old
        if (file.exists() && file.length() > 0) {
            // A cached file counts as fresh while its age in milliseconds is below this limit.
            // loadTile uses the same limit.
            if ((System.currentTimeMillis() - file.lastModified()) < 889032704L)
                return true;
        } else if (indoorFloor != -99) {
            // If indoor tile was not available, check marker file
            File marker = new File(getIndoorTilesDir(), zoom + "/" + column + "/" + row + "/" + indoorFloor + "_doesNotExist.txt");
            // A fresh marker means the server has no indoor tile at this spot. The spot then
            // counts as cached only if the OSM tile there is cached and zoom does not exceed
            // maxZoom.
            if (marker.exists() && (System.currentTimeMillis() - marker.lastModified()) < 889032704L) {
                // Also check OSM tile of this area before returning
                if (zoom <= maxZoom) {
                    file = new File(getMapTilesDir(), zoom + "/" + column + "/" + row + ".png");
                    if (file.exists() && file.length() > 0)
                        if ((System.currentTimeMillis() - file.lastModified()) < 889032704L)
                            return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns a reusable tile from the queue, or a new tile if no queued tile
     * is free.
     * 
     * @param ctrl
     *            owning MapTileView
     * @param zoom
     *            requested Tile zoom value
     * @param column
     *            tile column
     * @param row
     *            tile row
     * @param loadNow
     *            load bitmap immediately
     * @return tile valid after obtainTile(); bitmap could still be null, if
     *         LoadNow=false
     */
    public Tile obtainTile(MapTileView ctrl, int zoom, int column, int row, int indoorFloor, boolean loadNow) {
        Tile tile;
        // find a tile that is not loading, by searching sequentially
        int idx = 0;
        // Linear search for the first queued tile that is not loading. Tiles with downloads in
        // flight stay in the queue.
        while (true) {
            if (idx < tileQueue.size()) {
                tile = tileQueue.get(idx);
                if (!tile.loading) {
                    // reuse this tile
                    tileQueue.remove(idx);
                    break;
                }
                idx++;
            } else {
                // create a new tile with a new id
                tile = new Tile(this, ctrl, zoom, column, row, indoorFloor, loadNow);
                // A new tile gets a fresh id and skips the reset path.
                return tile;
            }
        }
        // reuse tile
        tile.reset(this, ctrl, zoom, column, row, indoorFloor, loadNow);
        // The count is used only for the log line.
        int count = 0;
        for (Tile t:tileQueue)
            if (t.loading)
                count++;
        DebugLog.debug("Tile", "Reusing tile " + tile.tileId + " for " + tile.toString() + " queue=" + tileQueue.size() + " pending=" + count);
        return tile;
    }

    /**
     * Moves the Tile to the end of the list.
     * 
     * @param tile
     *            the tile to be freed
     */
    public static void releaseTile(Tile tile) {
        // A loading tile's request is cancelled, since its result will not be used.
        if (!tile.loading)
            DebugLog.debug("Tile", "TileManager:freeTile id=" + tile.tileId + " queue size=" + tileQueue.size());
        else {
            // Cancel tile downloading thread if its result
            // will never be needed.
            downloader.cancel(tile.request);
            DebugLog.debug("Tile", "---  TileManager:freeTile id=" + tile.tileId + " = " + tile.toString() + " canceled");
        }
        // Put tile into end of list
        if (tileQueue.size() < 100) {
            // Once 100 tiles are queued, the tile is dropped instead and its bitmap recycled.
            tileQueue.add(tile);
        } else
            if (tile.bitmap != null) {
                tile.bitmap.recycle();
                tile.bitmap = null;
                DebugLog.debug("Tile", "Delete tile " + tile.tileId + "; queue has reached max size");
            }
    }

    /**
     * Empties the reuse queue.
     */
    public static void clearTileQueue() {
        if (tileQueue != null) {
            for (Tile tile:tileQueue)
                if (tile.bitmap != null) {
                    tile.bitmap.recycle();
                    tile.bitmap = null;
                }
            tileQueue.clear();
        }
    }

    /**
     * Loads the tile from disk, if available. Otherwise, tries to download it.
     * 
     * @param tile
     *            the tile whose bitmap should be loaded
     * @param loadNow
     *            If true, an old bitmap is released before loading on older
     *            Android versions.
     * @return the bitmap or null, if load was not possible
     */
    @SuppressLint("NewApi")
    protected Bitmap loadTile(final Tile tile, final boolean loadNow) {
        // Check if level is valid
        if ((tile.zoom > maxZoom && tile.indoorFloor == -99) || tile.row < 0 || tile.row >= (int)Math.pow(2, tile.zoom)) {
            // Rejects OSM zoom above maxZoom and rows outside 0..2^zoom-1; zoom 3 allows rows 0 to
            // 7. Columns are not checked because they wrap.
            if (tile.bitmap != null)
                tile.bitmap.recycle();
            tile.bitmap = null;
            tile.failed = true;
            DebugLog.debug("Tile", "Requested tile does not exist: " + tile.toString());
            return null;
        }

        // The access and load times are stamped only for valid tiles.
        tile.lastAccessTime = System.currentTimeMillis();
        tile.lastLoadTime = tile.lastAccessTime;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        // Since API 11 (Honeycomb) a mutable bitmap can be reused via inBitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // inBitmap requires a mutable bitmap and sample size 1. If the old bitmap cannot be
            // reused, decoding may throw IllegalArgumentException, which is caught below.
            bmOptions.inMutable = true;
            bmOptions.inSampleSize = 1;
            // To reuse memory from the previous tile
            bmOptions.inBitmap = tile.bitmap;
        } else {
            // Avoiding OutOfMemoryError
            if (tile.bitmap != null && loadNow) {
                // On older versions the old bitmap is freed before decoding to leave room for the
                // new one.
                tile.bitmap.recycle();
                tile.bitmap = null;
            }
        }

        // Handle cached tile file
        File file = getTileFile(tile);
        // An empty file is treated as absent.
        if (file.exists() && file.length() > 0) {
            if ((System.currentTimeMillis() - file.lastModified()) < 889032704L) {
                try {
                    tile.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                } catch (OutOfMemoryError oome) {
                    DebugLog.debug("Tile", "OutOfMemoryError in loadTile while decoding tile " + tile.toString());
                } catch (IllegalArgumentException iae) {
                    DebugLog.debug("Tile", "IllegalArgumentException in loadTile while decoding tile " + tile.toString());
                }
                if (tile.bitmap != null)
                    return tile.bitmap;
                else {
                    // Error of decoding
                    DebugLog.debug("Tile", "ERROR: cannot decode bitmap; reload " + tile.toString() + " from server");
                    // An undecodable file is deleted so the download below replaces it.
                    file.delete();
                }
            } else {
                // Delete files older than lifetime
                file.delete();
            }
        } else if (tile.indoorFloor != -99) {
            // While the indoor marker is fresh, no download is attempted and null is returned.
            File marker = new File(getMissingMarkerPath(tile));
            if (marker.exists()) {
                if ((System.currentTimeMillis() - marker.lastModified()) < 889032704L) {
                    return null;
                } else {
                    DebugLog.debug("Tile", "TileLifeTime of " + tile.toString() + " expired: " + (System.currentTimeMillis() - marker.lastModified()) + "ms");
                    // An expired marker is removed so the tile is requested again.
                    marker.delete();
                }
            }
        }

        // An existing old bitmap is flagged as failed
        if (tile.bitmap != null && loadNow)
            tile.failed = true;

        // download the tile
        requestTileDownload(tile);

        // Returns the current bitmap, possibly null, right away; the download finishes
        // asynchronously through its TileRequestListener.
        return tile.bitmap;
    }

    /**
     * Returns File.
     * 
     * @param tile
     */
    private File getTileFile(final Tile tile) {
        int col = tile.column;

        // Calculate real column number
        int maxCol = (int)Math.pow(2, tile.zoom);
        while (col < 0)
            col += maxCol;
        while (col >= maxCol)
            col -= maxCol;

        if (tile.indoorFloor == -99)
            return new File(getMapTilesDir(), tile.zoom + "/" + col + "/" + tile.row + ".png");
        else
            return new File(getIndoorTilesDir(), tile.zoom + "/" + col + "/" + tile.row + "/" + tile.indoorFloor + ".png");
    }

    /**
     * Returns path of marker file which contains info that this tile does not
     * exist on the tile server.
     * 
     * @param tile
     */
    private String getMissingMarkerPath(final Tile tile) {
        int col = tile.column;

        // Calculate real column number
        int maxCol = (int)Math.pow(2, tile.zoom);
        while (col < 0)
            col += maxCol;
        while (col >= maxCol)
            col -= maxCol;

        File missing = new File(getIndoorTilesDir(), tile.zoom + "/" + col + "/" + tile.row + "/" + tile.indoorFloor + "_doesNotExist.txt");
        return missing.getAbsolutePath();
    }

    /**
     * Starts the download of the tile image.
     *
     * @param tile Tile
     */
    private void requestTileDownload(final Tile tile) {
        // OSM tiles above maxZoom fail without sending a request.
        if (tile.indoorFloor == -99 && tile.zoom > maxZoom)
            tile.failed = true;
        else {
            String url = tile.getUrl();
            // Each request gets its own listener; the field holds only the latest one.
            callback = new TileRequestListener(this, tile, url);
            DebugLog.debug("Tile", "Load " + url);
            // loading is set before execute so obtainTile will not reuse this tile while the
            // request runs.
            tile.loading = true;
            tile.request = downloader.execute(url, null, callback);
         }
    }

    /**
     * Requests the tile from the given url.
     * 
     * @param tile
     * @param url
     */
    void downloadTile(final Tile tile, String url) {
        tile.request = downloader.execute(url, null, callback);
    }

    /**
     * Creates File that mark tiles which are not available.
     * 
     * @param tile
     */
    final void markTileMissing(Tile tile) {
        // The marker is written with null data. Its name matches getMissingMarkerPath, which
        // loadTile checks.
        String dir = tile.getDirectoryPath();
        String filePath = dir + "/" + tile.indoorFloor + "_doesNotExist.txt";
        File fd = new File(dir);
        File f = new File(filePath);
        indoorWriter.writeFile(fd, f, null);
    }

    /**
     * Saves a loaded tile in the local Tile File Cache.
     *
     * @param tile Tile 
     * @param data byte array of data to be written
     */
    void saveTile(final Tile tile, byte[] data) {
        String dir = tile.getDirectoryPath();
        String filePath = tile.getFilePath();
        File fd = new File(dir);
        File f = new File(filePath);
        if (tile.indoorFloor == -99)
            osmWriter.writeFile(fd, f, data);
        else
            indoorWriter.writeFile(fd, f, data);
    }

    /**
     * Cancel all running downloads.
     */
    public void clearDownloads() {
        downloader.cancelAll();
    }

    /**
     * Gets url of tile server.
     * 
     * @return current used tile server url
     */
    public String getTileServerUrl() {
        return this.tileServerUrl;
    }

    /**
     * Builds a tile URL by replacing the {z}, {x} and {y} tokens in the tile
     * server url.
     * 
     * @param tileZoom
     * @param tileColumn
     * @param tileRow
     * @return the tile URL
     */
    public String buildTileUrl(int tileZoom, int tileColumn, int tileRow) {
        // Replaces every occurrence of each token. Throws NullPointerException if no server URL
        // was set.
        return tileServerUrl
                .replace("{z}", String.valueOf(tileZoom))
                .replace("{x}", String.valueOf(tileColumn))
                .replace("{y}", String.valueOf(tileRow));
    }

    /**
     * Sets an OpenStreetMap-compatible map tile server url. The url must contain
     * the placeholders {z}, {x} and {y}, where x and y are the zero-based tile
     * numbers and z is the zoom factor.
     * 
     * @param url
     *            defining how to access the tiles
     */
    public void setTileServerUrl(final String url) {
        // All three placeholders are required, otherwise buildTileUrl would leave raw tokens in
        // the URL.
        if (url.indexOf("{z}") == -1) {
            throw new IllegalArgumentException("The tile server url " + url
                    + " has no zoom level parameter. Sample format: http://xyz.com/{z}/{x}/{y}.png");
        }
        if (url.indexOf("{x}") == -1) {
            throw new IllegalArgumentException("The tile server url " + url
                    + " has no x parameter. Sample format: http://xyz.com/{z}/{x}/{y}.png");
        }
        if (url.indexOf("{y}") == -1) {
            throw new IllegalArgumentException("The tile server url " + url
                    + " has no y parameter. Sample format: http://xyz.com/{z}/{x}/{y}.png");
        }

        tileServerUrl = url;
    }
    
    public void setCacheRoot(String root) {
        if (root == null) {
            throw new IllegalArgumentException("Null is not allowed.");
        }
        // The root is trimmed, and its directories are created at once; failure throws a
        // RuntimeException.
        this.cacheRootPath = root.trim();
        ensureCacheDirs();
    }
    
    private void ensureCacheDirs() {
        // Without an explicit root, the cache goes to a MapServer folder on external storage.
        if (cacheRootPath == null)
            cacheRootPath = Environment.getExternalStorageDirectory().getPath() + "/MapServer";
        File root = new File(cacheRootPath);
        ensureDirectory(root);
        mapTilesDir = new File(root, "MapTiles");
        ensureDirectory(mapTilesDir);
        indoorTilesDir = new File(root, "IndoorTiles");
        ensureDirectory(indoorTilesDir);
    }
    
    private void ensureDirectory(File directory)
    {
        // exists() is checked first because mkdirs returns false for an existing directory, which
        // would otherwise count as a failure.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new RuntimeException("Cannot create directory " + directory);
        }
    }
    
    public File getMapTilesDir() {
        // The directories are created lazily on first access if setCacheRoot was never called.
        if (mapTilesDir == null) {
            ensureCacheDirs();
        }
        return this.mapTilesDir;
    }
    
    public File getIndoorTilesDir() {
        if (indoorTilesDir == null) {
            ensureCacheDirs();
        }
        return this.indoorTilesDir;
    }
}
