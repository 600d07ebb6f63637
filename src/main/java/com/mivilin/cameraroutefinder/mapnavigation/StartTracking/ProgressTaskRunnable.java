/*
 * Runs on the UI thread for a ProgressTask, drawing the route for the task's index and draw flag,
 * and prints any exception instead of letting it propagate.
 */
package com.mivilin.cameraroutefinder.mapnavigation.StartTracking;

class ProgressTaskRunnable implements Runnable {
    final ProgressTask task;

    ProgressTaskRunnable(ProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.activity.drawTrackRoute(task.index, task.draw);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
