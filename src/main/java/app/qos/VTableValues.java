package app.qos;

import android.content.ContentValues;

/**
 * Both table name constants hold the same value.
 */
public class VTableValues {

    public static final String TABLE_NAME     = "VTable";

    public static final String TABLE_NAME_ALT = "VTable";

    /**
     * Create a {@link ContentValues} instance based on a test report,
     * use this to insert single objects into the database.
     *
     * @param r {@link TestReport} instance to be stored in the database.
     * @return New {@link ContentValues} instance.
     */
    public static ContentValues toContentValues( TestReport r )
    {
        // Keys must match the VTable column names exactly. ContentValues does not check them, so a
        // renamed key only fails when the row is inserted.
        ContentValues values = new ContentValues();
        values.put( "QoSIDStart", r.pingMin );
        values.put( "QoSIDEnd",   r.pingMax );
        // Columns TV0 to TV23 follow a fixed order of report fields. Reordering these lines
        // changes which field lands in which column.
        values.put( "TV0",        r.sampleCount );
        values.put( "TV1",        r.rateMin );
        values.put( "TV2",        r.rateMax );
        values.put( "TV3",        r.rateSamples );
        values.put( "TV4",        r.startStamp );
        values.put( "TV5",        r.errorCount );
        values.put( "TV6",        r.retryCount );
        values.put( "TV7",        r.serverCode );
        values.put( "TV8",        r.status );
        values.put( "TV9",        r.stopStamp );
        values.put( "TV10",       r.networkType );
        values.put( "TV11",       r.osVersion );
        values.put( "TV12",       r.score );
        values.put( "TV13",       r.carrierName );
        values.put( "TV14",       r.appVersion );
        values.put( "TV15",       r.summary );
        values.put( "TV16",       r.errorType );
        values.put( "TV17",       r.uploadStamp );
        values.put( "TV18",       r.dnsTime );
        values.put( "TV19",       r.connectStamp );
        values.put( "TV20",       r.tlsTime );
        values.put( "TV21",       r.firstByteStamp );
        values.put( "TV22",       r.bytesTotal );
        values.put( "TV23",       r.timeTotal );
        return values;
    }
}
