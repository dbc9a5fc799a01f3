/*
 * Tests NavigationData's building files and RouteFinder's routes. freshData resets both singletons
 * through reflection and deletes the stored file for building 1, so each test starts with no
 * loaded or cached data. The download tests call StandIn.start() and wait for ListCallback
 * results. The route tests build small graphs by hand with the place, at and edge helpers, then
 * run RouteFinder and read the points it gave a MapView.
 */
package com.siemens.imc.map.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.siemens.imc.map.annotation.GeoFenceAnnotation;
import com.siemens.imc.map.map.MapView;
import com.siemens.imc.map.map.MapViewTest;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.map.route.graph.CampusGraph;
import com.siemens.imc.map.route.graph.Connector;
import com.siemens.imc.map.route.graph.Edge;
import com.siemens.imc.map.route.graph.Node;
import com.siemens.imc.map.route.graph.Place;
import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(SiaraTestRunner.class)
public class NavigationDataTest {
	@Before
	public void freshData() {
		// Clearing the static instance fields makes getInstance build fresh objects, so maneuver
		// points from one test cannot carry into the next.
		ReflectionHelpers.setStaticField(NavigationData.class, "instance", null);
		ReflectionHelpers.setStaticField(RouteFinder.class, "instance", null);
		stored("1").delete();
	}

	static File stored(String building) {
		// Building files are cached at Navigation/<campus>/Building_<id>.txt under external
		// storage; the campus is always Campus here.
		return new File(Environment.getExternalStorageDirectory(), "Navigation/Campus/Building_" + building + ".txt");
	}

	static ListCallback into(ArrayList<ArrayList<?>> lists) {
		// Each load adds one list, so the outer size counts callbacks and each inner list holds
		// that call's rooms.
		return new ListCallback() {
			@Override
			public void onListLoaded(ArrayList<?> graphs) {
				lists.add(graphs);
			}
		};
	}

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
		assertTrue(stored("1").exists());
		// Building 1 yields two rooms, three maneuver points and two indoor paths; the second
		// room's connector is the third maneuver point, which is also where the second path ends.
		assertEquals(2, rooms.size());
		assertEquals(3, data.maneuverPoints.size());
		assertEquals(data.maneuverPoints.get(2), ((CampusGraph) rooms.get(1)).getConnector());
		assertEquals(2, data.indoorPaths.size());
		assertEquals(data.maneuverPoints.get(2), data.indoorPaths.get(1).getTo());
	}

	@Test
	public void requestsWhileADownloadIsPendingEachGetTheirOwnBuilding() throws Exception {
		StandIn.start();
		NavigationData data = NavigationData.getInstance();
		ArrayList<ArrayList<?>> first = new ArrayList<>(), again = new ArrayList<>(), missing = new ArrayList<>();
		// All three loads start before any download finishes: two for building 1 and one for a
		// building that does not exist.
		data.loadBuildingData("Campus", "1", into(first));
		data.loadBuildingData("Campus", "1", into(again));
		data.loadBuildingData("Campus", "missing", into(missing));
		MapViewTest.waitFor(() -> first.size() + again.size() + missing.size() >= 3);
		assertEquals(1, first.size());
		assertEquals(2, first.get(0).size());
		assertEquals(1, again.size());
		assertEquals(2, again.get(0).size());
		assertEquals(1, missing.size());
		assertEquals(0, missing.get(0).size());
		// Three maneuver points, as after a single load, so the second request did not add
		// building 1's points again.
		assertEquals(3, data.maneuverPoints.size());
	}

	@Test
	public void aBuildingWhoseDownloadFailedIsFetchedAgain() throws Exception {
		StandIn.start();
		NavigationData data = NavigationData.getInstance();
		ArrayList<ArrayList<?>> failed = new ArrayList<>(), retried = new ArrayList<>();
		// A wrong path makes the first download fail and report an empty list; the retry on the
		// working path must fetch again rather than treat the building as loaded.
		data.setServerUrl("http://navigation-host.example/nowhere");
		data.loadBuildingData("Campus", "1", into(failed));
		MapViewTest.waitFor(() -> !failed.isEmpty());
		data.setServerUrl("http://navigation-host.example/navidata");
		data.loadBuildingData("Campus", "1", into(retried));
		MapViewTest.waitFor(() -> !retried.isEmpty());
		assertEquals(0, failed.get(0).size());
		assertEquals(2, retried.get(0).size());
	}

	@Test
	public void aShortBuildingFileGivesNoRoomsAndIsNotMarkedLoaded() throws Exception {
		File file = stored("Short");
		file.getParentFile().mkdirs();
		// The header announces two rooms but only one room line follows, so parsing yields no
		// rooms and the building is not recorded as loaded.
		Files.write(file.toPath(), "Navigation data 1.0\nCampus Campus\nBuilding Short\nRooms 2\n0;11.568;48.137;-1;520.0;Room 1\n".getBytes());
		NavigationData data = NavigationData.getInstance();
		ArrayList<ArrayList<?>> rooms = new ArrayList<>();
		data.loadBuildingData("Campus", "Short", into(rooms));
		assertEquals(0, rooms.get(0).size());
		assertFalse(data.isBuildingLoaded("Short"));
	}

	@Test
	public void geoPointTakesLongitudeFirstAndPrintsLatitudeFirst() {
		// The constructor takes longitude first; toString prints latitude first, both with seven
		// decimals, separated by a slash.
		GeoPoint point = new GeoPoint(11.5, 48.1);
		assertEquals(11.5, point.getLongitude(), 0);
		assertEquals(48.1, point.getLatitude(), 0);
		assertEquals("48.1000000/11.5000000", point.toString());
	}

	static Place place(String name, Node node) {
		Place place = new Place();
		// Name and node are written by reflection.
		ReflectionHelpers.setField(place, "name", name);
		ReflectionHelpers.setField(place, "node", node);
		return place;
	}

	/**
	 * Places a node at a place and position and returns it with its own type, so a Connector stays
	 * a Connector.
	 */
	static <T extends Node> T at(T node, Place place, double lon, double lat) {
		node.setPlace(place);
		node.setLongitude(lon);
		node.setLatitude(lat);
		return node;
	}

	/**
	 * Registers the edge at both ends, as an out-edge of from and an in-edge of to, so both nodes
	 * see it.
	 */
	static Edge edge(Node from, Node to) {
		Edge edge = new Edge(from, to);
		from.addOutEdge(edge);
		to.addInEdge(edge);
		return edge;
	}

	/**
	 * Sets start and destination directly on the RouteFinder singleton with a new MapView, runs
	 * showRoute from position, and returns that MapView's geoPoints field.
	 */
	static GeoPoint[] route(Place start, Place destination, GeoPoint position) {
		RouteFinder finder = RouteFinder.getInstance();
		finder.mapView = new MapView(RuntimeEnvironment.getApplication());
		finder.start = start;
		finder.destination = destination;
		finder.showRoute(position);
		return ReflectionHelpers.getField(finder.mapView, "geoPoints");
	}

	@Test
	public void routeInsideOneBuildingGoesOverItsConnectors() {
		NavigationData data = NavigationData.getInstance();
		Place building = place("B", null);
		Connector c1 = at(new Connector(), building, 11.0000, 48.0);
		Connector c2 = at(new Connector(), building, 11.0010, 48.0);
		Connector c3 = at(new Connector(), building, 11.0020, 48.0);
		ReflectionHelpers.setField(building, "node", c3);
		data.indoorNodes = new ArrayList<>();
		data.maneuverPoints = new ArrayList<>(Arrays.asList(c1, c2, c3));
		data.indoorPaths = new ArrayList<>(Arrays.asList(edge(c1, c2), edge(c2, c3)));
		// Starting near c1, the route has three points, with c2 and c3 as the second and third.
		GeoPoint[] route = route(building, building, new GeoPoint(11.0001, 48.0001));
		assertEquals(3, route.length);
		assertEquals(11.0010, route[1].getLongitude(), 1e-9);
		assertEquals(11.0020, route[2].getLongitude(), 1e-9);
	}

	@Test
	public void routeKeepsTheStartConnectorsOwnInEdges() {
		NavigationData data = NavigationData.getInstance();
		Node indoor = at(new Node(), null, 11.0000, 48.0);
		Node outdoor = at(new Node(), null, 11.0020, 48.0);
		Place building = place("B", null);
		Connector door = at(new Connector(), building, 11.0010, 48.0);
		// The door leads to the outdoor node, and destination place D sits on that node, so the
		// route must leave the building through the door.
		door.setNode(outdoor);
		Edge in = edge(indoor, door);
		data.indoorNodes = new ArrayList<>(Arrays.asList(indoor, outdoor));
		data.maneuverPoints = new ArrayList<>(Arrays.asList(door));
		data.indoorPaths = new ArrayList<>(Arrays.asList(in));
		route(building, place("D", outdoor), new GeoPoint(11.0000, 48.0));
		// After routing, the door must still hold its in-edge from the indoor node.
		assertTrue(door.getInEdges().contains(in));
	}

	@Test
	public void positionInAnUnloadedBuildingBeforeAnyDestinationDrawsNoRoute() {
		NavigationData data = NavigationData.getInstance();
		// Only the building and its square geo-fence are set, with no start or destination, so
		// updateRoute inside the fence must hand the MapView no points.
		data.buildings = new ArrayList<>(Arrays.asList(place("B", null)));
		GeoFenceAnnotation fence = new GeoFenceAnnotation();
		ReflectionHelpers.setField(fence, "name", "B");
		ReflectionHelpers.setField(fence, "vertices", new ArrayList<>(Arrays.asList(new GeoPoint(11.0, 48.0),
				new GeoPoint(11.001, 48.0), new GeoPoint(11.001, 48.001), new GeoPoint(11.0, 48.001))));
		data.pois = new ArrayList<>(Arrays.asList(fence));
		RouteFinder finder = RouteFinder.getInstance();
		finder.mapView = new MapView(RuntimeEnvironment.getApplication());
		// The position 11.0005, 48.0005 lies inside the fence, which spans 11.0 to 11.001 and 48.0
		// to 48.001.
		finder.updateRoute(new GeoPoint(11.0005, 48.0005));
		assertNull(ReflectionHelpers.getField(finder.mapView, "geoPoints"));
	}
}
