/*
 * Holds weighted samples for a window: a slots array fixed at five entries whatever the capacity,
 * a growable items list, a running total, and shared ascending and descending comparators.
 */
package app.qos;

import java.util.ArrayList;
import java.util.Comparator;

public class MedianWindow {

    public static class Sample {
        public float weight;
        public int count;
        public int sampleId;
    }

    public final Sample[] slots;
    public final ArrayList<Sample> items;
    public final int capacity;
    public int total;

    public static final Comparator<Sample> ascendingOrder = ascending.SampleComparator.INSTANCE;
    public static final Comparator<Sample> descendingOrder = descending.SampleComparator.INSTANCE;

    public int index;
    public int minValue;
    public int maxValue;

    public MedianWindow(int capacity) {
        this.capacity = capacity;
        this.slots = new Sample[5];
        this.items = new ArrayList<>();
        // index starts at -1, before the first position in slots.
        this.index = -1;
    }
}
