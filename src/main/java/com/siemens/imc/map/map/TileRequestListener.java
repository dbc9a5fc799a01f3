/*
 * Receives the HTTP response for one tile and decides what happens to it. A non-empty body goes to
 * TileDecodeThread for saving and decoding, and an empty one goes to EmptyTileStoreThread, which
 * records the tile as missing. Cancel and failure clear the tile's loading flag and request
 * directly. Start and success times are measured from lastAccessTime.
 */
package com.siemens.imc.map.map;

import org.apache.http.Header;

import android.annotation.SuppressLint;

import com.siemens.imc.http.HttpRequest;
import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.imc.map.util.DebugLog;

class TileRequestListener extends ByteArraySink{
	
	final Tile tile;
	/**
	 * Kept so TileDecodeThread can download the tile again from the same address when decoding
	 * fails.
	 */
	final String url;
	final TileManager tileManager;		
	
	TileRequestListener(TileManager tileManager, Tile tile, String url) {
		super();
		this.tileManager = tileManager;
		this.tile = tile;
		this.url = url;
	}
	
	@Override
	public void onStart(HttpRequest request) {
		super.onStart(request);
		DebugLog.debug("HttpRequest", "-- HttpRequest started: " + tile.tileId + " = " + tile.toString() + " waiting "+(System.currentTimeMillis()-tile.lastAccessTime)+" ms");
		// Reset here so later logs measure from the start of the transfer rather than from
		// queueing.
		tile.lastAccessTime = System.currentTimeMillis();
	}

	@Override
	public void onCancel(HttpRequest request) {
		super.onCancel(request);
		DebugLog.debug("HttpRequest", "-- HttpRequest interrupted: " + tile.tileId + " = " + tile.toString());
		tile.loading = false;
		tile.request = null;
	}

	@Override
	public void onFailure(Throwable e, byte[] responseBody) {
		super.onFailure(e, responseBody);
		DebugLog.debug("HttpRequest", "-- HttpRequest failure: " + tile.tileId + " = " + tile.toString());
		DebugLog.debug("HttpRequest", "-- responseBody="+responseBody);
		e.printStackTrace();
		tile.loading = false;
		tile.request = null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		// Only logged; the response is still processed below.
		if (tile.loading==false) {
			DebugLog.debug("ERROR", "onSuccess for tile "+tile.toString()+" while loading=false");
		}
		
		// Without a length header, as with chunked transfer, the body's own length counts.
		long contentLen = responseBody == null ? 0 : responseBody.length;
		// The first Content-Length header wins over the body's length; for example, a header of 0
		// with a non-empty body falls into the empty-tile branch.
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase("Content-Length")) {
				contentLen = Integer.valueOf(header.getValue()).longValue();
				break;
			}
		}
		
		if (responseBody !=null && contentLen > 0)
		{
			DebugLog.debug("HttpRequest", "-- HttpRequest success: " + tile.tileId + " = " + tile.toString()+" using "+(System.currentTimeMillis()-tile.lastAccessTime)+" ms");
			tile.lastAccessTime = System.currentTimeMillis();
			// The decode thread gets its own copy of the body.
			byte[] buffer = responseBody.clone();
			new TileDecodeThread(this, tile, buffer).start();
		} else if (contentLen == 0 && tile.indoorFloor != -99) {

			DebugLog.debug("HttpRequest", "-- HttpRequest success: " + tile.tileId + " = " + tile.toString() + " (-) using "+(System.currentTimeMillis()-tile.lastAccessTime)+" ms");
			new EmptyTileStoreThread(this, tile).start();
		} else {
			// Reached for a length of 0 on a tile whose indoorFloor is -99, for a negative length,
			// or for a null body with a positive length; nothing is stored.
			tile.loading = false;
			tile.request = null;
		}
	}	

}
