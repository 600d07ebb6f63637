/*
 * The label is the heading cut to whole degrees plus the compass point nearest that whole number,
 * so 22.9 shows as 22 and stays N.
 */
package com.mivilin.cameraroutefinder.mapnavigation.o;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectionNamesTest {

    @Test
    public void headingsTakeTheNearestOfEightPointsWithTiesRoundingUp() {
        DirectionNames names = new DirectionNames(RuntimeEnvironment.getApplication());
        assertEquals("0\u00B0 N", names.getDirectionLabel(0f));
        assertEquals("22\u00B0 N", names.getDirectionLabel(22.9f));
        assertEquals("23\u00B0 NE", names.getDirectionLabel(23f));
        assertEquals("45\u00B0 NE", names.getDirectionLabel(45f));
        assertEquals("180\u00B0 S", names.getDirectionLabel(180f));
        assertEquals("337\u00B0 NW", names.getDirectionLabel(337f));
        // The same boundary at the top: 337 is NW, while 338 and 360 are N.
        assertEquals("338\u00B0 N", names.getDirectionLabel(338f));
        assertEquals("360\u00B0 N", names.getDirectionLabel(360f));
    }
}
