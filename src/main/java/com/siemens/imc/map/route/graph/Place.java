/*
 * Named location. When RouteFinder has no CampusGraph, this place's node is the search goal.
 */
package com.siemens.imc.map.route.graph;

public class Place {
	int id = -1;
	String name = "undefined";
	RoomKey roomKey = null;
	double latitude = 0;
	double longitude = 0;
	Node node = null;

	public String getName() {
		return name;
	}

	public Node getNode() {
		return node;
	}
}
