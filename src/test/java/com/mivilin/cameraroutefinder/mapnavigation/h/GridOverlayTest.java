/*
 * Robolectric tests of MercatorProjection's grid units and of the lines GridOverlay draws on a
 * GoogleMap. mapShowing gives the map a laid-out 256 by 256 dp view at zoom 2, which fixes the
 * visible area. The tests then count and read the polylines drawn for a 10-degree step.
 */
package com.mivilin.cameraroutefinder.mapnavigation.h;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridOverlayTest {

    private GoogleMap mapShowing(double lat, double lng) {
        View view = new View(RuntimeEnvironment.getApplication());
        // 256 dp at zoom 2 is a quarter of the world: 90 degrees of longitude
        float density = view.getResources().getDisplayMetrics().density;
        // Layout takes pixels, so dp are multiplied by density; the map divides the view's size by
        // density again to get dp.
        view.layout(0, 0, Math.round(256 * density), Math.round(256 * density));
        GoogleMap map = new GoogleMap(view);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 2f));
        return map;
    }

    @Test
    public void mercatorGridUnitsRoundTrip() {
        assertEquals(0.0, MercatorProjection.latToMercatorY(0), 1e-9);
        // Grid Y runs from 0 at the southern clamp to 360 at the northern one, so 89 clamps to the
        // top and -89 to the bottom.
        assertEquals(360.0, MercatorProjection.clampLatToGridY(89), 1e-6);
        assertEquals(0.0, MercatorProjection.clampLatToGridY(-89), 1e-6);
        assertEquals(51.5, MercatorProjection.gridYToLat(MercatorProjection.latToMercatorY(51.5)), 1e-9);
        // Grid X starts at 0 on longitude -180.
        assertEquals(0.0, MercatorProjection.lngToGridX(-180), 0);
    }

    @Test
    public void drawsOneLineEveryGridStepAndReplacesThemOnRedraw() {
        GoogleMap map = mapShowing(0, 0);
        GridOverlay grid = new GridOverlay();
        grid.drawGrid(map, 10);
        // -50..40 both ways
        assertEquals(20, grid.lines.size());
        assertEquals(20, map.getPolylines().size());
        // A second draw must take the first lines off the map, or the map would hold 40 polylines.
        grid.drawGrid(map, 10);
        assertEquals(20, map.getPolylines().size());
    }

    @Test
    public void aViewAcrossTheAntimeridianIsDrawnAsTwoRuns() {
        // Centred on 180, so the view straddles the antimeridian.
        GoogleMap map = mapShowing(0, 180);
        GridOverlay grid = new GridOverlay();
        grid.drawGrid(map, 10);
        // the view runs from 135 to -135: horizontal -50..40 (10), vertical -180..-140 (5) and
        // 130..170 (5), none over the hidden longitudes between
        assertEquals(20, grid.lines.size());
        // Lines are kept horizontal first (indices 0 to 9), then the western run from -180 (10 to
        // 14), then the eastern run up to 170 (15 to 19).
        assertEquals(-180.0, grid.lines.get(10).getPoints().get(0).longitude, 1e-9);
        assertEquals(-140.0, grid.lines.get(14).getPoints().get(0).longitude, 1e-9);
        assertEquals(130.0, grid.lines.get(15).getPoints().get(0).longitude, 1e-9);
        assertEquals(170.0, grid.lines.get(19).getPoints().get(0).longitude, 1e-9);
    }
}
