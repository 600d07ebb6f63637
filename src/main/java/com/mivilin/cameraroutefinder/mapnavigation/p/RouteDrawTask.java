/*
 * Wraps a route redraw in an AsyncTask whose background step only posts a RouteDrawRunnable to the
 * UI thread. onPreExecute shows the activity's progress bar. onPostExecute hides it and calls
 * drawTrackRoute with the id stored under id in the mytrack preferences.
 */
package com.mivilin.cameraroutefinder.mapnavigation.p;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

class RouteDrawTask extends AsyncTask<Void, Void, Void> {
	
	
	 final RouteRenderer renderer;
	
	final boolean draw;
	final GoogleMap map;
	RouteDrawTask(RouteRenderer renderer,boolean draw, GoogleMap map )
	{
		super();
		this.renderer = renderer;
		
		this.draw=draw;
		this.map=map;
	}

	@Override
    protected Void doInBackground(Void... arg0) {
        renderer.activity.runOnUiThread(new RouteDrawRunnable(this));
         
        return null;
    }
     
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
         
        renderer.activity.progressBar.setVisibility(View.GONE);
         
       
        // The stored long is cast to int, and 0 is passed when no id has been saved.
        renderer.activity.
	    drawTrackRoute
	(        (int) renderer.activity.
		    getSharedPreferences("mytrack", Context.MODE_PRIVATE)
		    
		    .getLong("id",0) 
		      
		    ,
		    false);
    }
     
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
         
        renderer.activity.progressBar.setVisibility(View.VISIBLE);
    }
}
