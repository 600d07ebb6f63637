/*
 * Robolectric tests of the track history list, of the Maps_show_path replay screen and its graphs,
 * and of exporting and importing tracks as JSON files. recordTrack() writes one five-point track
 * with a waiting stretch through TrackDao and returns its id. replay() grants every permission,
 * builds Maps_show_path from an intent holding either a track id or a file path, and idles the
 * main looper before the test reads the screen's map, markers and views. Place names in the
 * expected strings follow the DeviceGeocoder shadow, which puts every place in Saddar, Karachi,
 * with the coordinates as the admin area.
 */
package com.mivilin.cameraroutefinder.mapnavigation.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivilin.cameraroutefinder.mapnavigation.Host;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.GpsFix;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDao;
import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDatabaseHelper;
import com.mivilin.cameraroutefinder.mapnavigation.graph2.GraphDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class HistoryReplayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes tracks and points into the same database that the screens read.
     */
    private final TrackDao tracks = new TrackDao(app);
    /**
     * Base time in milliseconds; each point's time is T0 plus its offset.
     */
    private static final long T0 = 1700000000000L;

    /**
     * Five points, the third slow after a slow one (filtered out of the replay), and a four-minute
     * wait from the second point to the fourth.
     */
    private int recordTrack() {
        // The first argument is the trip name that the export file name carries, as in
        // TA_Trip1700000000123; the second is the start time.
        int id = (int) tracks.insertTrack("1700000000123", "" + T0);
        long[] ids = new long[5];
        // Each row holds latitude, longitude, speed, elevation in feet, time offset in ms and
        // angle, then two more fields in insertPoint's order, the last of them the marker reason.
        String[][] points = {
                {"31.50", "74.30", "10", "328.1", "0", "90", "0", "first marker"},
                {"31.50", "74.31", "3", "330.5", "60000", "90", "0.95", "regular marker after 20 sec"},
                {"31.50", "74.32", "2", "331.0", "120000", "90", "1.2", "regular marker after 20 sec"},
                {"31.51", "74.32", "8", "335.2", "300000", "0", "1.1", "angle change by 90.000"},
                {"31.52", "74.32", "1", "340.0", "360000", "0", "1.1", "regular marker after 20 sec"}};
        for (int i = 0; i < points.length; i++) {
            String[] p = points[i];
            // Times are stored as T0 plus the offset, so the points fall at 0, 1, 2, 5 and 6
            // minutes.
            ids[i] = tracks.insertPoint(id, p[0], p[1], p[2], p[3], "" + (T0 + Long.parseLong(p[4])), p[5], p[6], p[7]);
        }
        // A wait from the second point, at 1 minute, to the fourth, at 5 minutes: four minutes in
        // all.
        tracks.insertWaitingTime(id, ids[1], ids[3]);
        return id;
    }

    private Maps_show_path replay(Intent intent) {
        Host.grant(Host.ALL_PERMISSIONS);
        // setup() runs create through resume and makes the activity visible, and the looper is
        // idled so that the screen's posted work has run.
        Maps_show_path replay = Robolectric.buildActivity(Maps_show_path.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return replay;
    }

    private Maps_show_path replay(int id) {
        // The id goes as a long extra, the same type that the history list sends.
        return replay(new Intent(app, Maps_show_path.class).putExtra("id", (long) id));
    }

    @Test
    public void historyListsTheTracksNewestFirstAndATapOpensTheReplay() {
        int older = recordTrack();
        int newer = recordTrack();
        // A track with no points, which the list leaves out: only two rows show.
        tracks.insertTrack("1", "" + T0);
        history list = Robolectric.buildActivity(history.class, new Intent(app, history.class).putExtra("isExport", true)).setup().get();
        ListView rows = list.findViewById(R.id.track_list);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        // Newest first, so the top row is the later track, titled Trip_ followed by id * 1234 %
        // 9999; for example, id 2 gives 2468.
        assertTrue(((TextView) first.findViewById(R.id.track_title)).getText().toString().startsWith("Trip_" + newer * 1234 % 9999));
        assertTrue(((TextView) first.findViewById(R.id.track_times)).getText().toString().matches("\\d\\d:\\d\\d [AP]M - \\d\\d:\\d\\d [AP]M"));
        assertTrue(((TextView) first.findViewById(R.id.track_addresses)).getText().toString().startsWith("Saddar, Karachi, 31.50 74.30, Pakistan\n"));

        // Position 1 is the older track; the replay intent carries its id and passes the isExport
        // flag along.
        rows.performItemClick(first, 1, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Maps_show_path.class.getName(), opened.getComponent().getClassName());
        assertEquals(older, opened.getLongExtra("id", -1));
        assertTrue(opened.getBooleanExtra("isExport", false));
        Maps_show_path export = replay(opened);
        // In export mode the graph panel and the point info are gone, and the view with id Button
        // is invisible.
        assertEquals(View.GONE, export.findViewById(R.id.graph_fragment).getVisibility());
        assertEquals(View.INVISIBLE, export.findViewById(R.id.Button).getVisibility());
        assertEquals(View.GONE, export.findViewById(R.id.layout_pointinfo).getVisibility());
    }

    @Test
    public void theReplayDrawsTheFilteredTrackAndTheButtonsMoveAlongIt() {
        Maps_show_path replay = replay(recordTrack());
        GoogleMap map = replay.map;
        List<Marker> markers = replay.markers;
        // Four markers for five points, because the third point is filtered out.
        assertEquals(4, markers.size());
        assertEquals("Start Point", markers.get(0).getTitle());
        // Hue 120 is green for the start, and hue 0 is red for the end.
        assertEquals(120f, markers.get(0).getIcon().hue, 0f);
        assertEquals("End Point", markers.get(3).getTitle());
        assertEquals(0f, markers.get(3).getIcon().hue, 0f);
        assertTrue(markers.get(1).isFlat());
        // Middle markers are flat; the second point, stored with angle 90, is rotated to 270.
        assertEquals(270f, markers.get(1).getRotation(), 0f);
        // The last polyline drawn is the track, running through the four kept points in order.
        List<LatLng> line = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        assertEquals(Arrays.asList(new LatLng(31.50, 74.30), new LatLng(31.50, 74.31), new LatLng(31.51, 74.32), new LatLng(31.52, 74.32)), line);
        // Lines of the info panel: the second holds the address, the fifth the elevation in feet
        // and the sixth the marker's label.
        String[] info = ((TextView) replay.findViewById(R.id.txt_marker_reason)).getText().toString().split("\n");
        assertEquals("Saddar, Karachi, Pakistan", info[1]);
        assertEquals("328.1ft", info[4]);
        assertEquals("Start Point", info[5]);

        replay.findViewById(R.id.forward).performClick();
        assertEquals("End Point", ShadowToast.getTextOfLatestToast());
        replay.findViewById(R.id.next).performClick();
        assertEquals("Start Ponit", ShadowToast.getTextOfLatestToast());
        // prev moves the camera to the second point and opens that marker's info window.
        replay.findViewById(R.id.prev).performClick();
        assertEquals(new LatLng(31.50, 74.31), map.getCameraPosition().target);
        assertTrue(markers.get(1).isInfoWindowShown());
        // last moves the camera to the end point, and the panel then shows its 340.0 ft.
        replay.findViewById(R.id.last).performClick();
        assertEquals(new LatLng(31.52, 74.32), map.getCameraPosition().target);
        assertTrue(markers.get(3).isInfoWindowShown());
        assertTrue(((TextView) replay.findViewById(R.id.txt_marker_reason)).getText().toString().contains("\n340.0ft\n"));
        replay.findViewById(R.id.backward).performClick();
        assertEquals("Start Ponit", ShadowToast.getTextOfLatestToast());
        // Tapping a track marker fills the panel with that point's data: marker 2 is the fourth
        // recorded point, at 335.2 ft.
        map.clickMarker(markers.get(2));
        assertTrue(((TextView) replay.findViewById(R.id.txt_marker_reason)).getText().toString().contains("\n335.2ft\n"));
        assertTrue(markers.get(2).isInfoWindowShown());
        replay.findViewById(R.id.first).performClick();
        assertEquals(new LatLng(31.50, 74.30), map.getCameraPosition().target);

        float zoom = map.getCameraPosition().zoom;
        // plus raises the zoom by exactly one level.
        replay.findViewById(R.id.plus).performClick();
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0f);
        // with no fix cached yet the camera stays
        replay.findViewById(R.id.mylocation).performClick();
        assertEquals(new LatLng(31.50, 74.30), map.getCameraPosition().target);
        // Once a fix has arrived, mylocation centres the map on it.
        Host.fix(40.4, -3.7, 0f, 650, 0f);
        replay.findViewById(R.id.mylocation).performClick();
        assertEquals(new LatLng(40.4, -3.7), map.getCameraPosition().target);
    }

    @Test
    public void aTapOnAPlaceMarkerOnlyShowsItsInfoWindow() {
        ContentValues place = new ContentValues();
        place.put("name", "Cafe");
        // A place's location is stored in the placesMarkers table as a "(lat,lng)" string,
        // inserted before the replay opens.
        place.put("location", "(31.52,74.355)");
        new TrackDatabaseHelper(app).getWritableDatabase().insert("placesMarkers", null, place);
        Maps_show_path replay = replay(recordTrack());
        String before = ((TextView) replay.findViewById(R.id.txt_marker_reason)).getText().toString();
        Marker cafe = replay.map.getMarkers().stream().filter(m -> "Cafe".equals(m.getTitle())).findFirst().get();
        replay.map.clickMarker(cafe);
        assertTrue(cafe.isInfoWindowShown());
        // A place marker is not a track point, so the info panel keeps its text.
        assertEquals(before, ((TextView) replay.findViewById(R.id.txt_marker_reason)).getText().toString());
    }

    @Test
    public void aTrackThatNeverMovedStillDrawsItsGraphs() {
        // The measurement setting is committed before the replay opens it.
        app.getSharedPreferences("Settings", 0).edit().putBoolean("measurement", true).commit();
        int id = (int) tracks.insertTrack("1700000000123", "" + T0);
        for (int i = 0; i < 3; i++) {
            // Three points at one spot, one minute apart, so the track never moves.
            tracks.insertPoint(id, "31.5", "74.3", "10", "328", "" + (T0 + i * 60000), "0", "0", "regular marker after 20 sec");
        }
        Maps_show_path replay = replay(id);
        replay.findViewById(R.id.graph_fragment).findViewById(R.id.btn_show_graphs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GraphDetailFragment graphs = (GraphDetailFragment) replay.getSupportFragmentManager().findFragmentById(R.id.both_graph_detail);
        for (int chart : new int[]{R.id.speed_chart, R.id.height_chart}) {
            for (PointValue value : ((LineChartView) graphs.getView().findViewById(chart)).getLineChartData().getLines().get(0).getValues()) {
                // Every value on both charts sits at x 0.
                assertEquals(0f, value.getX(), 0f);
            }
        }
    }

    @Test
    public void aTrackWithFewerThanTwoPointsSaysSoAndCloses() {
        int id = (int) tracks.insertTrack("1", "" + T0);
        // One point is fewer than two, so the replay shows a toast and finishes.
        tracks.insertPoint(id, "31.5", "74.3", "10", "328", "" + T0, "0", "0", "first marker");
        Maps_show_path replay = replay(id);
        assertEquals("No Enough Data to show", ShadowToast.getTextOfLatestToast());
        assertTrue(replay.isFinishing());
    }

    @Test
    public void theGraphsShowSpeedAndHeightAndTheirControlsSetTheZoom() {
        Maps_show_path replay = replay(recordTrack());
        // The average speed leaves the wait out: 3.15 km over 2 minutes is 3.15 / (2 / 60) = 94.5
        // km/h.
        View summary = replay.findViewById(R.id.graph_fragment);
        // 3.15 km in the 2 minutes left of 6 when the 4-minute wait is taken out
        assertTrue(((TextView) summary.findViewById(R.id.graph_summary)).getText().toString().contains("Average speed 94.5 km/h"));
        summary.findViewById(R.id.btn_show_graphs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GraphDetailFragment graphs = (GraphDetailFragment) replay.getSupportFragmentManager().findFragmentById(R.id.both_graph_detail);
        LineChartView speed = graphs.getView().findViewById(R.id.speed_chart);
        LineChartView height = graphs.getView().findViewById(R.id.height_chart);
        List<Float> speeds = new ArrayList<>();
        for (PointValue value : speed.getLineChartData().getLines().get(0).getValues()) {
            speeds.add(value.getY());
        }
        // The chart plots the speeds of the four kept points, without the filtered 2.
        assertEquals(Arrays.asList(10f, 3f, 8f, 1f), speeds);
        // Value 2 on the height chart is the fourth recorded point, at 335.2 ft.
        assertEquals(335.2f, height.getLineChartData().getLines().get(0).getValues().get(2).getY(), 1e-4f);
        // both charts run over the track's minutes
        for (int i = 0; i < 4; i++) {
            assertEquals(speed.getLineChartData().getLines().get(0).getValues().get(i).getX(),
                    height.getLineChartData().getLines().get(0).getValues().get(i).getX(), 1e-4f);
        }

        // Each press of the toggle steps through vertical, horizontal and both; the asserts read
        // the speed and height charts in turn and find the same setting.
        TriStateToggleButton toggle = graphs.getView().findViewById(R.id.tstb_1);
        TextView zoomType = graphs.getView().findViewById(R.id.zoom_type);
        toggle.performClick();
        assertEquals(ZoomType.VERTICAL, speed.getZoomType());
        assertEquals("Vertical Zoom", zoomType.getText().toString());
        toggle.performClick();
        assertEquals(ZoomType.HORIZONTAL, height.getZoomType());
        assertEquals("Horizontal Zoom", zoomType.getText().toString());
        toggle.performClick();
        assertEquals(ZoomType.HORIZONTAL_AND_VERTICAL, speed.getZoomType());
        // up sets vertical zoom and right sets horizontal zoom, read here on either chart.
        graphs.getView().findViewById(R.id.up).performClick();
        assertEquals(ZoomType.VERTICAL, height.getZoomType());
        graphs.getView().findViewById(R.id.right).performClick();
        assertEquals(ZoomType.HORIZONTAL, speed.getZoomType());

        speed.getOnValueTouchListener().onValueSelected(0, 2, speed.getLineChartData().getLines().get(0).getValues().get(2));
        String detail = ((TextView) graphs.getView().findViewById(R.id.detail_of_marker_click)).getText().toString();
        assertTrue(detail, detail.startsWith("31.51 74.32,Pakistan\nSpeed: 8.0 km/h\nAltitude: 335.2\nTime: "));
    }

    @Test
    public void theShareButtonExportsEveryPointAndTheImportDrawsThemAll() throws Exception {
        int id = recordTrack();
        Maps_show_path replay = replay(id);
        replay.findViewById(R.id.btn_share_track).performClick();
        Intent[] shared = new Intent[1];
        // Export finishes asynchronously; the array lets the lambda keep the started intent, a
        // chooser whose EXTRA_INTENT holds the share.
        Host.waitFor(() -> (shared[0] = shadowOf(replay).getNextStartedActivity()) != null);
        Intent share = shared[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The file is written under gpsTrackingFiles and named after the track's trip name.
        File file = new File(Environment.getExternalStorageDirectory(), "gpsTrackingFiles/TA_Trip1700000000123_V1.0.json");
        // the other app reads it through the app's file provider, with a grant to read
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivilin.cameraroutefinder.mapnavigation.fileprovider/tracks/TA_Trip1700000000123_V1.0.json", uri.toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // What the provider streams and what the file on disk holds must be the same text.
        assertEquals(new String(Files.readAllBytes(file.toPath())), new String(app.getContentResolver().openInputStream(uri).readAllBytes()));
        JSONObject exported = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        // The export holds all five points, the filtered one included; elevations are strings with
        // the ft unit, and the wait ends at the fourth point's time, T0 + 300000.
        assertEquals(5, exported.getJSONArray("trackArray").length());
        assertEquals("331.0ft", exported.getJSONArray("trackArray").getJSONObject(2).getString("Elevation"));
        assertEquals(T0 + 300000, exported.getJSONArray("waitingArray").getJSONObject(0).getLong("endingPointTime"));

        // isFromDb false together with a file path makes the replay read the JSON file in place of
        // the database.
        Maps_show_path imported = replay(new Intent(app, Maps_show_path.class).putExtra("isFromDb", false).putExtra("filechooser_filename", file.getAbsolutePath()));
        // Here all five points get markers, so marker 2 is the third point that the database
        // replay drops; with it the distance is 4.35 km, and 4.35 / (2 / 60) = 130.5 km/h.
        assertEquals(5, imported.markers.size());
        assertEquals(new LatLng(31.50, 74.32), imported.markers.get(2).getPosition());
        // the same four-minute wait, now over all five points: 4.35 km in 2 minutes
        assertTrue(((TextView) imported.findViewById(R.id.graph_summary)).getText().toString().contains("Average speed 130.5 km/h"));
    }

    @Test
    public void theDrawersImportPicksAJsonFileAndOpensItsReplay() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "gpsTrackingFiles");
        dir.mkdirs();
        // A JSON file and a text file in the same folder.
        Files.write(new File(dir, "TA_Trip1_V1.0.json").toPath(), "{}".getBytes());
        Files.write(new File(dir, "notes.txt").toPath(), "x".getBytes());
        com.mivilin.cameraroutefinder.mapnavigation.Main.HomeScreenActivity home = Host.startHome("km/h");
        home.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.import_file));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog chooser = null;
        // Of all the dialogs shown, the chooser is the AlertDialog whose list is backed by
        // filechooser.DirAdapter.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog && ((android.app.AlertDialog) dialog).getListView() != null
                    && ((android.app.AlertDialog) dialog).getListView().getAdapter() instanceof filechooser.DirAdapter) {
                chooser = (android.app.AlertDialog) dialog;
            }
        }
        ListView entries = chooser.getListView();
        int folder = -1;
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Finds the row for gpsTrackingFiles; folder stays -1 if no row matches.
            folder = ((File) entries.getAdapter().getItem(i)).getName().equals("gpsTrackingFiles") ? i : folder;
        }
        shadowOf(chooser).clickOnItem(folder);
        android.app.AlertDialog inFolder = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Inside the folder only TA_Trip1_V1.0.json is listed; notes.txt is left out.
        assertEquals(1, inFolder.getListView().getAdapter().getCount());
        shadowOf(inFolder).clickOnItem(0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Other activities may have been started first, so they are skipped until the replay's
        // intent comes up.
        while (!Maps_show_path.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(home).getNextStartedActivity();
        }
        // The replay is opened to read the file, not the database, at its absolute path.
        assertFalse(opened.getBooleanExtra("isFromDb", true));
        assertEquals(new File(dir, "TA_Trip1_V1.0.json").getAbsolutePath(), opened.getStringExtra("filechooser_filename"));
    }

    @Test
    public void replayRulesFilterSlowStretchesAndColourArrowsBySpeedBand() {
        // Plain fixes with only the speed set; filterPoints works on this list alone, and the
        // replay screen only supplies the method.
        List<GpsFix> points = new ArrayList<>();
        for (float speed : new float[]{10, 3, 2, 8, 1}) {
            GpsFix point = new GpsFix();
            point.setSpeed(speed);
            points.add(point);
        }
        Maps_show_path replay = replay(recordTrack());
        List<Float> kept = new ArrayList<>();
        for (GpsFix point : replay.filterPoints(points)) {
            kept.add(point.getSpeed());
        }
        // Only 2, the slow point after the slow 3, is dropped.
        assertEquals(Arrays.asList(10f, 3f, 8f, 1f), kept);

        // Each row pairs a speed with the drawable its icon is made from; 0 and 250 both give the
        // stop icon.
        Object[][] bands = {{0f, R.drawable.ic_stop_black_24dp}, {30f, R.drawable.arrow_green}, {60f, R.drawable.arrow_yellow},
                {80f, R.drawable.arrow_orange}, {100f, R.drawable.arrow_dark_orange}, {140f, R.drawable.arrow_red_36},
                {180f, R.drawable.arrow_meroon_36}, {240f, R.drawable.arrow_voilet_36}, {250f, R.drawable.ic_stop_black_24dp}};
        for (Object[] band : bands) {
            Bitmap icon = replay.getSpeedIcon((Float) band[0]).bitmap;
            // The shadow records which drawable resource the bitmap was created from.
            assertEquals("speed " + band[0], (int) (Integer) band[1], shadowOf(icon).getCreatedFromResId());
        }
    }
}
