/*
 * A stateless ascending order by weight, shared through INSTANCE.
 */
package ascending;

import app.qos.MedianWindow;

import java.util.Comparator;

/** Orders median-window samples by weight, lightest first. */
public final class SampleComparator implements Comparator<MedianWindow.Sample> {
    public static final SampleComparator INSTANCE = new SampleComparator();

    @Override
    public int compare(MedianWindow.Sample a, MedianWindow.Sample b) {
        // Float.compare places NaN after every number and -0.0 before 0.0.
        return Float.compare(a.weight, b.weight);
    }
}
