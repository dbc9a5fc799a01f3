/*
 * Records a tile as missing through its listener's tile manager on a background thread, then
 * clears the tile's bitmap, request and flags.
 */
package com.siemens.imc.map.map;

import com.siemens.imc.map.util.DebugLog;

class EmptyTileStoreThread extends Thread {
	final Tile tile;
	final TileRequestListener owner;
	
	EmptyTileStoreThread(TileRequestListener owner, Tile tile) {
		super();
		this.owner = owner;
		this.tile = tile;
	}
	
	@Override
	public void run() {
		// Stamped just before markTileMissing so the logged time measures that call alone.
		tile.lastAccessTime = System.currentTimeMillis();
		owner.tileManager.markTileMissing(tile);
		DebugLog.debug("HttpStore", "---- storing empty file " + tile.tileId + " = " + tile.toString()+" in "+(System.currentTimeMillis()-tile.lastAccessTime)+" ms");
		tile.bitmap = null;
		tile.failed = false;
		tile.loading = false;
		tile.request = null;			
	}
}
