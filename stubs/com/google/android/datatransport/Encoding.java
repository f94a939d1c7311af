// Stand-in for Google's datatransport Encoding: the name of an event payload encoding.
package com.google.android.datatransport;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }
}
