// Stand-in for Google's datatransport SQLiteEventStore: its payload encoding and the function type
// of the steps it runs on its database.
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.Encoding;

public final class SQLiteEventStore {
    public static final Encoding PROTOBUF_ENCODING = new Encoding("proto");

    public interface Function<T, U> {
        U apply(T input);
    }
}
