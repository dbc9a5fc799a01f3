/*
 * Graph vertex with a position, a floor and lists of outgoing and incoming Edges. It also holds
 * the distance and previous fields that RouteFinder's search writes, so every search over the same
 * Node objects shares that state.
 */
package com.siemens.imc.map.route.graph;

import java.util.ArrayList;

public class Node {
	/**
	 * Each constructor call takes the next id from this counter, including calls made through
	 * Connector.
	 */
	static int idCounter = 0;

	int id = 0;
	double longitude;
	double latitude;
	float floor;
	Place place;
	ArrayList<Edge> outEdges;
	ArrayList<Edge> inEdges;

	/**
	 * Tentative distance and predecessor during a RouteFinder search.
	 */
	double distance;
	Node previous;

	public Node() {
		id = idCounter;
		idCounter++;
		latitude = 0;
		longitude = 0;
		floor = 0;
		this.place = null;
		outEdges = new ArrayList<Edge>();
		inEdges = new ArrayList<Edge>();
	}

	public void addOutEdge(Edge e) {
		outEdges.add(e);
	}

	public void addInEdge(Edge e) {
		inEdges.add(e);
	}

	// This method takes node and edge and calculates distance between the node and closest point of edge

	public double distanceToEdge(Edge e) {
		// Treats latitude as x and longitude as y on a flat plane, so the result is in degrees. It
		// serves for ranking edges, not as metres.
		double x1 = e.from.latitude;
		double y1 = e.from.longitude;
		double x2 = e.to.latitude;
		double y2 = e.to.longitude;

		double x3 = this.latitude;
		double y3 = this.longitude;

		// For a zero-length edge lengthSquared is 0, so x and y become NaN, the bounds test below
		// fails, and the endpoint distance is returned.
		double lengthSquared = Math.pow((x2-x1),2) + Math.pow((y2-y1),2);
		double pxx = Math.pow((x2-x1),2) / lengthSquared;
		double pxy = (x2-x1)*(y2-y1) / lengthSquared;
		double pyy = Math.pow((y2-y1),2) / lengthSquared;
		double c = Math.sqrt(Math.pow((x2-x1),2) + Math.pow((y2-y1),2));
		 
		//Intersectionpoint of edge and normal through node 
		double x = pxx*x3 + y3*pxy + (y2-y1)*((y2-y1)*x1 - (x2-x1)*y1)/lengthSquared;
		double y = pxy*x3 + y3*pyy + (x1-x2)*((y2-y1)*x1 - (x2-x1)*y1)/lengthSquared;
		
		// distance of the node to the line through the edge
		double distance = Math.abs(x3*((y2-y1)/c) - y3*((x2-x1)/c) + ((x2-x1)*y1 - (y2-y1)*x1)/c);
		
		// if checkpoint is not on edge
		if(!((Math.min(x1,x2) <= x) && (x <= Math.max(x1,x2)) && (Math.min(y1,y2) <= y) && (y <= Math.max(y1,y2)))){
			// The foot of the perpendicular lies outside the edge's bounding box, so the nearer
			// endpoint is used. Example: edge (0,0)-(1,0) and node (2,1) give foot (2,0), which is
			// outside, so the result is the distance to (1,0), √2.
			distance = Math.min(Math.sqrt(Math.pow((x3-x1),2)+Math.pow((y3-y1),2)), Math.sqrt(Math.pow((x3-x2),2)+Math.pow((y3-y2),2)));
		}
		
		return distance;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public float getFloor() {
		return floor;
	}

	public void setFloor(float floor) {
		this.floor = floor;
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	public ArrayList<Edge> getOutEdges() {
		return outEdges;
	}

	public ArrayList<Edge> getInEdges() {
		return inEdges;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public Node getPrevious() {
		return previous;
	}

	public void setPrevious(Node predecessor) {
		this.previous = predecessor;
	}

	@Override
	public String toString() {
		// Longitude first, then latitude, each to six decimals.
		return String.format("%.06f", getLongitude()) + "/" + String.format("%.06f", getLatitude());
	}
}
