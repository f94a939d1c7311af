package app.qos;

import com.tutelatechnologies.sdk.framework.ActivityState;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.NetworkType;
import com.tutelatechnologies.sdk.framework.PerformanceState;
import com.tutelatechnologies.sdk.framework.RadioType;

import java.util.Set;

/**
 * Fields start at -32768 or -16384 until set. Setters that reject input store -32768, not the
 * -16384 default.
 */
public class CellMetrics {

    public long timestamp               = -32768;
    public int signalLevel              = -32768;
    public int cellId                   = -16384;
    public int lac                      = -16384;
    public int psc                      = -16384;
    public int pci                      = -16384;
    public int earfcn                   = -16384;
    public int bandwidth                = -16384;
    public String cellTypes             = "[]";
    public String cellList              = "[]";
    public NetworkType accessMode;
    public RadioType radioType          = RadioType.UNKNOWN;
    public String network               = "-32768";
    public String operator              = "-16384";
    public String operatorCode          = "-16384";
    public String provider              = "-32768";
    public int cellState                = ActivityState.NOT_PERFORMED.getCode();
    public int performanceState         = PerformanceState.NOT_PERFORMED.getCode();

    /**
     * Creates cell metrics for the given network.
     *
     * @param net
     *            the network descriptor string
     * @param prov
     *            the carrier/provider descriptor string
     * @param typ
     *            the current NetworkType
     */
    public CellMetrics( final String net, final String prov, final NetworkType typ )
    {
        network = net;
        provider = prov;
        accessMode = typ;
    }

    /**
     * Sets the timestamp after a range check for the current radio type;
     * out of range values also reset the signal level.
     */
    public void setTimestamp( final long value )
    {
        // A null radio type means no upper bound applies. A negative value is still rejected
        // first.
        RadioType radioType = RadioType.fromNetworkType( accessMode );

        if( value < 0 ) {
            timestamp = -32768;
            return;
        }

        if( radioType == null ) {
            timestamp = value;
            return;
        }

        // Upper bounds are 65535 (16 bits) for 2G and CDMA, 268435455 (28 bits) for 3G, 4G,
        // TD-SCDMA and UNKNOWN, and 68719476735 (36 bits) for 5G. A rejected value also resets
        // signalLevel. clampLong uses the same bounds.
        switch( radioType ) {
            case _2G:
            case CDMA:
                if( value <= 65535L ) {
                    timestamp = value;
                } else {
                    timestamp = -32768;
                    signalLevel = -32768;
                }
                break;

            case _3G:
            case _4G:
            case TD_SCDMA:
            case UNKNOWN:
                if( value <= 268435455L ) {
                    timestamp = value;
                } else {
                    timestamp = -32768;
                    signalLevel = -32768;
                }
                break;

            case _5G:
                if( value <= 68719476735L ) {
                    timestamp = value;
                } else {
                    timestamp = -32768;
                    signalLevel = -32768;
                }
                break;

            // Radio types not listed above are stored unchecked.
            default:
                timestamp = value;
        }
    }

    public void setOperator( String value )
    {
        // Unlike setOperatorCode, this also rejects "0".
        if( !isValidCode( value )) {
            value = "-32768";
        }
        operator = value;
    }

    /**
     * Sets the operator code, or "-32768" if the value is not usable.
     * @param value operator code value
     */
    public void setOperatorCode( String value )
    {
        if( !isUsableCode( value )) {
            value = "-32768";
        }

        operatorCode = value;
    }

    public void setCellList( Set<String> nbrCellIds )
    {
        cellList = FeatureFlags.listToString( nbrCellIds );
    }

    /**
     * Set signal level to -32768 if the value is out of range
     * for the current radio type.
     * @param level
     */
    public void setSignalLevel( final int level )
    {
        final RadioType radioType = RadioType.fromNetworkType( accessMode );
        // Valid levels are 0 to 65535, or 0 to 16777215 for 5G. A null radio type gets the 65535
        // bound.
        signalLevel = clampInt( level, radioType );
    }

    /**
     * Set a normalized cell id value.
     *
     * @param id Cell identifier value
     */
    public void setCellId( final int id )
    {
        cellId = FeatureFlags.normalizeId( id );
    }

    /**
     * Set a defined LAC value, but use -32768 if the value
     * is outside 0 to 511.
     *
     * @param locationAreaCode Location Area Code (LAC) value
     */
    public void setLac( final int locationAreaCode )
    {
        // Both ends are inclusive, so 511 is kept and 512 becomes -32768.
        final boolean validLac = locationAreaCode >= 0 && locationAreaCode <= 511;
        if( !validLac ){
            lac = -32768;
        } else {
            lac = locationAreaCode;
        }
    }

    /**
     * Set a normalized PCI value.
     * @param id Physical cell identifier coded value.
     */
    public void setPci( final int id )
    {
        pci = FeatureFlags.normalizeId( id );
    }

    /**
     * This is for cell metrics that may provide invalid values
     * in certain circumstances.
     *
     * @param value Value to be tested
     * @return True if it's valid.
     */
    public static boolean isValidCode( final String value )
    {
        boolean isValid = false;
        // These are exact string matches, so "00" or " 0" still count as valid.
        if( null != value && ! value.equals( "0" )
                && ! value.equals( CellConstants.MAX_28_BIT_STRING )
                && ! value.equals( CellConstants.MAX_INT_STRING ))
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * This is for cell metrics that may provide invalid values
     * in certain circumstances, but still need to be retained.
     *
     * @param value Value to be tested
     * @return True if it's valid.
     */
    public static boolean isUsableCode( final String value )
    {
        boolean isValid = false;
        if( null != value && ! value.equals( CellConstants.MAX_28_BIT_STRING )
                          && ! value.equals( CellConstants.MAX_INT_STRING ))
        {
            isValid = true;
        }
        return isValid;
    }

    public static long clampLong( final long value, final RadioType radioType )
    {
        // The negative check comes before the null check, so negative input gives -32768 even
        // without a radio type.
        if( value < 0 ) return -32768;
        if( radioType == null ) return value;

        // Types not listed here pass through with only the negative check.
        switch( radioType ) {
            case _2G :
            case CDMA :
                if( value > 65535L ) return -32768;
                break;

            case _3G :
            case _4G :
            case TD_SCDMA :
            case UNKNOWN :
                if( value > 268435455L ) return -32768;
                break;

            case _5G :
                if( value > 68719476735L ) return -32768;
                break;
        }
        return value;
    }

    public static int clampInt( final int value, final RadioType radioType )
    {
        int absMax = 65535;

        if( (radioType == RadioType._5G) ) {
            absMax = 16777215;
        }

        if( value < 0 || value > absMax ) {
            return -32768;
        }
        return value;
    }
}
