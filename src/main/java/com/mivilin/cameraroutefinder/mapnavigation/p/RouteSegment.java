/*
 * Holds the data for one piece of a route: a title and snippet for its marker, an optional icon
 * and position, and the points its polyline passes through.
 */
package com.mivilin.cameraroutefinder.mapnavigation.p;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class RouteSegment
{
	private String title = "";
	private String snippet = "";
	private Bitmap icon = null;
	private LatLng position = null;
	/**
	 * getPoints returns this list itself, so changes made by callers show up here.
	 */
	private List<LatLng> points = new ArrayList<LatLng>();

	public LatLng getPosition()
	{
		return position;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public Bitmap getIcon()
	{
		return icon;
	}

	public String getTitle()
	{
		return title;
	}

	public List<LatLng> getPoints()
	{
		return points;
	}
	
	public void bindMarker(Marker marker)
	{
		
	}
}
