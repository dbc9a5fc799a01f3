/*
 * A Node that also refers to a room and, optionally, an outdoor Node, whose edges RouteFinder
 * shares with it during a search. Its id comes from its own counter, so it can equal a plain
 * Node's id.
 */
package com.siemens.imc.map.route.graph;

import java.util.ArrayList;

public class Connector extends Node {
	static int instanceCount = 0;
	CampusGraph room = null;
	Node node = null;
	float elevation = 0;

	public Connector() {
		id = instanceCount;
		instanceCount++;
		latitude = 0;
		longitude = 0;
		floor = 0;
		this.place = null;
		outEdges = new ArrayList<Edge>();
		inEdges = new ArrayList<Edge>();
	}

	public void setRoom(CampusGraph room) {
		this.room = room;

	}

	public void setLevel(int level) {
		setFloor(level);
	}

	public void setElevation(float elevation) {
		this.elevation = elevation;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node n) {
		node = n;
	}
}
