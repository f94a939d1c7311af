// Stand-in for ExoPlayer 2's Timeline: windows and periods (each a duration, key "0", default
// Long.MIN_VALUE + 1) sent across a binder, and the timeline rebuilt from them. A list retriever
// is a binder that answers a call with the typed list of the items' bundles; the list comes back
// as a RegularImmutableList. Field keys are the field numbers in base 36.
package com.google.android.exoplayer2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.RegularImmutableList;

import java.util.List;

public abstract class Timeline implements Bundleable {
    public static String keyForField(int field) {
        return Integer.toString(field, 36);
    }

    public static <T extends Bundleable> ImmutableList<T> fromBundleListRetriever(Bundleable.Creator<T> creator, IBinder binder) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            List<Bundle> bundles = reply.createTypedArrayList(Bundle.CREATOR);
            Object[] items = new Object[bundles.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = creator.fromBundle(bundles.get(i));
            }
            return new RegularImmutableList<>(items);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public static final class Window implements Bundleable {
        public static final Bundleable.Creator<Window> CREATOR = bundle -> new Window(bundle.getLong(keyForField(0), Long.MIN_VALUE + 1));
        public final long durationUs;

        Window(long durationUs) {
            this.durationUs = durationUs;
        }
    }

    public static final class Period implements Bundleable {
        public static final Bundleable.Creator<Period> CREATOR = bundle -> new Period(bundle.getLong(keyForField(0), Long.MIN_VALUE + 1));
        public final long durationUs;

        Period(long durationUs) {
            this.durationUs = durationUs;
        }
    }

    public static final class RemotableTimeline extends Timeline {
        public final ImmutableList<Window> windows;
        public final ImmutableList<Period> periods;
        public final int[] shuffledWindowIndices;

        public RemotableTimeline(ImmutableList<Window> windows, ImmutableList<Period> periods, int[] shuffledWindowIndices) {
            this.windows = windows;
            this.periods = periods;
            this.shuffledWindowIndices = shuffledWindowIndices;
        }
    }
}
