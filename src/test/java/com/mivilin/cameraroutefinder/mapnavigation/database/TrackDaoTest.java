/*
 * Robolectric tests for TrackDao and TrackDatabaseHelper. They write tracks, points, waiting times
 * and place markers, either through the DAO or straight into the helper's tables. They then read
 * the data back and check the values the DAO maps it to. One test builds a version-1 FeedReader.db
 * by hand and expects later DAO and helper calls to work on it. Another walks a track's status
 * through its values.
 */
package com.mivilin.cameraroutefinder.mapnavigation.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;

import com.mivilin.cameraroutefinder.mapnavigation.MarkerItem;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.GpsFix;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.TimeRecord;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.TrackItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackDaoTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own DAO on the
     * Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final TrackDao dao = new TrackDao(app);

    @Test
    public void aTrackWithPointsAndWaitingTimesReadsBack() {
        // A fixed epoch-millisecond time keeps the expected times exact; times reach the DAO as
        // decimal strings through start + "".
        long start = 1700000000000L;
        // insertTrack returns a long row id, narrowed to int because the DAO calls below take the
        // id as an int.
        int id = (int) dao.insertTrack("Trip", start + "");
        long first = dao.insertPoint(id, "31.5", "74.3", "12.5", "700.0", start + "", "45.0", "0.0", "first marker");
        // Going by the asserts below, the strings are latitude, longitude, speed, total distance,
        // time, accuracy, distance and address, in that order; this point is 60000 ms after the
        // first.
        long second = dao.insertPoint(id, "31.6", "74.4", "30.0", "710.0", (start + 60000) + "", "90.0", "1.2", "regular marker after 20 sec");
        // The waiting time is stored from the two point row ids; it reads back as the times of
        // those two points.
        dao.insertWaitingTime(id, first, second);
        // A second track with a single point, which getTracks is expected to leave out, so only
        // the two-point track is listed.
        int lonely = (int) dao.insertTrack("Short", start + "");
        dao.insertPoint(lonely, "1", "2", "0", "0", start + "", "0", "0", "first marker");

        List<TrackItem> tracks = dao.getTracks();
        assertEquals(1, tracks.size());
        assertEquals(id, tracks.get(0).getTrackId());

        List<GpsFix> points = dao.getTrackPoints(id);
        assertEquals(2, points.size());
        GpsFix point = points.get(1);
        // The duration of a point read back is expected to equal the row id insertPoint returned
        // for it.
        assertEquals(second, point.getDuration());
        assertEquals(31.6, point.getLatitude(), 1e-9);
        assertEquals(74.4, point.getLongitude(), 1e-9);
        // A delta of 0 demands the exact float parsed from "90.0".
        assertEquals(90f, point.getAccuracy(), 0f);
        assertEquals(30f, point.getSpeed(), 0f);
        assertEquals(1.2, point.getDistance(), 1e-9);
        assertEquals(710.0, point.getTotalDistance(), 1e-9);
        assertEquals("regular marker after 20 sec", point.getAddress());
        // The first and last points come back with their time strings parsed to the same
        // millisecond values.
        assertEquals(start, dao.getFirstPoint(id).getTime());
        assertEquals(start + 60000, dao.getLastPoint(id).getTime());

        List<TimeRecord> waits = dao.getWaitingTimes(id);
        assertEquals(1, waits.size());
        assertEquals(start, waits.get(0).getStartTime());
        assertEquals(start + 60000, waits.get(0).getEndTime());
    }

    @Test
    public void anInstallOfTheFirstVersionIsUpgradedStepByStep() {
        // The databases folder is created first so openOrCreateDatabase can create the file at the
        // path the helper uses.
        app.getDatabasePath("FeedReader.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("FeedReader.db"), null);
        // The first-version schema: points have no address column, and there are no errors or
        // placesMarkers tables.
        old.execSQL("CREATE TABLE TrackTable (_id INTEGER PRIMARY KEY,TrackName TEXT,subtitle TEXT,trackstatus TEXT)");
        old.execSQL("CREATE TABLE PointsTable (_id INTEGER PRIMARY KEY,trackid INTEGER NOT NULL,lat TEXT,pointspeed TEXT,pointdirection TEXT,pointelevation TEXT,pointtime TEXT,pointdistance TEXT,long TEXT)");
        // Version 1 is what the helper finds on the file, so its upgrade runs from there.
        old.setVersion(1);
        // Closed so the helper can open the file on its own connection.
        old.close();

        int id = (int) dao.insertTrack("Trip", "1");
        dao.insertPoint(id, "31.5", "74.3", "10", "328", "1", "0", "0", "first marker");
        // Each check needs something the first schema lacked: the address column, the
        // placesMarkers table and the errors table, where insert returns -1 on failure.
        assertEquals("first marker", dao.getTrackPoints(id).get(0).getAddress());
        assertEquals(0, dao.getPlaceMarkers().size());
        ContentValues error = new ContentValues();
        error.put("trackerror", "" + id);
        assertTrue(new TrackDatabaseHelper(app).getWritableDatabase().insert("errors", null, error) != -1);
    }

    @Test
    public void trackStatusMovesBetweenOnSuspendAndOff() {
        int id = (int) dao.insertTrack("Trip", "1");
        // A new track starts as "on"; each setter then overwrites the status, including going from
        // off back to on.
        assertEquals("on", dao.getTrackStatus(id));
        dao.setTrackStatusSuspended(id);
        assertEquals("suspend", dao.getTrackStatus(id));
        dao.setTrackStatusOff(id);
        assertEquals("off", dao.getTrackStatus(id));
        dao.setTrackStatusOn(id);
        assertEquals("on", dao.getTrackStatus(id));
    }

    @Test
    public void placeMarkersDecodeTheirDataUriIcon() {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 by 4 PNG, stored below as a base64 data URI, which the DAO must decode back to a
        // bitmap of the same size.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues row = new ContentValues();
        row.put("category", "Restaurant");
        row.put("name", "Cafe");
        row.put("address", "Mall Road");
        row.put("location", "(31.5,74.3)");
        row.put("placesicon", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        new TrackDatabaseHelper(app).getWritableDatabase().insert("placesMarkers", null, row);

        List<MarkerItem> markers = dao.getPlaceMarkers();
        assertEquals(1, markers.size());
        MarkerItem marker = markers.get(0);
        // Columns map onto the marker as category to title, name to snippet and location to phone.
        assertEquals("Restaurant", marker.getTitle());
        assertEquals("Cafe", marker.getSnippet());
        assertEquals("(31.5,74.3)", marker.getPhone());
        assertTrue(marker.getIcon() != null);
        assertEquals(6, marker.getIcon().getWidth());
        assertEquals(4, marker.getIcon().getHeight());
    }
}
