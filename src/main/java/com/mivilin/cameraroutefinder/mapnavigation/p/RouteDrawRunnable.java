/*
 * Runs on the UI thread for a RouteDrawTask. When the task's draw flag is set, it adds seagreen
 * polylines through each segment's points. Otherwise it clears the map and redraws the segment
 * markers. In both cases it then calls the activity's drawSavedRoute.
 */
package com.mivilin.cameraroutefinder.mapnavigation.p;

import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.google.android.gms.maps.model.PolylineOptions;

class RouteDrawRunnable implements Runnable {
	
	RouteDrawTask task;
	RouteDrawRunnable(RouteDrawTask task){
		super();
		this.task=task;
	}
	
	@Override
	public void run()
	{
		if (task.draw)
		{
			for (int i = 0; i < task.renderer.segments.size(); i++)
			{
				PolylineOptions polylineOpt = new PolylineOptions();
				polylineOpt.color(task.renderer.activity.getResources().getColor(R.color.seagreen));
				for (int j = 0; j < task.renderer.segments.get(i).getPoints().size(); j++)
				{
					polylineOpt.add(task.renderer.segments.get(i).getPoints().get(j));
					task.map.addPolyline(polylineOpt);// this draws
				}
			}
		}
		else
		{
			task.map.clear();
			task.renderer.drawSegments();
		}
		task.renderer.activity.drawSavedRoute();
	}

}
