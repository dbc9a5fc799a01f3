package com.siemens.imc.map.route.graph;

import com.siemens.imc.map.util.DebugLog;

public class Edge {
	Node from;
	Node to;
	double length;

	/**
	 * Length is derived from the coordinates and floors; the three-argument form takes the given
	 * length as is.
	 */
	public Edge(Node f, Node t) {
		setEndpoints(f, t, computeLength(f, t));
	}

	public Edge(Node f, Node t, double l) {
		setEndpoints(f, t, l);
	}

	private void setEndpoints(Node f, Node t, double l) {
		from = f;
		to = t;
		length = l;
	}

	public Node getFrom() {
		return from;
	}

	public Node getTo() {
		return to;
	}

	public double getLength() {
		return length;
	}

	// Distance between two nodes on the ellipsoid (Andoyer's approximation);
	// a floor difference adds a vertical component.
	private double computeLength(Node from, Node to) {
		double length = 0;
		// first we change everything to radian format:
		double phi_m = (Math.PI / 180) * ((from.latitude + to.latitude) / 2);
		double phi_delta = (Math.PI / 180) * ((from.latitude - to.latitude) / 2);
		double lambda_delta = (Math.PI / 180) * ((from.longitude - to.longitude) / 2);
		// a = (sin phi_delta)^2 (cos lambda_delta)^2 + (cos phi_m)^2 (sin lambda_delta)^2
		double a = (Math.pow(Math.sin(phi_delta), 2) * Math.pow(Math.cos(lambda_delta), 2)) + (Math.pow(Math.cos(phi_m), 2) * Math.pow(Math.sin(lambda_delta), 2));
		// b = (cos phi_delta)^2 (cos lambda_delta)^2 + (sin phi_m)^2 (sin lambda_delta)^2
		double b = (Math.pow(Math.cos(phi_delta), 2) * Math.pow(Math.cos(lambda_delta), 2)) + (Math.pow(Math.sin(phi_m), 2) * Math.pow(Math.sin(lambda_delta), 2));
		double tan_sigma = Math.sqrt(a / b);
		double arctan_sigma = Math.atan(tan_sigma);
		double sigma = ((Math.sqrt(a * b)) / arctan_sigma);

		// semi-major axis of the ellipsoid in meters:
		double c = 6378137;
		// flattening of the ellipsoid:
		double e = 0.003352810552334091;

		double s = (2 * c * arctan_sigma)
				* (1 + (((3 * sigma - 1) / (2 * b)) * e * Math.pow(Math.sin(phi_m), 2) * Math.pow(Math.cos(phi_delta), 2)) - ((3 * sigma + 1) / (2 * a))
						* e * Math.pow(Math.cos(phi_m), 2) * Math.pow(Math.sin(phi_delta), 2));
		if (from.floor != to.floor) {
			// A floor of -99 counts as floor 0 when computing height.
			float fromFloor = from.floor==-99?0:from.floor;
			float toFloor = to.floor==-99?0:to.floor;

			float dFloor = Math.abs(fromFloor - toFloor);

			// Level difference in meters based on 4 meters level difference in a building.
			float distance = dFloor * 4;

			// For vertically stacked nodes, a and arctan_sigma are both 0, so sigma is 0/0. Using
			// only the floor height avoids that.
			if (from.latitude == to.latitude && from.longitude == to.longitude) {
				length = distance;
			} else {
				length = Math.sqrt(s * s + distance * distance);
				DebugLog.debug("MapView", "s=" + s + " dFloor=" + dFloor + " distance=" + distance + " s3D=" + length);
			}
		} else {
			length = s;
		}
		return length;
	}
}
