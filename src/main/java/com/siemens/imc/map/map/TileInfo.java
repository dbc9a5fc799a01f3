/*
 * Describes one tile to draw by zoom, column, row, indoor floor and top-left canvas position, with
 * a static free list so instances are reused instead of allocated. obtain takes the last pooled
 * object or builds a new one, and recycle returns an object to the pool.
 */
package com.siemens.imc.map.map;

import java.util.ArrayList;

public class TileInfo {

    int zoom;
    int column;
    int row;
    int indoorFloor;
    /** Top-left corner of the tile on the map canvas, in world units. */
    double x;
    double y;
    boolean inUse;

    /**
     * Created lazily by obtain, so recycle needs at least one obtain call to have run first.
     */
    static ArrayList<TileInfo> pool = null;

    private TileInfo(int zoom, int column, int row, int indoorFloor, double x, double y) {
        this.zoom = zoom;
        this.column = column;
        this.row = row;
        this.indoorFloor = indoorFloor;
        this.x = x;
        this.y = y;
        this.inUse = false;
    }

    public static TileInfo obtain(int zoom, int column, int row, int indoorFloor, double x, double y) {
        // Check if pool was initialized
        if (pool == null) {
            pool = new ArrayList<TileInfo>();
        }

        TileInfo ti;
        if (pool.size() > 0) {
            // Taking from the end of the list avoids shifting the remaining elements.
            int index = pool.size();
            ti = pool.get(index - 1);
            pool.remove(index - 1);
            ti.zoom = zoom;
            ti.column = column;
            ti.row = row;
            ti.indoorFloor = indoorFloor;
            ti.x = x;
            ti.y = y;
            ti.inUse = false;
        } else
            ti =  new TileInfo(zoom, column, row, indoorFloor, x, y);
        return ti;
    }

    public void recycle() {
        pool.add(this);
    }

    @Override
    public String toString() {
        if (indoorFloor == -99)
            return zoom + "/" + column + "/" + row;
        else
            return zoom + "/" + column + "/" + row + "/" + indoorFloor;
    }

}
