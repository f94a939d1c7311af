/*
 * Gives access to the system WifiManager through one lazily created shared instance, and rethrows
 * its failures as WifiException. getInstance must run first: it fetches the manager for the given
 * context and, on SDK 31 and above, registers a Wi-Fi network callback once, which caches the
 * latest WifiInfo. The accessors then call the stored manager. A NullPointerException leaves wm in
 * place, while any other exception clears it so the next getInstance call fetches a fresh one.
 * getBandSupportInfo queries each frequency band only on SDK levels that offer that check.
 */
package app.qos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TransportInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tutelatechnologies.sdk.framework.BandSupport;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;

import d.ErrorLogger;

import java.util.List;

// Wraps the system WifiManager and rethrows its failures as WifiException
public class WifiHelper {

    /**
     * Single shared instance, created on the first getInstance call and never replaced.
     */
    public static WifiHelper instance;
    public WifiManager wm;
    /**
     * Hash of the context wm was last fetched from, starting at 0; contexts are compared only by
     * hashCode.
     */
    public int contextHash = 0;
    /**
     * A null context returns the instance unchanged, so wm keeps its current value, possibly null,
     * and the accessors then throw WifiException. Exceptions during setup are reported through
     * ErrorLogger, and the instance is still returned.
     */
    @SuppressLint("WifiManagerPotentialLeak")
    public static WifiHelper getInstance(android.content.Context aContext) {
        if (instance == null)
            instance = new WifiHelper();
        if (aContext == null) {
            AppLogger.log(LogLevel.WARNING.priority, "TUWifiManager", "null Context passed to getInstance", null);
            return instance;
        }
        try {
            // Refetch when an accessor failure cleared wm or the context's hash differs from the
            // last one seen.
            if (instance.wm == null || instance.contextHash != aContext.hashCode()) {
                instance.wm = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
            }
            instance.contextHash = aContext.hashCode();

            if (Build.VERSION.SDK_INT >= 31) {
                if (instance.networkCallback == null) {
                    // Created once; FLAG_INCLUDE_LOCATION_INFO asks the system to include
                    // location-sensitive fields in the delivered transport info.
                    instance.networkCallback = new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            TransportInfo transportInfo = networkCapabilities.getTransportInfo();
                            // Capabilities whose transport info is not a WifiInfo leave the cached
                            // value untouched.
                            if (!(transportInfo instanceof WifiInfo)) {
                                return;
                            }
                            instance.wifiInfo = (WifiInfo) transportInfo;
                        }
                    };
                }
                if (instance.connectivityManager == null) {
                    instance.connectivityManager = (ConnectivityManager) aContext.
                            getSystemService(ConnectivityManager.class);
                }
                // The flag stops the callback from being registered twice; it is set only after
                // registerNetworkCallback returns without throwing.
                if (!instance.callbackRegistered) {
                    NetworkRequest request =
                            new NetworkRequest.Builder()
                                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                    .build();
                    instance.connectivityManager.registerNetworkCallback(request, instance.networkCallback);
                    instance.callbackRegistered = true;
                }
            }

        } catch (Exception e)
        {
            ErrorLogger.report(e, new StringBuilder("Exception in TUWifimanager.getInstance() "), LogLevel.WARNING.priority, "TUWifiManager", e);
        }
        return instance;
    }

    /**
     * Turns false after an accessor failure other than NullPointerException, until getInstance
     * fetches the manager again.
     */
    public boolean hasWifiManager()
    {																
        return wm != null;											// wifi service exists
    }

	@SuppressLint("DefaultLocale")
	public String getBandSupportInfo() throws WifiException {
        // setup the return value
        int [] result = new int[4];
        // Slots hold 2.4, 5, 6 and 60 GHz in that order, and each starts as NOT_PERFORMED so that
        // bands never queried are reported that way.
        result[0] = BandSupport.NOT_PERFORMED.getValue();
        result[1] = BandSupport.NOT_PERFORMED.getValue();
        result[2] = BandSupport.NOT_PERFORMED.getValue();
        result[3] = BandSupport.NOT_PERFORMED.getValue();
        // Below Lollipop no band is queried and all four slots stay NOT_PERFORMED.
        if(Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP) {
        	return FeatureFlags.bandsToString(result);
        }

        try {
            // check if 5GHz supported
            result[1] =  ( this.wm.is5GHzBandSupported() ? BandSupport.SUPPORTED.getValue() : BandSupport.UNSUPPORTED.getValue());

            // check if 6GHz supported - SDK_INT v30 or higher
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                return FeatureFlags.bandsToString(result);	// Below r30 does not support these
            else
                result[2] =  ( this.wm.is6GHzBandSupported() ? BandSupport.SUPPORTED.getValue() : BandSupport.UNSUPPORTED.getValue());

            // 2.4GHz and 60GHz checks need SDK_INT above r30
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                return FeatureFlags.bandsToString(result);
            else {
                // Reached only above R. Example: on API 30 the method has already returned
                // [NOT_PERFORMED, 5 GHz result, 6 GHz result, NOT_PERFORMED]; on API 31 all four
                // slots are filled.
                result[0] =  ( this.wm.is24GHzBandSupported() ? BandSupport.SUPPORTED.getValue() : BandSupport.UNSUPPORTED.getValue());
                result[3] =  ( this.wm.is60GHzBandSupported() ? BandSupport.SUPPORTED.getValue() : BandSupport.UNSUPPORTED.getValue());
            }

        }catch(NullPointerException npe){
            throw new WifiException("Either a system WifiManager could not be retrieved, or NPE was thrown by a WifiManager function");
        }catch(Exception e2 ) {
            // in case of an unknown exception, invalidate the wm so we can re-get it
            wm = null;
            // DeadSystemException is recognised by its class name string and gets its own message.
            if(e2.getClass().toString().contains("DeadSystemException"))
                throw new WifiException("DeadSystemException was thrown by TUWifimanager.");
            else
                throw new WifiException("An Exception was thrown by TUWifimanager. Exception: " + e2.getMessage());
        }


		return FeatureFlags.bandsToString(result);
	}

    /**
     * Calls is6GHzBandSupported directly, without the SDK level check that getBandSupportInfo
     * makes, and maps failures the same way.
     */
    public boolean is6GHzSupported()  throws WifiException {
		try {
			return this.wm.is6GHzBandSupported();
		} catch (NullPointerException npe){
			throw new WifiException("Either a system WifiManager could not be retrieved, or NPE was thrown by a WifiManager function");
		} catch (Exception e) {
			// in case of an unknown exception, invalidate the wm so we can re-get it
			wm = null;
			if(e.getClass().toString().contains("DeadSystemException"))
				throw new WifiException("DeadSystemException was thrown by TUWifimanager.");
			else
				throw new WifiException("An Exception was thrown by TUWifimanager. Exception: " + e.getMessage());
		}
	}

    // last WifiInfo reported by the network callback
    public WifiInfo wifiInfo = null;

    /**
     * Created and registered at most once by getInstance on SDK 31 and above; it is the only
     * writer of wifiInfo.
     */
    public ConnectivityManager.NetworkCallback networkCallback = null;
    public ConnectivityManager connectivityManager = null;
    /**
     * Set after a successful registration so later getInstance calls skip it.
     */
    public boolean callbackRegistered = false;
    public WifiInfo getConnectionInfo() throws WifiException {
        try {
            // with STA concurrency on SDK_INT 31+, use the WifiInfo from the network callback
            if (Build.VERSION.SDK_INT >= 31 &&
                    this.wm.isStaConcurrencyForLocalOnlyConnectionsSupported()) {
                 // This is the value last cached by the network callback, and it stays null until
                 // the callback has reported a Wi-Fi network.
                 return wifiInfo;
            } else
                return this.wm.getConnectionInfo();
        } catch (NullPointerException npe) {
            throw new WifiException("Either a system WifiManager could not be retrieved, or NPE was thrown by a WifiManager function");
        } catch (Exception e) {
            // in case of an unknown exception, invalidate the wm so we can re-get it
            wm = null;
            if (e.getClass().toString().contains("DeadSystemException"))
                throw new WifiException("DeadSystemException was thrown by TUWifimanager.");
            else
                throw new WifiException("An Exception was thrown by TUWifimanager. Exception: " + e.getMessage());
        }
    }

    public List<ScanResult> getScanResults() throws WifiException {
    	try {
            // Returns the results the system holds from its most recent scan; no new scan is
            // started here.
            return this.wm.getScanResults();
        } catch (NullPointerException npe) {
        	throw new WifiException("Either a system WifiManager could not be retrieved, or NPE was thrown by a WifiManager function");
        } catch (Exception e) {
            // in case of an unknown exception, invalidate the wm so we can re-get it
            wm = null;
            if (e.getClass().toString().contains("DeadSystemException"))
                throw new WifiException("DeadSystemException was thrown by TUWifimanager.");
            else
                throw new WifiException("An Exception was thrown by TUWifimanager. Exception: " + e.getMessage());
        }
    }
}
