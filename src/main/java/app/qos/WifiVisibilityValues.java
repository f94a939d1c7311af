package app.qos;

import android.content.ContentValues;

import java.util.Locale;

public class WifiVisibilityValues {

    public static final String TABLE_NAME = "WifiVisibility";

    /**
     * rssi and frequency are stored as given; only capabilities is checked.
     */
    public static class WifiEntry {

        public int rssi;
        public int frequency;
        public String capabilities;

        public WifiEntry( int rssi, int frequency, String capabilities )
        {
            this.rssi = rssi;
            this.frequency = frequency;
            
            // toString wraps each entry in brackets with comma separators. A capabilities string
            // containing '[', ',' or ']' would make the entry ambiguous, so it is replaced with
            // "-32768". A null is replaced the same way.
            if( capabilities == null || capabilities.matches( ".*[\\[,\\]].*" )) {
                this.capabilities = "-32768";
            } else {
                this.capabilities = capabilities;
            }
        }

        @Override
        public String toString() 
        {
            // Locale.ENGLISH keeps digits and the minus sign ASCII on any device. For example,
            // rssi -60, frequency 2412 and "WPA2" give "[-60,2412,WPA2]".
            return String.format( Locale.ENGLISH, "[%d,%d,%s]", rssi, frequency, capabilities );
        }
    }

    /**
     * Create a {@link ContentValues} instance for Wifi visibility data.
     *
     * @param timestamp Timestamp value for the wifi scan.
     * @param bssid BSSID for the AP
     * @param ssid Network SSID
     * @param rssi Received signal strength.
     * @param freq Transmission frequency for the wifi AP
     * @param locationStr location string
     * @param opCaps Wifi operational capabilities string
     * @param twv1 TWV1 value
     * @param twv2 TWV2 value
     * @param twv3 TWV3 value
     * @param twv4 TWV4 value
     * @param twv5 TWV5 value
     *
     * @return New {@link ContentValues} instance.
     */
    public static ContentValues toContentValues( long timestamp, String bssid, String ssid, int rssi, int freq, String locationStr, String opCaps, int twv1, int twv2, int twv3, int twv4, String twv5 )
    {
        // Keys must match the WifiVisibility column names. Values are stored without range checks.
        ContentValues values = new ContentValues();
        values.put( "TIMESTAMP",    timestamp );
        values.put( "BSSID",        bssid );
        values.put( "SSID",         ssid );
        values.put( "RSSI",         rssi );
        values.put( "FREQUENCY",    freq );
        values.put( "LOCATION",     locationStr );
        values.put( "CAPABILITIES", opCaps );
        values.put( "TWV1",         twv1 );
        values.put( "TWV2",         twv2 );
        values.put( "TWV3",         twv3 );
        values.put( "TWV4",         twv4 );
        values.put( "TWV5",         twv5 );
        return values;
    }
}
