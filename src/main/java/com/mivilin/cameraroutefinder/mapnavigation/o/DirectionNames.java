/*
 * Maps a heading to a label made of its whole degrees and the nearest of eight compass names. The
 * names are loaded once into a static array shared by all instances, so a DirectionNames must be
 * constructed before getDirectionLabel is called. The sector is the nearest 45-degree boundary,
 * and index 8 repeats north for headings near 360.
 */
package com.mivilin.cameraroutefinder.mapnavigation.o;

import android.content.Context;

import com.mivilin.cameraroutefinder.mapnavigation.R;

public class DirectionNames
{
	private static final int sectorBoundaries[] = { 0, 45, 90, 135, 180, 225, 270, 315, 360 };

	private static String directionNames[] = null;

	public DirectionNames(Context aContext)
	{
		loadNames(aContext);
	}

	/*
	 * Binary search for the sector to which the given value belongs
	 */
	private static int findSector(int degrees)
	{
		int i = sectorBoundaries.length;
		int l = 0;
		int u = i;
		int m = 0;

		// Returns as soon as degrees lies strictly between two adjacent boundaries, e.g. 100 lies
		// between 90 and 135 and is nearer 90, giving index 2 (east).
		while (l < u)
		{
			m = (l + u) / 2;
			if (degrees < sectorBoundaries[m])
			{
				if ((m > 0) && (degrees > sectorBoundaries[m - 1]))
				{
					return pickNearer(m - 1, m, degrees);
				}
				u = m;
			}
			else
			{
				if ((m < (sectorBoundaries.length - 1)) && (degrees < sectorBoundaries[m + 1]))
				{
					return pickNearer(m, m + 1, degrees);
				}
				l = m + 1;
			}
		}
		// Reached only when no between case fires, e.g. 360 ends with m at 8 and any negative
		// value ends with m at 0.
		return m;
	}

	private static int pickNearer(int v1, int v2, int value)
	{
		// With integer input, every midpoint between boundaries ends in .5, so this comparison
		// never meets an exact tie.
		if (value - sectorBoundaries[v1] >= sectorBoundaries[v2] - value)
		{
			return v2;
		}
		else
		{
			return v1;
		}
	}

	/*
	 * Load the direction names
	 */
	private void loadNames(Context aContext)
	{
		if (directionNames == null)
		{
			directionNames = new String[9];
			directionNames[0] = aContext.getString(R.string.sotw_north);
			directionNames[1] = aContext.getString(R.string.sotw_northeast);
			directionNames[2] = aContext.getString(R.string.sotw_east);
			directionNames[3] = aContext.getString(R.string.sotw_southeast);
			directionNames[4] = aContext.getString(R.string.sotw_south);
			directionNames[5] = aContext.getString(R.string.sotw_southwest);
			directionNames[6] = aContext.getString(R.string.sotw_west);
			directionNames[7] = aContext.getString(R.string.sotw_northwest);
			directionNames[8] = aContext.getString(R.string.sotw_north);
		}
	}

	/* Get the direction label */
	public String getDirectionLabel(float aHeading)
	{
		// Casting truncates, so 359.9 becomes 359, which is nearer 360 than 315 and gets index 8,
		// north.
		int degrees = (int) aHeading;
		int sector = findSector(degrees);
		return degrees + "\u00B0 " + directionNames[sector];
	}

}
