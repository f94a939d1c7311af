package com.tutelatechnologies.sdk.framework;

/** Names of the export's files. */
public class ExportFiles {
    /** The archive an export writes in the files directory, left there when its upload failed. */
    public static final String TEMP_ZIP = "TEMPZIP.zip";
}
