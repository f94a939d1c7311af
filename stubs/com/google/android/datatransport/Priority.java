// Stand-in for Google's datatransport Priority: how urgently a transport's events go out, stored
// by its position in this list (see PriorityMapping).
package com.google.android.datatransport;

public enum Priority {
    DEFAULT, VERY_LOW, HIGHEST
}
