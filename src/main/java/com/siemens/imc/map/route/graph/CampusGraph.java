/*
 * Holds one room or place record: its location, level, elevation and name, its Place, and the
 * Connector that RouteFinder uses as the search goal when a graph is given. Only place and
 * connector have getters here.
 */
package com.siemens.imc.map.route.graph;

public class CampusGraph {
	int level = 0;
	double latitude = 0;
	double longitude = 0;
	Place place = null;
	RoomKey key = null;
	float elevation = 0;
	String name = "undefined";
	Connector connector = null;

	public CampusGraph() {
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	public void setElevation(float elevation) {
		this.elevation = elevation;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Connector getConnector() {
		return connector;
	}

	public void setConnector(Connector connector) {
		this.connector = connector;
	}
}
