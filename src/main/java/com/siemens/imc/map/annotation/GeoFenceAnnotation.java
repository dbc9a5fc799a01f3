/*
 * Represents a named polygon fence made of geographic vertices. Drawing walks every edge,
 * including the closing edge from the last vertex back to the first. The static findContaining
 * runs an even-odd ray test on each fence in turn, treating longitude as x and latitude as y on a
 * flat plane, and returns the first fence that holds the point.
 */
package com.siemens.imc.map.annotation;

import com.siemens.imc.map.util.DebugLog;
import com.siemens.imc.map.map.MapTileView;
import com.siemens.imc.map.projection.GeoPoint;

import java.util.ArrayList;

public class GeoFenceAnnotation extends MapAnnotation {
  private String name;
  private ArrayList<GeoPoint> vertices = new ArrayList<GeoPoint>();
  private MapTileView mapContext;
  
  public String getName() {
	  return name;
  }
  
  @Override
  public void draw(MapTileView mapTileView)
  {
	  // Only the first MapTileView passed in is remembered, and later calls do not replace it.
	  if(mapContext == null)
	  {
		  mapContext = mapTileView;
	  }
	  DebugLog.debug("MapView", "start draw of NaviGeoFence");
	  // A polygon needs at least two vertices before any edge is drawn, so a fence with zero or
	  // one vertex draws nothing.
	  if(vertices.size() > 0 && vertices.size() > 1)
	  {
		  for(int i = 0; i < vertices.size()-1; i++)
		  {
			  drawEdge(mapTileView, vertices.get(i), vertices.get(i+1));
		  }
		  // The closing edge joins the last vertex to vertices.get(0) so the outline is a closed
		  // ring.
		  drawEdge(mapTileView, vertices.get(vertices.size()-1), vertices.get(0));
	  }
	  
	  DebugLog.debug("MapView", "end draw of NaviGeoFence");
  }
  
  private void drawEdge(MapTileView mapTileView, GeoPoint v1, GeoPoint v2)
  {
	  mapTileView.getCoordTransformation().toScreen(v1.getLongitude(),
              v1.getLatitude());
      mapTileView.getCoordTransformation().toScreen(v2.getLongitude(),
              v2.getLatitude());
      
      mapTileView.getMapView().getWayDefaultPaintOutline().setAlpha(127);
  }
  
  /**
   * Returns the first fence in list order whose polygon contains the location, or null when
   * geoFences is null or no fence matches.
   */
  public static GeoFenceAnnotation findContaining(GeoPoint location, ArrayList<GeoFenceAnnotation> geoFences)
  {
	  double x = location.getLongitude();
	  double y = location.getLatitude();
	  if(geoFences != null)
	  {
		  for(GeoFenceAnnotation f : geoFences)
		  {
			  
		      boolean inside = false;
		      // Start always with the last point
		      ArrayList<GeoPoint> vertices = f.vertices; 
		      // Starting from the last vertex makes the first edge tested the closing edge. Each
		      // fence must have at least one vertex, because get(-1) on an empty list throws
		      // IndexOutOfBoundsException.
		      GeoPoint last = vertices.get(vertices.size()-1);
		      double lastY = last.getLatitude();
		      double lastX = last.getLongitude();
		      for (int i = 0; i < vertices.size(); i++)
		      {
		        double currentX = vertices.get(i).getLongitude();
		        double currentY = vertices.get(i).getLatitude();
		        // Uses half-open bounds, with >= on one end and < on the other, so a vertex lying
		        // exactly on the ray's latitude counts for only one of the two edges that meet
		        // there.
		        if (((lastY >= y) && (currentY < y)) || ((lastY < y) && (currentY >= y)))
		        {
		          // This cross-multiplication tells which side of the edge the point lies on,
		          // without dividing. With the upward and downward branches combined, only
		          // crossings east of the point flip the flag. Example: for the square
		          // (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge at x=10 flips
		          // the flag, so the result is inside. For the point (15,5), no edge flips it.
		          if ((currentX - lastX) * (currentY - y) <= (currentY - lastY) * (currentX - x))
		          {
		            if (currentY >= y)
		            {
		              inside = !inside;
		            }
		          }
		          else if (currentY < y)
		          {
		            inside = !inside;
		          }
		        }
		        lastY = currentY;
		        lastX = currentX;
		      }
		      if(inside)
		      {
		    	  DebugLog.debug("MapView", "We clicked inside fence " + f.getName());
		    	  return f;
		      }
		  }
	  }
	  
	  return null;
  }
}
