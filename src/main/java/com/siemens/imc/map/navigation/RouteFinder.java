/*
 * Computes a walking route from the current position to a chosen destination and hands the points
 * to the map view. updateRoute is the entry point. computeRoute finds the building whose geofence
 * contains the position. If that building's data still has to be loaded, it defers to a
 * CampusRoomsHandler, which calls showRoute later; otherwise it calls showRoute at once. showRoute
 * runs a Dijkstra search over the node and edge lists held by the shared NavigationData instance.
 * The search keeps its distance and predecessor state on the Node objects themselves and
 * temporarily adds edges to connectors and outdoor nodes, then removes them.
 */
package com.siemens.imc.map.navigation;

import android.os.SystemClock;

import com.siemens.imc.map.annotation.GeoFenceAnnotation;
import com.siemens.imc.map.util.DebugLog;
import com.siemens.imc.map.map.MapView;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.map.route.graph.CampusGraph;
import com.siemens.imc.map.route.graph.Connector;
import com.siemens.imc.map.route.graph.Edge;
import com.siemens.imc.map.route.graph.Node;
import com.siemens.imc.map.route.graph.Place;

import java.util.ArrayList;
import java.util.Iterator;

public class RouteFinder {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static RouteFinder instance = null;
	
	MapView mapView = null;
	String campusName = null;
	/**
	 * Place whose geofence contains the last position. It is reset on every computeRoute and read
	 * later by showRoute, including the deferred call made through CampusRoomsHandler.
	 */
	Place start = null;
	Place destination = null;
	/**
	 * When null, the search ends at the destination's own node; otherwise it ends at this graph's
	 * connector, and the destination's maneuver points are merged into the search.
	 */
	CampusGraph graph = null;
	/**
	 * Captured once when the singleton is built, so every route uses the same NavigationData
	 * instance.
	 */
	NavigationData navigationData = NavigationData.getInstance();

	private RouteFinder() {
	}

	public static RouteFinder getInstance() {
		if (instance == null) {
			instance = new RouteFinder();
		}

		return instance;
	}
	
	/**
	 * Does nothing until mapView is set, because the result can only be shown there, and until a
	 * destination is chosen.
	 */
	public void updateRoute(GeoPoint geoPoint) {	
		if ((mapView != null) && (destination != null)) {
			computeRoute(geoPoint);
		}
	}
	
	/**
	 * start stays null when no geofence contains the point or the matching one has no name; the
	 * search then adds no start-building connectors.
	 */
	private void computeRoute(GeoPoint geoPoint) {
		start = null;
		GeoFenceAnnotation geo = GeoFenceAnnotation.findContaining(geoPoint, navigationData.getPois());
		if (geo != null) {
			String buildingName = geo.getName();
			if (buildingName != null) {
				start = navigationData.findBuilding(buildingName);
			}
		}

		// The route waits only when the position lies in a building other than the destination
		// (compared by reference) whose data is not loaded yet. Inside the destination or outside
		// any building, it routes immediately.
		if ((start != null) && (destination != start) && !navigationData.isBuildingLoaded(start.getName())) {
			DebugLog.debug("Route", "destination=" + destination.getName() + " start=" + start.getName());
			CampusRoomsHandler callbackHandler = new CampusRoomsHandler(this, start.getName(), geoPoint);
			navigationData.loadBuildingData(campusName, start.getName(), callbackHandler);
		} else {
			showRoute(geoPoint);
		}
	}

	/*
	 * Computes the route from the given position and shows it on the map. Also
	 * called by CampusRoomsHandler once the rooms of the start building are loaded.
	 */
	final void showRoute(GeoPoint geoPoint) {
		GeoPoint[] routeGeoPoints = dijkstra(geoPoint, start, destination, graph);
		mapView.setGeoPoints(routeGeoPoints);
	}

	/**
	 * Returns the route as points ordered from the position to the end node. The nodes and edges
	 * come from navigationData; the graph argument only selects the goal and whether destination
	 * connectors take part.
	 */
	private GeoPoint[] dijkstra(GeoPoint geoPoint, Place start, Place destination, CampusGraph graph) {
		ArrayList<Node> indoorNodes;
		ArrayList<Edge> indoorPaths;
		
		indoorNodes = navigationData.indoorNodes;
		indoorPaths = navigationData.indoorPaths;
		
		// A copy, so removing settled nodes leaves navigationData.indoorNodes intact.
		ArrayList<Node> qList = new ArrayList<Node>(indoorNodes);

		// copy the outdoor nodes for the destination building
		ArrayList<Node> dest_nlist = new ArrayList<Node>();
		ArrayList<Connector> start_list = new ArrayList<Connector>();
		
		// For each destination maneuver point that has an outdoor node, the connector's edges are
		// copied onto that node, skipping ones already there, so the search reaches the
		// connector's neighbours through the node. The node is recorded in dest_nlist for cleanup.
		// Connectors without a node are queued themselves.
		if (graph != null) {
			ArrayList<Connector> cndlist = navigationData.getManeuverPoints(destination);
			Iterator<Connector> cili = cndlist.iterator();
			while (cili.hasNext()) {
				Connector cc = cili.next();
				Node dn = cc.getNode();
				if (dn != null) {
					Iterator<Edge> oei = cc.getOutEdges().iterator();
					while (oei.hasNext()) {
						Edge edge = oei.next();
						if (!dn.getOutEdges().contains(edge)) {
							dn.getOutEdges().add(edge);
						}
					}
					oei = cc.getInEdges().iterator();
					while (oei.hasNext()) {
						Edge edge = oei.next();
						if (!dn.getInEdges().contains(edge)) {
							dn.getInEdges().add(edge);
						}
					}
					dest_nlist.add(dn);
				} else {
					qList.add(cc);
				}
			}
		}

		// link the connectors of the start building with their outdoor nodes;
		// these links are removed again after the search

		if (start != null) {
			// This is the reverse of the destination step: the outdoor node's edges are copied
			// onto the start connector, which is queued and recorded in start_list for cleanup.
			ArrayList<Connector> cnlist = navigationData.getManeuverPoints(start);
			Iterator<Connector> cili = cnlist.iterator();
			while (cili.hasNext()) {
				Connector cc = cili.next();

				Node dn = cc.getNode();

				if (dn != null) {
					Iterator<Edge> oei = dn.getOutEdges().iterator();
					while (oei.hasNext()) {
						Edge edge = oei.next();
						if (!cc.getOutEdges().contains(edge)) {
							cc.getOutEdges().add(edge);
						}
					}

					oei = dn.getInEdges().iterator();
					while (oei.hasNext()) {
						Edge edge = oei.next();
						if (!cc.getInEdges().contains(edge)) {
							cc.getInEdges().add(edge);
						}
					}
					
					start_list.add(cc);
					qList.add(cc);
					
				} else {
					// When start is the destination and a graph is set, the destination loop above
					// already handled the same place's connectors, so they are not queued a second
					// time.
					if ((start != destination) || (graph == null)) {
						qList.add(cc);
					}
				}
			}
		}


		Iterator<Node> q = qList.iterator();

		// Initialization
		while (q.hasNext()) {
			Node n = q.next();
			// 999999999 serves as infinity. It is also the starting dmin of the minimum scan
			// below, so a node still at this value is never picked; when only such nodes remain,
			// min ends up null and the search stops.
			n.setDistance(999999999);
			n.setPrevious(null);
		}

		// check if position is at one Node of the qList
		Node positionOnNode = null;
		Iterator<Node> nit = qList.iterator();
		while (nit.hasNext()) {
			Node n = nit.next();
			// Exact double equality: the position counts as an existing node only on an exact
			// coordinate match, and the first match wins.
			if ((n.getLongitude() == geoPoint.getLongitude()) && (n.getLatitude() == geoPoint.getLatitude())) {
				positionOnNode = n;
				positionOnNode.setDistance(0);
				positionOnNode.setPrevious(null);
				break;
			}
		}
		// if not then the start point is no node --> new node
		if (positionOnNode == null) {
			// Otherwise a temporary node is made at the position and joined to both ends of the
			// nearest indoor edge. These edges are added only to its own out-edges, so the indoor
			// nodes' edge lists stay unchanged.
			positionOnNode = new Node();
			positionOnNode.setLatitude(geoPoint.getLatitude());
			positionOnNode.setLongitude(geoPoint.getLongitude());
			positionOnNode.setDistance(0);
			positionOnNode.setPrevious(null);
			qList.add(positionOnNode);

			// and a new edge to existing edge (determine nearest edge)
			Edge nearestEdge = null;
			double dist = 999999999;
			double ndist = 0;
			Iterator<Edge> eit = indoorPaths.iterator();
			while (eit.hasNext()) {
				Edge e = eit.next();
				ndist = positionOnNode.distanceToEdge(e);
				if (ndist < dist) {
					dist = ndist;
					nearestEdge = e;
				}
			}

			Edge edge1 = new Edge(positionOnNode, nearestEdge.getFrom());
			Edge edge2 = new Edge(positionOnNode, nearestEdge.getTo());

			positionOnNode.addOutEdge(edge1);
			positionOnNode.addOutEdge(edge2);
		}

		DebugLog.debug("Route", " ");
		DebugLog.debug("Route", "Route: size of qlist: " + qList.size());
		int iters = 0;
		int pathnum = 0;
		long tstart = 0;
		Node min = null;
		Node goal = null;
		
		tstart = SystemClock.currentThreadTimeMillis();

		// goal only decides when the search stops. The path below is traced back from min, which
		// equals goal only if the goal was reached.
		if (graph == null) {
			goal = destination.getNode();
		} else {
			goal = graph.getConnector();
		}

		// Dijkstra with a linear scan for the minimum. Each round settles the unsettled node with
		// the smallest distance and relaxes its neighbours over both out-edges and in-edges, so
		// each edge can be travelled in either direction.
		while (qList.size() > 0) {
			q = qList.iterator();
			iters++;
			min = null;
			double dmin = 999999999;
			while (q.hasNext()) {
				Node n = q.next();
				if (n.getDistance() < dmin) {
					dmin = n.getDistance();
					min = n;
				}
			}
			// If qList empties before the goal is reached, min still holds the last settled node,
			// and the path is built to that node.
			if ((min == goal) || (min == null))
				break;

			qList.remove(min);

			Iterator<Edge> outedges = min.getOutEdges().iterator();
			while (outedges.hasNext()) {
				pathnum++;
				Edge e = outedges.next();
				// Only nodes still in qList are relaxed; settled nodes have already been removed
				// from it.
				if (qList.contains(e.getTo())) {
					double nd = min.getDistance();

					nd = nd + e.getLength();

					if (nd < e.getTo().getDistance()) {
						e.getTo().setDistance(nd);
						e.getTo().setPrevious(min);
					}
				}
			}
			Iterator<Edge> inedges = min.getInEdges().iterator();
			while (inedges.hasNext()) {
				pathnum++;
				Edge e = inedges.next();
				if (qList.contains(e.getFrom())) {
					double nd = min.getDistance();

					nd = nd + e.getLength();

					if (nd < e.getFrom().getDistance()) {
						e.getFrom().setDistance(nd);
						e.getFrom().setPrevious(min);
					}
				}
			}
		}
		DebugLog.debug("Route", "Number of iterations: " + iters + " in " + (SystemClock.currentThreadTimeMillis() - tstart) + "ms");
		DebugLog.debug("Route", "Inspected neighbor paths: " + pathnum);

		// Retrieving path of the shortest route and passing it into array
		GeoPoint[] geoPoints;
		if (min != null) {
			double dist = min.getDistance();
			// Lengths above 5000 are logged in whole kilometres, e.g. 12345.6 becomes 12km;
			// shorter ones are logged in whole metres.
			if (dist > 5000) {
				DebugLog.debug("Route", "We found the shortest route: Length = " + ((int)(dist /1000)) + "km");
			}else{
				DebugLog.debug("Route", "We found the shortest route: Length = " + ((int)(dist)) + "m");
			}
			
			int nsteps = 0;
			Node step = min;

			// Counts hops back to the position, then adds one for the position itself. For
			// position→A→B: 2 hops, so nsteps is 3, and the array is filled from the end as
			// [position, A, B].
			while (step != positionOnNode) {
				nsteps++;
				step = step.getPrevious();
			}

			nsteps = nsteps + 1;
			geoPoints = new GeoPoint[nsteps];
			step = min;
			int count = nsteps - 1;
			while (step != positionOnNode) {
				geoPoints[count] = new GeoPoint(step.getLongitude(), step.getLatitude(), step.getFloor());
				step = step.getPrevious();
				count--;
			}
			geoPoints[count] = new GeoPoint(step.getLongitude(), step.getLatitude(), step.getFloor());
		} else {
			DebugLog.debug("Route", "The target cannot be reached");
			// When the goal is unreachable, the result is a two-point straight segment from the
			// position to the goal.
			geoPoints = new GeoPoint[2];
			geoPoints[0] = geoPoint;
			geoPoints[1] = new GeoPoint(goal.getLongitude(), goal.getLatitude(), goal.getFloor());
		}
		DebugLog.debug("Route", "Total time for Dijkstra search: " + (SystemClock.currentThreadTimeMillis() - tstart) + "ms");
		
		{
			// Only previous is cleared, and only on the indoor nodes; distances are set again by
			// the next run's initialization.
			for (int i = 0; i < indoorNodes.size(); i++) {
				Node n = indoorNodes.get(i);
				n.setPrevious(null);

			}
		}
		// remove the temporary links between connectors and nodes again
		{
			// Out-edges whose from is exactly a Connector, and in-edges that do not end at the node,
			// are removed from the destination's outdoor nodes.
			ArrayList<Edge> elist = new ArrayList<Edge>();
			// The edges to remove are collected in elist first, because removing from an ArrayList
			// while iterating over it throws ConcurrentModificationException.
			Iterator<Node> ni = dest_nlist.iterator();
			
			int opaths = 0;
			
			while (ni.hasNext()) {
				Node n = ni.next();
				Iterator<Edge> ei = n.getOutEdges().iterator();
				while (ei.hasNext()) {
					opaths++;
					Edge e = ei.next();
					if (e.getFrom().getClass().equals(Connector.class)) {
						elist.add(e);
					}
				}
				ei = elist.iterator();
				while (ei.hasNext()) {
					Edge e = ei.next();
					n.getOutEdges().remove(e);
				}
				elist.clear();
				ei = n.getInEdges().iterator();
				while (ei.hasNext()) {
					opaths++;
					Edge e = ei.next();
					if (e.getTo() != n) {
						elist.add(e);
					}
				}
				ei = elist.iterator();
				while (ei.hasNext()) {
					Edge e = ei.next();
					n.getInEdges().remove(e);
				}
			}
			DebugLog.debug("Route","opaths=" + opaths);
		}
		{
			// Out-edges whose from is exactly of class Node, and in-edges that do not end at the
			// connector, are removed from the start connectors.
			ArrayList<Edge> elist = new ArrayList<Edge>();
			
			// Reverses the start-connector merging made before the search.
			Iterator<Connector> ni = start_list.iterator();
			int ipaths = 0;
			while (ni.hasNext()) {
				Connector n = ni.next();
				elist.clear();
				Iterator<Edge> ei = n.getOutEdges().iterator();
				while (ei.hasNext()) {
					ipaths++;
					Edge e = ei.next();
					if (e.getFrom().getClass().equals(Node.class)) {
						elist.add(e);
					}
				}
				ei = elist.iterator();
				while (ei.hasNext()) {
					Edge e = ei.next();
					n.getOutEdges().remove(e);
				}
				elist.clear();
				ei = n.getInEdges().iterator();
				while (ei.hasNext()) {
					ipaths++;
					Edge e = ei.next();
					if (e.getTo() != n) {
						elist.add(e);
					}
				}
				ei = elist.iterator();
				while (ei.hasNext()) {
					Edge e = ei.next();
					n.getInEdges().remove(e);
				}
			}
			DebugLog.debug("Route","ipaths=" + ipaths);
		}

		return geoPoints;
	}
}
