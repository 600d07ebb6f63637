/*
 * Shows the activity's loading dialog, has the route for index drawn on the UI thread, then posts
 * a "start" GpsServiceEvent and dismisses the dialog. The background step does no drawing; it only
 * queues a ProgressTaskRunnable onto the UI thread.
 */
package com.mivilin.cameraroutefinder.mapnavigation.StartTracking;

import android.os.AsyncTask;

import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.GpsServiceEvent;

import org.greenrobot.eventbus.EventBus;

class ProgressTask extends AsyncTask<Void, Void, Void> {

    final MapsActivityForMaps activity;
    final int index;
    final boolean draw;

    ProgressTask(MapsActivityForMaps activity, int index, boolean draw) {
        this.activity = activity;
        this.index = index;
        this.draw = draw;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // This call only queues the drawing and returns at once, so doInBackground finishes almost
        // immediately.
        activity.runOnUiThread(new ProgressTaskRunnable(this));

        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        GpsServiceEvent speedEvent=new GpsServiceEvent("start");
        // The event goes to the default EventBus, reaching any subscriber registered for
        // GpsServiceEvent.
        EventBus.getDefault().post(speedEvent);
activity.loadingDialog.dismiss();


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.loadingDialog.show();
    }

}
