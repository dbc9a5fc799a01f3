package com.siemens.imc.map.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.siemens.imc.map.map.MapViewTest;
import com.siemens.imc.map.route.graph.CampusGraph;
import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;

@RunWith(SiaraTestRunner.class)
public class NavigationDataTest {
	@Test
	public void downloadsAndParsesBuildingFile() throws Exception {
		StandIn.start();
		NavigationData data = NavigationData.getInstance();
		ArrayList<Object> rooms = new ArrayList<>();
		data.loadBuildingData("Campus", "1", new ListCallback() {
			@Override
			public void onListLoaded(ArrayList<?> graphs) {
				rooms.addAll(graphs);
			}
		});
		MapViewTest.waitFor(() -> !rooms.isEmpty());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Navigation/Campus/Building_1.txt").exists());
		assertEquals(2, rooms.size());
		assertEquals(3, data.maneuverPoints.size());
		assertEquals(data.maneuverPoints.get(2), ((CampusGraph) rooms.get(1)).getConnector());
		assertEquals(2, data.indoorPaths.size());
		assertEquals(data.maneuverPoints.get(2), data.indoorPaths.get(1).getTo());
	}
}
