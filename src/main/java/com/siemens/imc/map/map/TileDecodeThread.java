/*
 * Saves a downloaded tile's bytes through the tile manager on a background thread, then decodes
 * the saved file, not the byte array, into the tile's bitmap. A failed decode starts the download
 * again from the listener's URL. Whether or not decoding works, the map view is asked to redraw.
 */
package com.siemens.imc.map.map;

import android.graphics.BitmapFactory;
import android.os.Build;

import com.siemens.imc.map.util.DebugLog;

class TileDecodeThread extends Thread {
	final Tile tile;
	final byte[] data;
	final TileRequestListener owner;
	
	TileDecodeThread(TileRequestListener owner, Tile tile, byte[] data) {
		super();
		this.owner = owner;
		this.tile = tile;
		this.data = data;
	}
	
	@Override
	public void run() {
		tile.lastAccessTime = System.currentTimeMillis();
		owner.tileManager.saveTile(tile, data);
		DebugLog.debug("HttpStore", "---- storing file "+tile.tileId + " = " + tile.toString()+" in "+(System.currentTimeMillis()-tile.lastAccessTime)+" ms");
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Newer platforms decode into the tile's existing bitmap through inBitmap, which needs
			// a mutable result; older ones always allocate a fresh bitmap.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				options.inMutable = true;
				options.inSampleSize = 1; 
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && tile.bitmap != null) {
				options.inBitmap = tile.bitmap;
				tile.bitmap =  BitmapFactory.decodeFile(tile.getFilePath(), options);
			} else {
				tile.bitmap = BitmapFactory.decodeFile(tile.getFilePath());
			}
			// A null bitmap keeps the tile's flags as they are and downloads it again from
			// owner.url.
			if (tile.bitmap == null) {
				DebugLog.debug("HttpRequest", "====> HttpRequest decode error: " + tile.tileId + " = " + tile.toString());
				owner.tileManager.downloadTile(tile, owner.url);
			} else {
				tile.failed = false;
				tile.loading = false;
				tile.request = null;
			}
		} catch (java.lang.OutOfMemoryError e) {
			DebugLog.debug("Tile", "OutOfMemoryError while decoding tile "+tile.toString()); 					
		}
		if (tile.owner != null) {
			tile.owner.getMapView().postInvalidate();
		}
	}
}
