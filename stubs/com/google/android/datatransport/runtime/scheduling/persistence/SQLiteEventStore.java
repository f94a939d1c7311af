// Stand-in for Google's datatransport SQLiteEventStore: the function type of the steps it runs on
// its database.
package com.google.android.datatransport.runtime.scheduling.persistence;

public final class SQLiteEventStore {
    public interface Function<T, U> {
        U apply(T input);
    }
}
