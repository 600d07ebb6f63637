/*
 * Keeps a route's segments for a map activity and places one marker for each segment that has a
 * position. drawRoutes starts a RouteDrawTask, which either draws the segment polylines or clears
 * the map and calls drawSegments. toggleDrawing flips the drawing flag and returns its new value.
 */
package com.mivilin.cameraroutefinder.mapnavigation.p;

import android.content.Context;

import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.MapsActivityForMaps;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteRenderer
{
	MapsActivityForMaps activity;
	List<RouteSegment> segments = new ArrayList<RouteSegment>();
	boolean drawing = false;

	public RouteRenderer(MapsActivityForMaps aActivity)
	{
		activity = aActivity;
		activity.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
		 
	}

	public void drawSegments()
	{
		Marker 
					marker;
					
		if(segments.size() > 0 )
		{
			for(int i = 0 ;i < segments.size(); i++)
			{
				// A segment without a position gets no marker.
				if(segments.get(i).getPosition() == null) continue;
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(segments.get(i).getPosition());
					marker=	activity.map.addMarker(markerOptions);
				// The snippet is the fallback title, and a non-empty segment title replaces it.
				marker.setTitle(segments.get(i).getSnippet());
				if(!segments.get(i).getTitle().equals(""))
				{
					marker.setTitle(segments.get(i).getTitle());
				}
				// Without an icon, the marker keeps the map's default marker image.
				if(segments.get(i).getIcon() != null)
				{
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(segments.get(i).getIcon()));
				}
				// Hands the marker just created back to its segment.
				segments.get(i).bindMarker(marker);
			}
		}

	}

	public boolean toggleDrawing()
	{
		if (drawing)
		{
			drawing = false;
			return false;
		}
		else
		{
			drawing = true;
			return true;
		}
	}

	public void drawRoutes(final GoogleMap map, final boolean routeVisible)
	{
		// Each call builds a fresh task, because an AsyncTask instance can be executed only once.
		new RouteDrawTask(this,routeVisible,map).execute();
	}
}
