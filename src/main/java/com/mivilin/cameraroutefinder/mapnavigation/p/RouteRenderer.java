package com.mivilin.cameraroutefinder.mapnavigation.p;

import android.content.Context;

import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.MapsActivityForMaps;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.e_2;
import com.google.android.gms.maps.model.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds route segments and draws them onto the activity's map, either as markers or as polylines.
 */
public class RouteRenderer
{
	MapsActivityForMaps activity;
	List<RouteSegment> segments = new ArrayList<RouteSegment>();
	boolean drawing = false;

	public RouteRenderer(MapsActivityForMaps aActivity)
	{
		activity = aActivity;
		// The returned preferences are not used.
		activity.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
		 
	}

	public void drawSegments()
	{
		e_2 
					marker;
					
		// Adds one marker per segment at its position, using the segment's text and optional icon.
		if(segments.size() > 0 )
		{
			for(int i = 0 ;i < segments.size(); i++)
			{
				f_2 markerOptions = new f_2();
				markerOptions.J(segments.get(i).getPosition());
					marker=	activity.map.a(markerOptions);
				// The snippet is set first and is replaced by the title whenever a title is
				// present.
				marker.c(segments.get(i).getSnippet());
				if(!segments.get(i).getTitle().equals(""))
				{
					marker.c(segments.get(i).getTitle());
				}
				if(segments.get(i).getIcon() != null)
				{
					marker.b(com.google.android.gms.maps.model.b_2.b(segments.get(i).getIcon()));
				}
				// Passes the marker to its segment once it has been created.
				segments.get(i).bindMarker(marker);
			}
		}

	}

	/**
	 * Flips the drawing flag and returns the new value.
	 */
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

	/**
	 * Draws in the background. The progress bar is shown before drawing and hidden after.
	 */
	public void drawRoutes(final c_2 map, final boolean routeVisible)
	{
		new RouteDrawTask(this,routeVisible,map).execute();
	}
}
