package com.android.mltcode.happymoving.utils;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Douglas-Peucker thinning of a track: the first and last points stay, and between two kept points
 * the farthest point from the line joining them is kept only when it lies more than tolerance
 * metres off that line.
 */
public class Douglas {
    private static final double METRES_PER_DEGREE = 111319.49;
    private final ArrayList<LatLng> points;
    private final double tolerance;

    public Douglas(ArrayList<LatLng> points, double tolerance) {
        this.points = points;
        this.tolerance = tolerance;
    }

    public List<LatLng> compress() {
        int size = points.size();
        if (size < 3) {
            return new ArrayList<>(points);
        }
        boolean[] keep = new boolean[size];
        keep[0] = true;
        keep[size - 1] = true;
        Deque<int[]> ranges = new ArrayDeque<>();
        ranges.push(new int[]{0, size - 1});
        while (!ranges.isEmpty()) {
            int[] range = ranges.pop();
            double max = 0;
            int index = -1;
            for (int i = range[0] + 1; i < range[1]; i++) {
                double distance = distance(points.get(i), points.get(range[0]), points.get(range[1]));
                if (distance > max) {
                    max = distance;
                    index = i;
                }
            }
            if (max > tolerance) {
                keep[index] = true;
                ranges.push(new int[]{range[0], index});
                ranges.push(new int[]{index, range[1]});
            }
        }
        List<LatLng> result = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (keep[i]) {
                result.add(points.get(i));
            }
        }
        return result;
    }

    /**
     * Metres from p to the segment a-b, on a flat map around a.
     */
    private static double distance(LatLng p, LatLng a, LatLng b) {
        double cos = Math.cos(Math.toRadians(a.latitude));
        double px = (p.longitude - a.longitude) * cos * METRES_PER_DEGREE;
        double py = (p.latitude - a.latitude) * METRES_PER_DEGREE;
        double bx = (b.longitude - a.longitude) * cos * METRES_PER_DEGREE;
        double by = (b.latitude - a.latitude) * METRES_PER_DEGREE;
        double length = bx * bx + by * by;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / length));
        return Math.hypot(px - t * bx, py - t * by);
    }
}
