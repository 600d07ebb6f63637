/*
 * Feeds LocationTracker.onLocationUpdate a series of fixes under a moving Robolectric clock. It
 * checks which fixes reach the track store, how they are labelled, and which mode and interval the
 * tracker settles on. Each test starts with a fresh TrackDao row and a new tracker. The fix helper
 * builds a gps Location and hands it over with the same track id and DAO, and advance moves the
 * shadow clock so the tracker's time checks see the gap. Stored points are read back through
 * getTrackPoints, and broadcasts through the application shadow.
 */
package com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;

/**
 * The app package is instrumented so that its System time calls follow ShadowSystemClock; without
 * that, advance would not move the tracker's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mivilin.cameraroutefinder.mapnavigation")
public class LocationTrackerTest {
    private Application app;
    private TrackDao dao;
    private int trackId;
    private LocationTracker tracker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = new TrackDao(app);
        // insertTrack returns a long row id, which is narrowed to int because onLocationUpdate and
        // getTrackPoints take an int here.
        trackId = (int) dao.insertTrack("Trip", System.currentTimeMillis() + "");
        tracker = new LocationTracker(app);
    }

    /**
     * The metres-per-second value goes on the Location, while the speed argument is the string the
     * tracker receives alongside it. The tests keep the two paired as km/h, for example 10 m/s
     * with "36".
     */
    private void fix(double lat, double lng, float metresPerSecond, String speed) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(metresPerSecond);
        tracker.onLocationUpdate(true, trackId, lat, lng, speed, location, dao);
    }

    private void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    private List<GpsFix> points() {
        return dao.getTrackPoints(trackId);
    }

    @Test
    public void keepsFirstRegularAndTurnPointsAndDropsTheRest() {
        // The first fix is stored as "first marker" and broadcast as location_update_new, with
        // lati and longi extras that carry the same coordinates.
        fix(31.5, 74.3, 10f, "36");
        assertEquals("first marker", points().get(0).getAddress());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("location_update_new", sent.getAction());
        assertEquals(31.5, sent.getDoubleExtra("lati", 0), 1e-9);
        assertEquals(74.3, sent.getDoubleExtra("longi", 0), 1e-9);

        // inside the interval and straight on: dropped
        advance(5000);
        fix(31.501, 74.3, 10f, "36");
        assertEquals(1, points().size());

        // inside the interval, a 90 degree turn: kept
        advance(5000);
        // The previous step went north and this one goes east, which is the 90 degree change. The
        // kept point is labelled "angle change by".
        fix(31.501, 74.301, 10f, "36");
        assertEquals(2, points().size());
        assertTrue(points().get(1).getAddress().startsWith("angle change by"));

        // after the interval: kept whatever the angle
        advance(20000);
        // This fix comes at 30 s, which is 20 s after the turn point stored at 10 s, hence the
        // "after 20 sec" label.
        fix(31.5015, 74.301, 10f, "36");
        assertEquals(3, points().size());
        assertEquals("regular marker after 20 sec", points().get(2).getAddress());
    }

    @Test
    public void aBreakIsStoredWithItsWaitingTime() {
        // Fixes at 0 s and 20 s at 10 m/s are stored. The fix at 40 s at 1 m/s with speed "1" is
        // stored as the break start and leaves intervalMs at 40000.
        fix(31.5, 74.3, 10f, "36");
        advance(20000);
        fix(31.5, 74.3, 10f, "36");
        advance(20000);
        fix(31.5, 74.3, 1f, "1");
        List<GpsFix> stored = points();
        assertEquals(3, stored.size());
        assertTrue(stored.get(2).getAddress().endsWith("Break time start"));
        assertEquals(40000L, tracker.intervalMs);

        // moving again once the longer interval is over ends the break
        advance(40000);
        // This fix comes at 80 s, 40 s into the break and moving at 10 m/s. It adds two points,
        // the first of which closes the break. The single waiting record spans exactly the times
        // of points 2 and 3.
        fix(31.51, 74.3, 10f, "36");
        stored = points();
        assertEquals(5, stored.size());
        assertTrue(stored.get(3).getAddress().endsWith("Break time just over"));
        List<TimeRecord> waits = dao.getWaitingTimes(trackId);
        assertEquals(1, waits.size());
        assertEquals(stored.get(2).getTime(), waits.get(0).getStartTime());
        assertEquals(stored.get(3).getTime(), waits.get(0).getEndTime());
    }

    @Test
    public void twoMinutesIntoAStopOneFixIsStoredAndMovingAgainClearsTheStop() {
        // Three points are stored by 40 s, and the slow third one opens the stop. The still fixes
        // at 70, 100 and 130 s add nothing.
        fix(31.5, 74.3, 10f, "36");
        advance(20000);
        fix(31.501, 74.3, 10f, "36");
        advance(20000);
        fix(31.501, 74.3, 1f, "1");
        assertEquals(3, points().size());
        for (int still = 0; still < 3; still++) {
            advance(30000);
            fix(31.501, 74.3, 1f, "1");
        }
        assertEquals(3, points().size());
        // At 160 s, 120 s after the stop began, one still fix is stored and stopped turns true.
        // The next still fix, at 190 s, is not stored.
        advance(30000);
        fix(31.501, 74.3, 1f, "1");
        assertEquals(4, points().size());
        assertTrue(tracker.stopped);
        advance(30000);
        fix(31.501, 74.3, 1f, "1");
        assertEquals(4, points().size());

        advance(30000);
        // Moving again at 220 s clears stopped and stores at least one more point.
        fix(31.51, 74.3, 10f, "36");
        assertFalse(tracker.stopped);
        assertTrue(points().size() > 4);
    }

    @Test
    public void modeFollowsTheAverageSpeedAndSetsTheInterval() {
        // bands of the three-sample average: 60 -> 111, 90 -> 444, 120 -> 333
        LocationTracker rising = new LocationTracker(app);
        // Each call adds one speed to the tracker's history, which is why the slowing series needs
        // its own tracker. Here the averages run 60, then (60+120)/2 = 90, then (60+120+180)/3 =
        // 120.
        assertEquals(111, rising.classifyMode(60));
        assertEquals(444, rising.classifyMode(120));
        assertEquals(333, rising.classifyMode(180));

        // below 50 the average is compared with the previous one: 30 of 60 and 20 of 30 keep at
        // least half (222), 0 of 20 does not (111)
        LocationTracker slowing = new LocationTracker(app);
        // The averages run 60, (60+0)/2 = 30 and (60+0+0)/3 = 20. The fourth is 0, because 60 has
        // left the three-sample window.
        assertEquals(111, slowing.classifyMode(60));
        assertEquals(222, slowing.classifyMode(0));
        assertEquals(222, slowing.classifyMode(0));
        assertEquals(111, slowing.classifyMode(0));

        // A 40 m/s fix given as "150" lands in the 333 band on its own and sets a 60000 ms
        // interval.
        fix(31.5, 74.3, 40f, "150");
        assertEquals(333, tracker.mode);
        assertEquals(60000L, tracker.intervalMs);
    }

    @Test
    public void aSpeedOver200SwitchesToHighSpeedMode() {
        // The speed 250 is above 200, so the first broadcast carries changemode true and the
        // stored mode becomes high_speed.
        fix(31.5, 74.3, 60f, "250");
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertTrue(sent.getBooleanExtra("changemode", false));
        assertEquals("high_speed", app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("mode", ""));

        // A fresh tracker with mode preset to low_speed receives exactly "200". The threshold is
        // strict, so the second-last broadcast has changemode false and the mode stays low_speed.
        LocationTracker other = new LocationTracker(app);
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("mode", "low_speed").commit();
        other.onLocationUpdate(true, trackId, 31.5, 74.3, "200", new Location("gps"), dao);
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        assertFalse(intents.get(intents.size() - 2).getBooleanExtra("changemode", true));
        assertEquals("low_speed", app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("mode", ""));
    }
}
