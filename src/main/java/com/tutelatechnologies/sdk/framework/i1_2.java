package com.tutelatechnologies.sdk.framework;

/** Names of the export's files. */
public class i1_2 {
    /** The archive an export writes in the files directory, left there when its upload failed. */
    public static final String a = "TEMPZIP.zip";
}
