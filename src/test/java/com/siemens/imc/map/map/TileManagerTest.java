/*
 * Checks TileManager's disk cache. A tile is downloaded, written to MapTiles/zoom/x/y.png under
 * the cache root and decoded; after release and a cleared queue, the same tile loads from disk
 * with no request. A second test feeds a TileRequestListener a response with no headers and checks
 * that the stored file has the same length as the PNG.
 */
package com.siemens.imc.map.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;

import org.apache.http.Header;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(SiaraTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileManagerTest {
	@Rule
	public TemporaryFolder cache = new TemporaryFolder();

	@Test
	public void downloadsStoresAndThenLoadsTileFromDisk() throws Exception {
		StandIn.start();
		MapView mapView = MapViewTest.newMapView(cache.getRoot());
		MapTileView view = mapView.addTileView("T", 256, 256, 0, 0);
		TileManager tiles = mapView.tileManager;
		// With the last argument true, the tile is requested at once and marked loading; the
		// second test passes false and sets loading itself.
		Tile tile = tiles.obtainTile(view, 15, 17423, 11360, -99, true);
		assertTrue(tile.loading);
		MapViewTest.waitFor(() -> !tile.loading);
		assertNotNull(tile.bitmap);
		assertTrue(new File(cache.getRoot(), "MapTiles/15/17423/11360.png").length() > 0);

		// Releasing the tile and clearing the queue drop the in-memory copy, so the next
		// obtainTile must use the stored file.
		TileManager.releaseTile(tile);
		TileManager.clearTileQueue();
		Tile again = tiles.obtainTile(view, 15, 17423, 11360, -99, true);
		assertNotNull(again.bitmap);
		assertFalse(again.loading);
		// No request object means the bitmap came from disk and no new download started.
		assertNull(again.request);
	}

	@Test
	public void storesTileFromResponseWithoutLengthHeader() throws Exception {
		MapView mapView = MapViewTest.newMapView(cache.getRoot());
		MapTileView view = mapView.addTileView("T", 256, 256, 0, 0);
		Tile tile = mapView.tileManager.obtainTile(view, 15, 17423, 11360, -99, false);
		tile.loading = true;
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/pin_red.png").toPath());
		// An empty header array means no Content-Length is present; the stored file must still
		// have the PNG's full length.
		new TileRequestListener(mapView.tileManager, tile, "tile").onSuccess(200, new Header[0], png);
		MapViewTest.waitFor(() -> !tile.loading);
		assertNotNull(tile.bitmap);
		assertEquals(png.length, new File(cache.getRoot(), "MapTiles/15/17423/11360.png").length());
	}
}
