package com.android.mltcode.happymoving.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The track map's rules: Douglas thinning (1 m tolerance, as SportsTrackActivity uses it) and
 * the zoom level that fits the track.
 */
public class TrackUtilsTest {

    @Test
    public void douglasKeepsEndsAndCornersDropsNearCollinearPoints() {
        ArrayList<LatLng> track = new ArrayList<>();
        // east along the equator, every point 0.5 m off the line at most
        for (int i = 0; i <= 10; i++) {
            track.add(new LatLng((i % 2) * 0.0000045, i * 0.0001));
        }
        // then a right-angle turn north: the corner must stay
        for (int i = 1; i <= 10; i++) {
            track.add(new LatLng(i * 0.0001, 0.001));
        }
        List<LatLng> thin = new Douglas(track, 1.0).compress();

        assertEquals(3, thin.size());
        assertSame(track.get(0), thin.get(0));
        assertSame(track.get(10), thin.get(1));
        assertSame(track.get(20), thin.get(2));

        // a point 2 m off the line is kept
        track.set(5, new LatLng(0.000018, 0.0005));
        assertTrue(new Douglas(track, 1.0).compress().contains(track.get(5)));
    }

    @Test
    public void zoomLevelFitsTrackAndCentresOnIt() {
        AMap map = new AMap();
        ArrayList<LatLng> track = new ArrayList<>();
        track.add(new LatLng(0, 0));
        track.add(new LatLng(0.001, 0.009));
        // about 1 km wide: 1433 m fit into 300 dp at zoom 15, only 716 m at 16
        ZoomLevelUtils.setZoomLevel(track, map);
        assertEquals(15f, map.camera.zoom, 0);
        assertEquals(0.0005, map.camera.target.latitude, 1e-9);
        assertEquals(0.0045, map.camera.target.longitude, 1e-9);

        track.remove(1);
        ZoomLevelUtils.setZoomLevel(track, map);
        assertEquals("one point: closest level", 19f, map.camera.zoom, 0);
    }
}
