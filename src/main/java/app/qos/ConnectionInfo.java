package app.qos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ClosedSubscriberGroupInfo;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;

import androidx.constraintlayout.core.Cache;

import com.tutelatechnologies.sdk.framework.ActivityState;
import com.tutelatechnologies.sdk.framework.AppImportance;
import com.tutelatechnologies.sdk.framework.CarrierType;
import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.DataDisabledReason;
import com.tutelatechnologies.sdk.framework.DataRoamingState;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.MeteredState;
import com.tutelatechnologies.sdk.framework.MobileDataAllowed;
import com.tutelatechnologies.sdk.framework.NetworkType;
import com.tutelatechnologies.sdk.framework.NrBearerStatus;
import com.tutelatechnologies.sdk.framework.NetworkPreferenceState;
import com.tutelatechnologies.sdk.framework.RadioType;
import com.tutelatechnologies.sdk.framework.SimInfo;

import logging.ErrorLogger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionInfo {
   /**
    * Copies the platform connection status of the cell into cellState as an ActivityState code;
    * below API 28 getCellConnectionStatus does not exist, so the field keeps whatever value it
    * already had.
    */
   public static void setConnectionStatus(app.qos.CellMetrics cell, android.telephony.CellInfo cellInfo) {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
           cell.cellState = com.tutelatechnologies.sdk.framework.ActivityState.fromCode(cellInfo.getCellConnectionStatus()).getCode();
       }
   }

   /**
    * Same mapping as setConnectionStatus, but writes accessStatus on the CellRecord entries built
    * in getCellInfoList.
    */
   public static void setEntryConnectionStatus(app.qos.CellRecord cellRecord, android.telephony.CellInfo cellInfo) {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
           cellRecord.accessStatus = com.tutelatechnologies.sdk.framework.ActivityState.fromCode(cellInfo.getCellConnectionStatus()).getCode();
       }
   }

   /**
    * Picks the CDMA 1x or EVDO getters from the network type and writes dBm, Ec/Io, SNR, ASU and
    * level into the sample; populateSignalStrength calls it both for a matched CDMA cell and for
    * the first CDMA entry of a SignalStrength.
    */
   public static void populateCdmaSignal(
           app.qos.SignalSample signalSample,
           CellSignalStrengthCdma mCdma,
           NetworkType networkType,
           boolean cellIdentityUnknown) {
       int dbm;
       int ecio;
       int csi;
       int signalLevel;
       // Plain CDMA has no SNR reading, so csi takes -16384, which the SNR range check below
       // leaves alone.
       if (networkType == NetworkType.CDMA) { // CDMA
           dbm = mCdma.getCdmaDbm();
           ecio = mCdma.getCdmaEcio();
           signalLevel = mCdma.getCdmaLevel();
           csi = -16384;
       } else if (networkType == NetworkType.EVDO0 || networkType == NetworkType.EVDOA || networkType == NetworkType.EVDOB) { // EVDO
           // The three EVDO revisions use the EVDO getters, which are the only branch that also
           // supplies an SNR.
           dbm = mCdma.getEvdoDbm();
           ecio = mCdma.getEvdoEcio();
           csi = mCdma.getEvdoSnr();
           signalLevel = mCdma.getEvdoLevel();
       } else {
           // Any other network type falls to the generic getters and receives -16384 for both
           // Ec/Io and SNR.
           dbm = mCdma.getDbm();
           signalLevel = mCdma.getLevel();
           ecio = -16384;
           csi = -16384;
       }
       if (dbm == 0) dbm = mCdma.getDbm(); // fall back to the generic dBm value

       // asu
       int ASU = mCdma.getAsuLevel();

       // Both Integer.MAX_VALUE and -2147483647 are rejected, so an unreported Ec/Io becomes
       // -32768 instead of passing through as a huge number.
       if (ecio == Integer.MAX_VALUE || ecio == -2147483647) ecio = -32768;

       // An SNR that was actually read must lie within 0..8: a reading of 9 becomes -32768, while
       // the -16384 from the non-EVDO branches is kept as it is.
       if (csi != -16384 && !(csi >= 0 && csi <= 8))
           csi = -32768;

       // The readings are stored by position, not by field name: dBm in cellId, Ec/Io in eci, SNR
       // in psc, ASU in bsic and level in ci. getSignalStrengthInfo later range-checks cellId,
       // bsic and ci with these same meanings, so changing the layout here breaks that validation.
       signalSample.cellId = dbm;
       signalSample.eci = ecio;
       signalSample.psc = csi;
       signalSample.bsic = ASU;
       signalSample.ci = signalLevel;
       // networkType receives the strength's string form only when the caller has no
       // SignalStrength string; populateSignalStrength passes signalString == null for this flag.
       if (cellIdentityUnknown) signalSample.networkType = mCdma.toString();
   }

   /**
    * Writes GSM dBm into cellId, level into ci, ASU into bsic, the bit error rate into arfcn and
    * the timing advance into tac, following the same positional layout as the other populate
    * methods.
    */
   public static void populateGsmSignal(
           app.qos.SignalSample signalSample, CellSignalStrengthGsm cellSignalStrengthGsm,
           boolean cellIdentityUnknown) {
       signalSample.cellId = cellSignalStrengthGsm.getDbm();
       signalSample.ci = cellSignalStrengthGsm.getLevel();
       signalSample.bsic = cellSignalStrengthGsm.getAsuLevel();
       // With a null SignalStrength, getGsmBitErrorRate can only use the per-cell reading, which
       // it reads from API 29; on lower levels this call always yields -32768.
       signalSample.arfcn = getGsmBitErrorRate(null, cellSignalStrengthGsm);
       // Timing advance needs API 26, so on lower levels tac keeps the value the sample already
       // had.
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
           signalSample.tac = cellSignalStrengthGsm.getTimingAdvance();
       }
       if (cellIdentityUnknown) signalSample.networkType = cellSignalStrengthGsm.toString();
   }

   /**
    * isMainPart decides whether this NR strength is the serving reading or an added secondary leg.
    * The SS-based readings are written in both cases.
    */
   @SuppressLint("NewApi")
   public static void populateNrSignal(app.qos.SignalSample signalSample, CellSignalStrengthNr cellSignalStrengthNr,
                                        boolean cellIdentityUnknown, boolean isMainPart) {
       // CSI readings, level, ASU and dBm are written only for the main part. populateNrNsaSignal
       // passes false so that an NR leg adds its readings without overwriting the LTE values
       // populateLteSignal has already stored in cellId, ci and bsic.
       if (isMainPart) {
           signalSample.cellId = cellSignalStrengthNr.getDbm();
           signalSample.ci = cellSignalStrengthNr.getLevel();
           signalSample.bsic = cellSignalStrengthNr.getAsuLevel();
           signalSample.setSignalStrengthDbm(cellSignalStrengthNr.getCsiRsrp());
           int rsrq = cellSignalStrengthNr.getCsiRsrq();
           // The CSI RSRQ is accepted only if SignalSample.isValidSnr approves it; otherwise
           // rscpDbm gets -32768.
           signalSample.rscpDbm = (SignalSample.isValidSnr(rsrq)) ? rsrq : -32768;
           signalSample.setSignalQuality(cellSignalStrengthNr.getCsiSinr());
           if (cellIdentityUnknown) {
               signalSample.networkType = cellSignalStrengthNr.toString();
           }
           // CQI table index and CQI report need API 31; the report list is flattened into a
           // string in neighbors through FeatureFlags.listToString.
           if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
               signalSample.ssSinr = FeatureFlags.toCqiTableIndex(cellSignalStrengthNr.getCsiCqiTableIndex());
               signalSample.neighbors = FeatureFlags.listToString(cellSignalStrengthNr.getCsiCqiReport());
           }
       }

       // SS-RSRP must pass SignalSample.isValidRssi or becomes -32768; SS-RSRQ and SS-SINR are
       // handed to their setters unchecked here.
       int ssRsrp = cellSignalStrengthNr.getSsRsrp();
       signalSample.ssRsrp = (SignalSample.isValidRssi(ssRsrp)) ? ssRsrp : -32768;
       signalSample.setRsrqDb(cellSignalStrengthNr.getSsRsrq());
       signalSample.setSnr(cellSignalStrengthNr.getSsSinr());
   }

   /**
    * Fills the TD-SCDMA readings with the same positional layout: RSSI in cellId, level in ci, ASU
    * in bsic and RSCP through setRssiDbm.
    */
   public static void populateTdscdmaSignal(app.qos.SignalSample signalSample, CellSignalStrengthTdscdma cellSignalStrengthTdscdma,
                                             boolean cellIdentityUnknown) {
       // The RSSI is read by reflection through invokeSignalMethod, which resolves TD-SCDMA
       // methods only from API 29 and otherwise returns -32768.
       signalSample.cellId = invokeSignalMethod(null, cellSignalStrengthTdscdma, "getRssi");
       signalSample.ci = cellSignalStrengthTdscdma.getLevel();
       signalSample.bsic = cellSignalStrengthTdscdma.getAsuLevel();

       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
           // RSCP is read only on API 29 and later, and an unavailable value of Integer.MAX_VALUE
           // is turned into -32768 before it is stored.
           int rscp = (cellSignalStrengthTdscdma.getRscp() == Integer.MAX_VALUE) ? -32768 : cellSignalStrengthTdscdma.getRscp();
           signalSample.setRssiDbm(rscp);
       }

       if (cellIdentityUnknown) {
           signalSample.networkType = cellSignalStrengthTdscdma.toString();
       }
   }

   /**
    * Fills WCDMA readings: RSSI in cellId, Ec/No through setTimingAdvance, level in ci, ASU in
    * bsic and RSCP through setRssiDbm.
    */
   public static void populateWcdmaSignal(app.qos.SignalSample signalSample, CellSignalStrengthWcdma cellSignalStrengthWcdma,
                                           boolean cellIdentityUnknown) {
       // getWcdmaRssi parses the value after 'ss=' from the strength's string on API 29 and later,
       // and calls getDbm below that level.
       signalSample.cellId = getWcdmaRssi(cellSignalStrengthWcdma);
       int ecNo = getWcdmaEcNo(cellSignalStrengthWcdma);
       // getWcdmaEcNo yields -16384 below API 28, so on those devices the timing-advance slot
       // holds that value instead of an Ec/No reading.
       signalSample.setTimingAdvance(ecNo);

       signalSample.ci = cellSignalStrengthWcdma.getLevel();
       signalSample.bsic = cellSignalStrengthWcdma.getAsuLevel();

       if (cellIdentityUnknown) {
           signalSample.networkType = cellSignalStrengthWcdma.toString();
       }

       // getWcdmaRscp returns -16384 below API 29 and -32768 when parsing fails, and either value
       // is stored as is.
       int rscp = getWcdmaRscp(cellSignalStrengthWcdma);
       signalSample.setRssiDbm(rscp);
   }

   /**
    * Builds the LTE readings either from reflection on SignalStrength (before API 29) or from the
    * first LTE entry of SignalStrength, falling back to the registered cell's own strength mLte.
    * Either argument may be null; with both null every field becomes -32768.
    */
   public static void populateLteSignal(app.qos.SignalSample signalSample, SignalStrength signalStrength,
                                         CellSignalStrengthLte mLte) {
       int sdk = Build.VERSION.SDK_INT;
       int mLteRssnr;
       int mLteDbm;
       int mLteRsrp;
       int mLteRsrq;
       int mLteCqi;
       int mLteLevel;
       int mLteAsu;
       String signalString;
       int mCqiTableIndex;

       // Before API 29 each value is fetched by name through invokeSignalMethod, where a missing
       // method or an unavailable reading gives -32768.
       if (sdk < Build.VERSION_CODES.Q) {
           if (signalStrength != null) {
               mLteRssnr = invokeSignalMethod(signalStrength, null, "getLteRssnr");
               mLteDbm = invokeSignalMethod(signalStrength, null, "getLteRsrp");
               mLteRsrq = invokeSignalMethod(signalStrength, null, "getLteRsrq");
               mLteCqi = invokeSignalMethod(signalStrength, null, "getLteCqi");
               // Level and ASU come from SignalStrength only when there is no per-cell strength;
               // otherwise the -32768 set here is always overwritten from mLte a few lines below.
               if (mLte == null) {
                   mLteLevel = invokeSignalMethod(signalStrength, null, "getLevel");
                   mLteAsu = invokeSignalMethod(signalStrength, null, "getLteAsuLevel");
               } else {
                   mLteLevel = -32768;
                   mLteAsu = -32768;
               }
               signalString = signalStrength.toString();
           } else {
               // With no SignalStrength, every value starts at -32768, and so does the string that
               // ends up in networkType unless mLte supplies one.
               signalString = "-32768";
               mLteRssnr = -32768;
               mLteDbm = -32768;
               mLteRsrq = -32768;
               mLteCqi = -32768;
               mLteLevel = -32768;
               mLteAsu = -32768;
           }

           if (mLte != null) {
               // complete the values the signal strength did not provide
               if (!SignalSample.isValidRssi(mLteDbm)) mLteDbm = mLte.getDbm();

               // RSRQ falls back to the public getRsrq on API 26 and later and to reflection below
               // it; CQI falls back only on API 26 and later and is otherwise -32768.
               if (!SignalSample.isValidSnr(mLteRsrq))
                   mLteRsrq = sdk > Build.VERSION_CODES.N_MR1 ? mLte.getRsrq() : invokeSignalMethod(null, mLte, "getRsrq");
               if (!SignalSample.isValidLevel(mLteCqi))
                   mLteCqi = sdk > Build.VERSION_CODES.N_MR1 ? mLte.getCqi() : -32768;
               // The cell's string form replaces the '-32768' string only when no SignalStrength
               // was given, so a real SignalStrength string is never overwritten here.
               if (signalStrength == null) signalString = mLte.toString();
               mLteAsu = mLte.getAsuLevel();
               mLteLevel = mLte.getLevel();
           }
           // before API 29 the RSRP is reported as the signal value as well
           mLteRsrp = mLteDbm;
           // The CQI table index needs API 31, so this pre-29 branch always stores -32768 for it.
           mCqiTableIndex = -32768;
       } else {
           List<CellSignalStrengthLte> cellSignalStrengthLteList;
           CellSignalStrengthLte cellSignalStrengthLte = null;
           // From API 29 the first LTE entry of SignalStrength is preferred. RSSNR is taken only
           // from that entry, so when the method falls back to mLte, RSSNR stays -32768.
           if (signalStrength != null
                   && (cellSignalStrengthLteList = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class)) != null
                   && !cellSignalStrengthLteList.isEmpty()) {
               cellSignalStrengthLte = cellSignalStrengthLteList.get(0);
               mLteRssnr = cellSignalStrengthLte.getRssnr();
           } else {
               mLteRssnr = -32768;
           }

           if (cellSignalStrengthLte == null && mLte != null) {
               cellSignalStrengthLte = mLte;
           }

           if (cellSignalStrengthLte != null) {
               // On API 29 and later getRssi fills the dBm slot and RSRP is read separately,
               // whereas the pre-29 branch copies one value into both.
               mLteDbm = cellSignalStrengthLte.getRssi();
               mLteRsrp = cellSignalStrengthLte.getRsrp();
               mLteRsrq = cellSignalStrengthLte.getRsrq();
               mLteCqi = cellSignalStrengthLte.getCqi();
               mLteAsu = cellSignalStrengthLte.getAsuLevel();
               mLteLevel = cellSignalStrengthLte.getLevel();
               signalString = cellSignalStrengthLte.toString();

               // The CQI table index is read only above API 30; on API 29 and 30 it is -32768 like
               // in the older branch.
               mCqiTableIndex =
                       (sdk > Build.VERSION_CODES.R) ? cellSignalStrengthLte.getCqiTableIndex()
                               : -32768;
           } else {
               signalString = "-32768";
               mCqiTableIndex = -32768;
               mLteDbm = -32768;
               mLteRsrq = -32768;
               mLteCqi = -32768;
               mLteLevel = -32768;
               mLteAsu = -32768;
               mLteRsrp = -32768;
           }
       }

       // Timing advance comes only from the registered cell's strength. On the fallback path in
       // populateSignalStrength mLte is null, so tac becomes -32768 there.
       int mTa = (mLte != null) ? mLte.getTimingAdvance() : -32768;

       // Positional layout for LTE: dBm in cellId, RSRP in mnc, RSRQ in pci, RSSNR in earfcn, CQI
       // in bandwidth, timing advance in tac, level in ci and ASU in bsic. getSignalStrengthInfo
       // validates mnc, pci, earfcn and bandwidth using exactly these meanings.
       signalSample.cellId = mLteDbm;
       signalSample.mnc = mLteRsrp;
       signalSample.pci = mLteRsrq;
       signalSample.earfcn = mLteRssnr;
       signalSample.bandwidth = mLteCqi;
       signalSample.tac = mTa;
       signalSample.ci = mLteLevel;
       signalSample.bsic = mLteAsu;
       // Unlike the other populate methods, this one always overwrites networkType, even with the
       // '-32768' string when nothing was available.
       signalSample.networkType = signalString;
       // The CQI table index is stored in ssRsrp. When populateSignalStrength then calls
       // populateNrNsaSignal, that slot is overwritten with the NR SS-RSRP.
       signalSample.ssRsrp = FeatureFlags.toCqiTableIndex(mCqiTableIndex);
   }

   /**
    * Adds the readings of an NR secondary leg to a sample that already holds LTE values. It looks
    * for the NR strength first in the cell list through findNrCellInfo, then among the entries of
    * SignalStrength.
    */
   public static void populateNrNsaSignal(
           app.qos.SignalSample signalSample, SignalStrength signalStrength, String networkType, List<android.telephony.CellInfo> cellInfoList) {
       try {
           // nr/5G nsa
           CellSignalStrengthNr cellSignalStrengthNr = null;
           CellInfoNr cellInfoNr = findNrCellInfo(cellInfoList);
           if (cellInfoNr != null) {
               cellSignalStrengthNr = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();
           }
           if (cellSignalStrengthNr == null && signalStrength != null) {
               // The SignalStrength list is searched only when it holds more than one entry; a
               // single-entry list leaves the NR fields unwritten.
               if ((signalStrength.getCellSignalStrengths().size() > 1)) {
                   for (CellSignalStrength css : signalStrength.getCellSignalStrengths()) {
                       if (css instanceof CellSignalStrengthNr) {
                           cellSignalStrengthNr = (CellSignalStrengthNr) css;
                           break;
                       }
                   }
               }
           }

           if (cellSignalStrengthNr != null) {
               // Called with isMainPart false, so only the SS-RSRP, SS-RSRQ and SS-SINR fields
               // change; the first argument's string only decides the unknown-identity flag.
               populateNrSignal(signalSample, cellSignalStrengthNr, (networkType == null), false);
           }
       } catch (Exception e) {
           // A failure is logged, and the sample keeps whatever populateLteSignal had already
           // written.
           ErrorLogger.log(e,
                   android.support.v4.media.LogMessage.of("Error while populating NR NSA signal strength vales: "),
                   LogLevel.ERROR.priority,
                   "TUConnectionInformation",
                   e);
       }
   }

   /**
    * Finds the registered cell whose identity equals the cached cell id and area code and copies
    * its readings into the sample. When no registered cell was seen at all, it falls back to the
    * SignalStrength entries for the current radio type.
    */
   public static void populateSignalStrength(
           app.qos.SignalSample signalSample, NetworkType networkType, List<android.telephony.CellInfo> cellInfoList,
           ServiceStateCache serviceState, long cellId, int cachedLac, SignalStrength signalStrength) {

       // radioType limits which cell technologies may match; UNKNOWN accepts all of them.
       RadioType radioType = RadioType.fromNetworkType(networkType);

       // from API 30 a signal strength retrieved more than one minute ago is ignored
       if (signalStrength != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
           // getTimestampMillis uses the elapsed-realtime clock, so a reading stamped at 100000 ms
           // is discarded once elapsedRealtime passes 160000 ms, and every later step then sees no
           // SignalStrength.
           long expiration = signalStrength.getTimestampMillis();
           if (expiration < SystemClock.elapsedRealtime() - 60000L) {
               signalStrength = null;
           }
       }

       // The string is taken after the staleness check, so a dropped reading also yields no
       // string; each populate call below passes signalString == null to decide whether to store
       // the per-cell string instead.
       String signalString = (signalStrength != null) ? signalStrength.toString() : null;

       // cellOnFound: the serving cell was matched; cellRegistered: a registered cell did not match
       boolean cellOnFound = false;
       boolean cellRegistered = false;
       // Only registered cells are considered. Each must be of a technology that agrees with
       // radioType (or radioType is UNKNOWN), and its identity must equal the cached values.
       if (cellInfoList != null && cellInfoList.size() > 0) {
           for (android.telephony.CellInfo cellInfo : cellInfoList) {
               if (cellInfo.isRegistered()) {
                   if (cellInfo instanceof CellInfoLte) {
                       // LTE cells are accepted for the _4G, _5G and UNKNOWN radio types, so a 5G
                       // connection can match its LTE cell here.
                       if (radioType == RadioType._4G
                               || radioType == RadioType._5G
                               || radioType == RadioType.UNKNOWN) {
                           android.telephony.CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                           // the cell id and the tac must match, otherwise the signal values belong to another cell
                           if (cellInfoLte.getCellIdentity().getCi() == cellId
                                   && cellInfoLte.getCellIdentity().getTac() == cachedLac) {
                               // The LTE values come from SignalStrength first and from this
                               // cell's strength for anything SignalStrength did not provide.
                               populateLteSignal(signalSample, signalStrength, cellInfoLte.getCellSignalStrength());
                               // On API 29 and later, NR readings are added when the cached
                               // service state knows a registration, and the full SignalStrength
                               // string then replaces the LTE cell string in networkType.
                               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                   // also populate the 5G values when a registration is known
                                   if (serviceState != null && serviceState.hasRegistration()) {
                                       populateNrNsaSignal(signalSample, signalStrength, signalString, cellInfoList);
                                   }
                                   if (signalString != null) {
                                       signalSample.networkType = signalString;
                                   }
                               }

                               // For 5G the loop continues after an LTE match and skips setting
                               // cellRegistered. A later registered NR cell that matches then
                               // overwrites cellId, ci and bsic through populateNrSignal and ends
                               // the loop.
                               cellOnFound = true;
                               if (radioType == RadioType._5G) {
                                   continue;
                               }
                               break;
                           }
                       }
                   } else if (cellInfo instanceof CellInfoWcdma) {
                       if (radioType == RadioType._3G || radioType == RadioType.UNKNOWN) {
                           CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                           // WCDMA, GSM and TD-SCDMA accept a cell id of 0 as matching any cached
                           // id, as long as the LAC equals the cached area code.
                           if (cellInfoWcdma.getCellIdentity().getLac() == cachedLac
                                   && (cellInfoWcdma.getCellIdentity().getCid() == 0
                                   || cellInfoWcdma.getCellIdentity().getCid() == cellId)) {
                               populateWcdmaSignal(signalSample, cellInfoWcdma.getCellSignalStrength(),
                               signalString == null);
                               cellOnFound = true;
                               break;
                           }
                       }
                   } else if (cellInfo instanceof CellInfoGsm) {
                       if (radioType == RadioType._2G || radioType == RadioType.UNKNOWN) {
                           CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                           if (cellInfoGsm.getCellIdentity().getLac() == cachedLac
                                   && (cellInfoGsm.getCellIdentity().getCid() == 0
                                   || cellInfoGsm.getCellIdentity().getCid() == cellId)) {
                               CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                               populateGsmSignal(signalSample, cellSignalStrengthGsm, signalString == null);
                               cellOnFound = true;
                               break;
                           }
                       }
                   } else if (cellInfo instanceof CellInfoCdma) {
                       if (radioType == RadioType.CDMA || radioType == RadioType.UNKNOWN) {
                           CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                           // CDMA pairs the base station id with the cached cell id and the
                           // network id with the cached area code, the same pairing
                           // setCdmaIdentity writes into timestamp and signalLevel.
                           if (cellInfoCdma.getCellIdentity().getBasestationId() == cellId
                                   && cellInfoCdma.getCellIdentity().getNetworkId() == cachedLac) {
                               CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                               populateCdmaSignal(signalSample, cellSignalStrengthCdma, networkType, signalString == null);
                               cellOnFound = true;
                               break;
                           }
                       }
                   } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellInfo instanceof CellInfoTdscdma) {
                       if (radioType == RadioType.TD_SCDMA || radioType == RadioType.UNKNOWN) {
                           CellInfoTdscdma cellInfoCdma = (CellInfoTdscdma) cellInfo;
                           if (cellInfoCdma.getCellIdentity().getLac() == cachedLac
                                   && (cellInfoCdma.getCellIdentity().getCid() == 0
                                   || cellInfoCdma.getCellIdentity().getCid() == cellId)) {
                               CellSignalStrengthTdscdma cellSignalStrengthTdscdma =
                                       cellInfoCdma.getCellSignalStrength();
                               populateTdscdmaSignal(signalSample, cellSignalStrengthTdscdma, signalString == null);
                               cellOnFound = true;
                               break;
                           }
                       }
                   } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellInfo instanceof CellInfoNr) {
                       if (radioType == RadioType._5G || radioType == RadioType.UNKNOWN) {
                           CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                           CellIdentityNr cellIdentityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();
                           // NR matches on TAC, and an NCI of 0 matches any cached id, as for the
                           // other technologies.
                           if (cellIdentityNr.getTac() == cachedLac
                                   && (cellIdentityNr.getNci() == 0L
                                   || cellIdentityNr.getNci() == cellId)) {
                               CellSignalStrengthNr cellSignalStrengthNr =
                                       (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();
                               // A matched NR cell is the main part, so its CSI readings, level,
                               // ASU and dBm are written as well.
                               populateNrSignal(signalSample, cellSignalStrengthNr, signalString == null, true);
                               cellOnFound = true;
                               break;
                           }
                       }
                   } else {
                       // Cell types outside this chain, and TD-SCDMA or NR below API 29, are
                       // skipped without counting as registered.
                       continue;
                   }
                   // Reached when a registered cell of a listed type did not match. This blocks
                   // the SignalStrength fallback below and the final networkType fill, because the
                   // list shows a serving cell other than the cached one.
                   cellRegistered = true;
               }
           }
       }

       // cached and display info do not match
       if (!cellOnFound && !cellRegistered && signalStrength != null) {
           // From API 29 the fallback reads the per-technology list of SignalStrength. For most
           // radio types it uses only the list's first entry, and it does so only if that entry
           // has the expected class.
           if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
               RadioType networkTypeNew = RadioType.fromNetworkType(networkType);
               List<CellSignalStrength> cellSignalStrengths = signalStrength.getCellSignalStrengths();

               if (cellSignalStrengths != null && !cellSignalStrengths.isEmpty()) {
                   switch (networkTypeNew) {
                       case _4G:
                       case _5G:
                           // The whole SignalStrength string is stored first. populateLteSignal
                           // and populateNrSignal both rewrite networkType when they run, so it
                           // survives only when neither does.
                           signalSample.networkType = signalStrength.toString();
                           if (networkType == NetworkType.NR_5G) {
                               if (cellSignalStrengths.get(0) instanceof CellSignalStrengthNr) {
                                   populateNrSignal(signalSample, (CellSignalStrengthNr) cellSignalStrengths.get(0), true, true);
                               }
                           } else {
                               boolean populatedLte = false;
                               for (CellSignalStrength cellSignalStrength : cellSignalStrengths) {
                                   if (cellSignalStrength instanceof CellSignalStrengthLte) {
                                       // mLte is null here, so the readings come from the first
                                       // LTE entry of SignalStrength, and the timing advance
                                       // becomes -32768.
                                       populateLteSignal(signalSample, signalStrength, null);
                                       populatedLte = true;
                                       break;
                                   }
                               }
                               // A FIVEG_UNKNOWN type with no LTE entry treats the first entry as
                               // a standalone NR reading. In every other case the NR values are
                               // added as a secondary leg, provided a registration is known.
                               if (!populatedLte && networkType == NetworkType.FIVEG_UNKNOWN) {
                                   if (cellSignalStrengths.get(0) instanceof CellSignalStrengthNr) {
                                       populateNrSignal(signalSample, (CellSignalStrengthNr) cellSignalStrengths.get(0), true, true);
                                   }
                               } else {
                                   if (serviceState != null && serviceState.hasRegistration()) {
                                       populateNrNsaSignal(signalSample, signalStrength, null, null);
                                   }
                               }
                           }
                           break;
                       case _3G:
                           if (cellSignalStrengths.get(0) instanceof CellSignalStrengthWcdma) {
                               populateWcdmaSignal(signalSample, (CellSignalStrengthWcdma) cellSignalStrengths.get(0), true);
                           }
                           break;
                       case _2G:
                           if (cellSignalStrengths.get(0) instanceof CellSignalStrengthGsm) {
                               populateGsmSignal(signalSample, (CellSignalStrengthGsm) cellSignalStrengths.get(0), true);
                           }
                           break;
                       case CDMA:
                           if (cellSignalStrengths.get(0) instanceof CellSignalStrengthCdma) {
                               populateCdmaSignal(signalSample, (CellSignalStrengthCdma) cellSignalStrengths.get(0),
                               networkType,
                               true);
                           }
                           break;
                       case TD_SCDMA:
                           if (cellSignalStrengths.get(0) instanceof CellSignalStrengthTdscdma) {
                               populateTdscdmaSignal(signalSample, (CellSignalStrengthTdscdma) cellSignalStrengths.get(0), true);
                           }
                           break;
                       default:
                           break;
                   }
               }
           } else { // fill information using the old methods
               // Below API 29 there is no per-technology list, so fields are filled directly from
               // SignalStrength using the same layout as populateCdmaSignal: dBm in cellId, Ec/Io
               // in eci and SNR in psc.
               signalSample.networkType = signalStrength.toString();
               if (networkType == NetworkType.CDMA) {
                   signalSample.cellId = signalStrength.getCdmaDbm();
                   signalSample.eci = signalStrength.getCdmaEcio(); // ecio
               } else if (networkType == NetworkType.EVDO0 ||
                       networkType == NetworkType.EVDOA ||
                       networkType == NetworkType.EVDOB) {
                   signalSample.cellId = signalStrength.getEvdoDbm();
                   signalSample.eci = signalStrength.getEvdoEcio(); // ecio
                   signalSample.psc = signalStrength.getEvdoSnr(); // snr
               } else {
                   // GSM-style signals get their dBm by reflection; any type that is neither CDMA
                   // nor GSM-style gets -32768.
                   if (signalStrength.isGsm()) {
                       signalSample.cellId = invokeSignalMethod(signalStrength, null, "getDbm");
                       // bit error rate [0-7] 99 = unknown GSM
                       if (RadioType.fromNetworkType(networkType) == RadioType._2G) {
                           // The bit error rate is read only for 2G, from the aggregate getter,
                           // since no per-cell strength is passed.
                           signalSample.arfcn = getGsmBitErrorRate(signalStrength, null);
                       }
                   } else {
                       signalSample.cellId = -32768;
                   }
               }
               // asu
               int asu = invokeSignalMethod(signalStrength, null, "getAsuLevel");
               signalSample.bsic = asu;
               signalSample.ci = invokeSignalMethod(signalStrength, null, "getLevel");

               // Same sanitising of Ec/Io and SNR as in populateCdmaSignal, applied to whatever
               // the two fields now hold.
               if (signalSample.eci == Integer.MAX_VALUE || signalSample.eci == -2147483647) {
                   signalSample.eci = -32768;
               }

               if (signalSample.psc != -16384 && !(signalSample.psc >= 0
                       && signalSample.psc <= 8)) {
                   signalSample.psc = -32768;
               }
           }
       }

       // If no registered cell was seen and nothing set networkType, the SignalStrength string is
       // stored, which may be null.
       if (!cellRegistered && signalSample.networkType == null) {
           signalSample.networkType = signalString;
       }
   }

   /**
    * Rebuilds the current serving cell the same way the rest of the class does and returns true
    * only if every field equals the strings stored for the last cell.
    */
   @SuppressLint("MissingPermission")
   public static boolean hasSameCellInfo(
           Context context, CarrierType currentConnectionType,
           String lastCellCellId,
           String lastCellSignalStrength, String lastCellTechnology,
           String lastCellMcc, String lastCellMnc, String lastCellPsc,
           String lastCellEarfcn, String lastCellPci, String lastCellBandwidth,
           String lastCellCellTypes, String lastCellMeteredState) {

       // The permission check decides whether the cell list and service state are read at all.
       boolean canReadCell = FeatureFlags.hasPermission(context, true);
       TelephonyManager mTelephonyManager;

       // If the telephony manager cannot be obtained, the method returns true, as if the cell had
       // not changed.
       try {
           mTelephonyManager = TelephonyMonitor.getInstance().getTelephonyManager();
       } catch (SecurityCheckFailure e) {
           return true;
       }

       int mNetworkType = getNetworkType(context, mTelephonyManager);

       // multi SIM
       boolean isMultiSim;
       // Multi-SIM status comes from the stored SIM count, not from the telephony manager.
       int simcount = PrefsStore.getSimCount(context);
       if (simcount > 1) isMultiSim = true;
       else isMultiSim = false;

       // On multi-SIM below API 24 the network type comes from the active mobile network's
       // subtype, or from the per-subscription lookup when that is 0; a missing
       // ConnectivityManager returns true here as well.
       if (isMultiSim && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
           SimInfo mSubscriptionInfo = PrefsStore.getSessionConfig(context);
           ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           if (cm == null) {
               return true;
           }
           NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
           int networkType = 0;
           if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
               networkType = activeNetwork.getSubtype();
           }
           if (networkType == 0) networkType = getNetworkTypeForRat(mTelephonyManager, mSubscriptionInfo);
           mNetworkType = networkType;
       }

       NetworkType networkTypeNew = NetworkType.fromCode(mNetworkType);

       // Network MCC and MNC are resolved with the stored session config only on multi-SIM;
       // single-SIM passes null.
       String[] mMccMnc = resolveOperatorCodes(
       mTelephonyManager, canReadCell, networkTypeNew, isMultiSim, ((isMultiSim) ? PrefsStore.getSessionConfig(context) : null));

       List<android.telephony.CellInfo> cellInfo = null;
       ServiceStateCache serviceState = null;
       if (canReadCell) {
           // The cell list and service state are read only with permission. Without it,
           // createCellInfo returns the bare constructed metrics.
           cellInfo = getAllCellInfoSafe(context, mTelephonyManager);
           serviceState = createCellCache(context);
       }

       // Slot index and SIM count come from stored preferences; single-SIM uses slot 0 and a count
       // of 1.
       CellMetrics mCellInfo = createCellInfo(cellInfo, mTelephonyManager, serviceState, canReadCell,
       mMccMnc[0], mMccMnc[1], NetworkType.fromCode(mNetworkType),
       (isMultiSim) ? PrefsStore.getSessionConfig(context).slotIndex : 0,
       (isMultiSim) ? PrefsStore.getSimCount(context) : 1);

       // adjustTechnology reconciles the cell's radio type with the reported network type, e.g. an
       // NR_5G code on a 4G cell becomes FIVEG_LTE.
       int mergeNetworkType = adjustTechnology(mCellInfo.radioType, NetworkType.fromCode(mNetworkType).getRadioCode());

       // Each stored string is compared with String.valueOf of one CellMetrics field, so a true
       // result needs the stored values to have been built with the same field order used here.
       String cellId = String.valueOf(mCellInfo.timestamp);
       String cellSignalStrength = String.valueOf(mCellInfo.signalLevel);
       String mcc = String.valueOf(mCellInfo.cellId);
       String mnc = String.valueOf(mCellInfo.lac);
       String cellPsc = String.valueOf(mCellInfo.psc);
       String cellEarfcn = String.valueOf(mCellInfo.earfcn);
       String cellPci = String.valueOf(mCellInfo.pci);
       String cellBandwidth = String.valueOf(mCellInfo.bandwidth);
       String cellTechnology = String.valueOf(mergeNetworkType);
       String meteredState = String.valueOf(getMeteredState(context, currentConnectionType));

       // All eleven comparisons must succeed, and lastCellCellTypes must hold the -16384 string
       // for a true result; any single difference in cell, technology, channel, bandwidth or
       // metered state returns false.
       return (lastCellCellId.equals(cellId)) &&
       (lastCellTechnology.equals(cellTechnology)) &&
       (lastCellCellTypes.equals("-16384")) &&
       (lastCellPci.equals(cellPci)) &&
       (lastCellMcc.equals(mcc)) &&
       (lastCellMnc.equals(mnc)) &&
       (lastCellSignalStrength.equals(cellSignalStrength)) &&
       (lastCellPsc.equals(cellPsc)) &&
       (lastCellBandwidth.equals(cellBandwidth)) &&
       (lastCellEarfcn.equals(cellEarfcn)) &&
       (lastCellMeteredState.equals(meteredState));
   }

   /**
    * A mobile connection type matches a cellular network with internet capability, and a Wi-Fi
    * type matches a Wi-Fi network with internet capability; no other pairing matches.
    */
   @SuppressLint("NewApi")
   public static boolean isMatchingNetwork(NetworkCapabilities networkCapabilities,
                                           CarrierType connectionType) {
       if (FeatureFlags.isMobileType(connectionType)
               && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
               && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
           return true;
       }
       return FeatureFlags.isWifiType(connectionType)
               && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
               && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
   }

   /**
    * Seven network types count here, TD_SCDMA among them. isExcludedCell uses the result to skip
    * the MCC sign check, and resolveOperatorCodes uses it to choose the CDMA system-id path.
    */
   public static boolean isCdmaFamily(NetworkType networkType) {
       return (networkType == NetworkType.CDMA || networkType == NetworkType.XRTT ||
       networkType == NetworkType.EHRPD || networkType == NetworkType.EVDO0 ||
       networkType == NetworkType.EVDOA || networkType == NetworkType.EVDOB ||
       networkType == NetworkType.TD_SCDMA);
   }

   /**
    * An NR identity whose NCI equals Integer.MAX_VALUE, on metrics already set to 4G by an earlier
    * LTE cell, is rejected with a warning; createCellInfo skips such NR cells.
    */
   public static boolean isIncorrect5gSa(CellMetrics cellMetrics, CellIdentityNr identityNr) {
       if (cellMetrics.radioType == RadioType._4G && identityNr.getNci() == Integer.MAX_VALUE) {
           AppLogger.log(
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   "Incorrect 5G SA detected",
                   null);
           return true;
       }

       return false;
   }

   public static boolean isExcludedCell(boolean isCdma, String mMcc, String mMnc,
                                         long cid, int lac, RadioType radioType) {
       // A configuration flag disables every filter below, so all cells are kept.
       if (ConfigHolder.getInstance().skipCellFilter) return false;

       // A cell is dropped when clamping for its radio type would change its id or area code.
       if (cid != CellMetrics.clampLong(cid, radioType)
               || lac != CellMetrics.clampInt(lac, radioType)) return true;

       // A missing MCC or MNC string always excludes the cell.
       if ((mMcc == null) || (mMnc == null)) return true;

       // Codes equal to the 28-bit or integer maximum strings also exclude the cell; these checks
       // run before parsing.
       if (mMcc.equals(SizeConstants.MAX_28_BIT_STRING) || mMnc.equals(SizeConstants.MAX_28_BIT_STRING))
           return true;
       if (mMcc.equals(SizeConstants.MAX_INT_STRING) || mMnc.equals(SizeConstants.MAX_INT_STRING))
           return true;

       // exclude negative values
       return (!isCdma && Integer.parseInt(mMcc) <= 0) || Integer.parseInt(mMnc) < 0;
   }

   /**
    * Returns the downstream and upstream link bandwidth in kbps of the first network matching the
    * connection type. The result is -16384 for both below API 21, without a ConnectivityManager or
    * without a match, and -32768 for both on an exception.
    */
   public static int[] getLinkBandwidth(Context context, CarrierType connectionType) {
       try {
           int[] downUp = new int[]{
                   -16384, -16384
           };
           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return downUp;

           ConnectivityManager cm =
                   (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           if (cm == null) return downUp;

           // Networks are scanned in platform order, and the first one whose capabilities match
           // wins.
           Network[] networks = cm.getAllNetworks();
           if (networks != null && networks.length != 0) {
               for (Network net : networks) {
                   NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(net);
                   if (networkCapabilities != null && isMatchingNetwork(networkCapabilities, connectionType)) {
                       return new int[]{
                               networkCapabilities.getLinkDownstreamBandwidthKbps(),
                               networkCapabilities.getLinkUpstreamBandwidthKbps()
                       };
                   }
               }
           }
           return downUp;
       } catch (Exception e) {
           AppLogger.log(LogLevel.WARNING.priority, "TUConnectionInformation",
           "Error accessing Connectivity Manager.", e);
           return new int[]{
                   -32768, -32768
           };
       }
   }

   /**
    * Starts from the MCC and MNC in the resource configuration, then overrides them with the SIM
    * operator when the SIM is ready. A SIM that is not ready replaces even the configuration
    * values with -16384.
    */
   public static String[] getSimMccMnc(Context context, TelephonyManager telephonyManager) {
       String[] mMccMnc = new String[]{
               "-32768", "-32768"
       };

       try {
           if (context != null) {
               Configuration mConf = context.getResources().getConfiguration();
               int iMcc = mConf.mcc;
               int iMnc = mConf.mnc;
               // The configuration uses 0 for an unset MCC or MNC, so a zero in either keeps both
               // at -32768.
               if (iMcc != 0 && iMnc != 0) {
                   mMccMnc[0] = String.valueOf(iMcc);
                   // 65535 is the platform's Configuration.MNC_ZERO, which encodes an MNC of 0, so
                   // it is stored as 0.
                   mMccMnc[1] = String.valueOf((iMnc == 65535) ? 0 : iMnc);
               }
           }

           if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
               String simOperator = telephonyManager.getSimOperator();
               // The first three characters are the MCC and the rest the MNC, e.g. '00101' gives
               // '001' and '01'; a string shorter than three characters keeps the earlier values.
               if (simOperator != null && simOperator.length() >= 3) {
                   mMccMnc[0] = simOperator.substring(0, 3);
                   mMccMnc[1] = simOperator.substring(3);
               }
               // With a ready SIM the result is returned here even when the operator string was
               // unusable.
               return mMccMnc;
           }
           // A SIM that is not ready gets -16384 for both codes, whatever the configuration held.
           mMccMnc[0] = "-16384";
           mMccMnc[1] = "-16384";
           return mMccMnc;
       } catch (Exception e) {
           ErrorLogger.log(e,
                   android.support.v4.media.LogMessage.of("Get SIM MCC MNC exception: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   e);
           return mMccMnc;
       }
   }

   /**
    * Resolves the MCC and MNC of the network the device is registered on, as opposed to the SIM's
    * own codes. Any failure returns -32768 for both.
    */
   public static String[] resolveOperatorCodes(
           TelephonyManager mTelephonyManager, boolean canReadCell, NetworkType type, boolean isMultiSim, SimInfo mSubscriptionInfo) {
       String[] mMccMnc = new String[]{
               "-32768", "-32768"
       };

       try {
           String mCompleteNetworkNumeric; // mccMnc
           // On multi-SIM below API 28, the operator is read per slot by reflection on API 22 to
           // 27, while below API 22 PhoneProperties supplies both codes and the method returns
           // early.
           if (isMultiSim && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                   return PhoneProperties.getOperatorCodes(mSubscriptionInfo,
                   PhoneProperties.isMultiSimByState());
               }
               mCompleteNetworkNumeric = SimInfo.callSubscriptionMethod(mTelephonyManager,
                       "getNetworkOperatorForPhone", mSubscriptionInfo.slotIndex);
           } else {
               mCompleteNetworkNumeric = mTelephonyManager.getNetworkOperator();
           }

           // For CDMA-family types on a CDMA phone, the MCC is -16384 and the MNC takes the CDMA
           // system id from the legacy cell location. This happens only with permission; otherwise
           // the MNC stays -32768.
           if (isCdmaFamily(type) && mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
               if (canReadCell) {
                   try {
                       CdmaCellLocation cdmaCellLocation =
                               (CdmaCellLocation) mTelephonyManager.getCellLocation();
                       mMccMnc[0] = "-16384";
                       if (cdmaCellLocation != null) {
                           mMccMnc[1] = String.valueOf(cdmaCellLocation.getSystemId()); // mnc
                       }
                   } catch (Exception e) {
                       AppLogger.log(LogLevel.WARNING.priority, "TUConnectionInformation",
                       "Get network CDMA MCCMNC exception: " + e.getMessage(), e);
                   }
               }
           } else {
               // A network operator string shorter than four characters, or the literal 'null',
               // cannot hold both codes, so both stay -32768.
               if (mCompleteNetworkNumeric == null || mCompleteNetworkNumeric.length() < 4
                       || mCompleteNetworkNumeric.equals("null")) {
                   return mMccMnc;
               }
               mMccMnc[0] = mCompleteNetworkNumeric.substring(0, 3);
               mMccMnc[1] = mCompleteNetworkNumeric.substring(3);

               // An MCC that FeatureFlags.sanitizeInt maps below zero becomes -32768; a
               // non-numeric code throws, and the catch resets both codes.
               mMccMnc[0] = FeatureFlags.sanitizeInt(Integer.parseInt(mMccMnc[0])) >= 0 ? mMccMnc[0]
                       : "-32768";
           }
           // The MNC check runs on both branches, so the CDMA system id is checked the same way.
           mMccMnc[1] = FeatureFlags.sanitizeInt(Integer.parseInt(mMccMnc[1])) >= 0 ? mMccMnc[1]
                   : "-32768";
       } catch (Exception e) {
           ErrorLogger.log(e,
                   android.support.v4.media.LogMessage.of("Get network MCCMNC exception: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   e);
           // A fresh array replaces any partly written codes.
           mMccMnc = new String[]{
                   "-32768", "-32768"
           };
       }
       return mMccMnc;
   }

   /**
    * True only when the active network is a connected mobile network; any failure gives false.
    */
   @SuppressLint("MissingPermission")
   public static boolean isOnMobileNetwork(Context context) {
       try {
           ConnectivityManager connectivityManager =
                   (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           if (connectivityManager == null) return false;

           NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

           return networkInfo != null
           && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
           && networkInfo.isConnected();
       } catch (Exception mException) {
           ErrorLogger.log(mException,
                   android.support.v4.media.LogMessage.of("Error verify if on Mobile: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   mException);
           return false;
       }
   }

   /**
    * Classifies the current connection. An active data network decides first; otherwise a phone
    * with a readable SIM may still report call-only or no service, and everything else is NONE.
    */
   public static CarrierType getConnectionType(Context context) {
       if (context == null) return CarrierType.UNKNOWN;

       TelephonyManager mTelephonyManager;

       try {
           mTelephonyManager =
                   TelephonyMonitor.getInstance().getTelephonyManager();
       } catch (SecurityCheckFailure e) {
           return CarrierType.UNKNOWN;
       }

       // Cell-only states are considered only when a phone radio exists and the stored SIM MCC or
       // MNC is non-negative.
       boolean canReadCell = (mTelephonyManager != null)
               && (mTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
               && (Integer.parseInt(PrefsStore.getSessionConfig(context).simMcc) >= 0
               || Integer.parseInt(PrefsStore.getSessionConfig(context).simMnc) >= 0);

       ConnectivityManager connectivityManager =
               (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       if (connectivityManager == null) return CarrierType.UNKNOWN;

       NetworkInfo networkInfo;
       try {
           networkInfo = connectivityManager.getActiveNetworkInfo();
       } catch (Exception ignored) {
           return CarrierType.UNKNOWN;
       }

       // A connected active network decides by its legacy type; the roaming flag splits mobile and
       // Wi-Fi into roaming variants, and WiMAX counts as Wi-Fi.
       if (networkInfo != null && networkInfo.isConnected()) {
           boolean isRoaming = networkInfo.isRoaming();
           switch (networkInfo.getType()) {
               case ConnectivityManager.TYPE_MOBILE:
               case ConnectivityManager.TYPE_MOBILE_MMS:
               case ConnectivityManager.TYPE_MOBILE_SUPL:
               case ConnectivityManager.TYPE_MOBILE_DUN:
               case ConnectivityManager.TYPE_MOBILE_HIPRI:
                   return (!isRoaming) ? CarrierType.MOBILE : CarrierType.MOBILE_ROAMING;
               case ConnectivityManager.TYPE_WIFI:
               case ConnectivityManager.TYPE_WIMAX:
                   return (!isRoaming) ? CarrierType.WIFI : CarrierType.WIFI_ROAMING;
               case ConnectivityManager.TYPE_ETHERNET:
                   return CarrierType.ETHERNET;
               // Other connected types, such as Bluetooth or VPN, give NONE.
               default:
                   return CarrierType.NONE;
           }
       }

       // With no usable data network, voice service is checked only when airplane mode is not on,
       // which getAirplaneModeState reports as 2.
       if (canReadCell && (getAirplaneModeState(context) != 2)) {
           boolean isMultiSim = PrefsStore.isMultiSim(context);
           boolean canReadPhoneState = FeatureFlags.hasPermission(context, true);
           boolean isRoaming = mTelephonyManager.isNetworkRoaming();
           int networkType = getNetworkType(context, mTelephonyManager);
           int voiceNetworkType = createCellCache(context).voiceState;
           // The network MCC joins the voice state and the network type as evidence of service:
           // any one of in-service voice, a non-zero network type or a non-negative MCC gives
           // call-only service.
           String mcc = resolveOperatorCodes(
           mTelephonyManager, canReadPhoneState, NetworkType.fromCode(networkType), isMultiSim,
           PrefsStore.getSessionConfig(context))[0];
           // voice state 0: in service, 1: out of service
           if (voiceNetworkType == 0 || networkType != 0 || Integer.parseInt(mcc) >= 0) {
               return isRoaming ? CarrierType.CALL_SERVICE_ONLY_ROAMING : CarrierType.CALL_SERVICE_ONLY;
           }
           // A ready SIM that is out of voice service is reported as NO_SERVICE; every other case
           // falls through to NONE.
           if (PrefsStore.getSessionConfig(context).simState == TelephonyManager.SIM_STATE_READY
                   && voiceNetworkType == 1) {
               return CarrierType.NO_SERVICE;
           }
       }
       return CarrierType.NONE;
   }

   // 0: unknown, 1: VPN not connected, 2: VPN connected
   public static int getVpnState(Context context) {
       // Below API 21 the VPN state is not read.
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
           return 0;
       }

       boolean connected;
       try {
           ConnectivityManager connectivityManager =
                   (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

           if (connectivityManager == null) {
               return 0;
           }

           // The VPN entry is queried directly by legacy type; a missing entry means unknown, not
           // disconnected.
           NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
           if (networkInfo == null) {
               return 0;
           }

           connected = networkInfo.isConnected();
       } catch (Exception e) {
           AppLogger.log(LogLevel.WARNING.priority,
           "TUConnectionInformation", "Exception in getNetworkInfo.", e);
           return 0;
       }
       return connected ? 2 : 1;
   }

   /**
    * Wraps the telephony monitor's current snapshot together with the context. Callers read
    * registrationInfo, voiceState and hasRegistration from the result.
    */
   @SuppressLint("MissingPermission")
   public static ServiceStateCache createCellCache(Context context) {
       TelephonyMonitor monitor = TelephonyMonitor.getInstance();
       Cache cache = monitor.getSnapshot();
       return new ServiceStateCache(cache, context);
   }

   // 0: unknown, 1: airplane mode off, 2: airplane mode on
   public static int getAirplaneModeState(Context context) {
       int airplaneModeState = 0;

       try {
           // A setting value of 0 maps to 1 and any other value to 2; a failed read keeps 0.
           airplaneModeState =
                   Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)
                   == 0 ? 1 : 2;
       } catch (Exception ignored) {
       }
       return airplaneModeState;
   }

   public static int getCallState(Context context) {
       // The API level checked comes from the configuration's context, while the permission check
       // uses the passed context.
       int currentApiVersion = FeatureFlags.getSdkVersion(ConfigHolder.context);
       int callState = 0;

       // reading the call state requires the phone state permission from API 31
       if (currentApiVersion > Build.VERSION_CODES.R && !FeatureFlags.hasPhoneStatePermission(context)) {
           return 0;
       }

       try {
           TelephonyMonitor monitor = TelephonyMonitor.getInstance();
           int mState = monitor.getCallState2();
           // Platform call states are remapped: idle to 3, ringing to 1 and off-hook to 2. Any
           // other state and any failure leave 0.
           switch (mState) {
               case TelephonyManager.CALL_STATE_IDLE:
                   callState = 3;
                   break;
               case TelephonyManager.CALL_STATE_RINGING:
                   callState = 1;
                   break;
               case TelephonyManager.CALL_STATE_OFFHOOK:
                   callState = 2;
                   break;
               default:
                   break;
           }
       } catch (Exception e) {
           AppLogger.log(
                   LogLevel.ERROR.priority,
                   "TUConnectionInformation",
                   "Error in getCallState method.",
                   e);
       }

       return callState;
   }

   /**
    * Combines whether mobile data is enabled with whether data roaming is enabled into one
    * DataRoamingState code, with -1 standing for a flag that could not be read.
    */
   @SuppressLint("MissingPermission")
   public static int getDataRoamingState(Context context) {
       try {
           // A SIM that is not ready is reported as data off and roaming off without querying
           // anything.
           if (PrefsStore.getSharedState(context).currentSim.simState != TelephonyManager.SIM_STATE_READY)
               return DataRoamingState.DATA_OFF_ROAMING_OFF.getCode();

           // 1: enabled, 0: disabled, -1: unsupported
           int dataEnabled;
           int dataRoamingEnabled;
           // On API 29 and later both flags come from the telephony manager; a
           // SecurityCheckFailure from the monitor marks both as -1.
           if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
               try {
                   TelephonyManager tm = TelephonyMonitor.getInstance().getTelephonyManager();
                   dataEnabled = tm.isDataEnabled() ? 1 : 0;
                   dataRoamingEnabled = tm.isDataRoamingEnabled() ? 1 : 0;
               } catch (SecurityCheckFailure securityCheckFailure) {
                   dataEnabled = -1;
                   dataRoamingEnabled = -1;
               }
           } else {
               // Below API 29 the roaming flag comes from the stored SIM state, and mobile data
               // from reflection on ConnectivityManager's getMobileDataEnabled; a reflection
               // failure marks data -1.
               ConnectivityManager cm =
                       (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
               dataRoamingEnabled = PrefsStore.getSharedState(context).currentSim.dataRoamingFlag;
               try {
                   final Method dataMtd = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
                   dataMtd.setAccessible(true);
                   dataEnabled = ((Boolean) dataMtd.invoke(cm)).booleanValue() ? 1 : 0;
               } catch (Exception ignored) {
                   dataEnabled = -1;
               }
           }

           // Eight combinations map to DataRoamingState codes. Both flags at -1, any other stored
           // roaming value, or an exception end at 0.
           if (dataEnabled == 1 && dataRoamingEnabled == -1)
               return DataRoamingState.DATA_ON_ROAMING_UNSUPPORTED.getCode();
           if (dataEnabled == 0 && dataRoamingEnabled == -1)
               return DataRoamingState.DATA_OFF_ROAMING_UNSUPPORTED.getCode();
           if (dataEnabled == 1 && dataRoamingEnabled == 0)
               return DataRoamingState.DATA_ON_ROAMING_OFF.getCode();
           if (dataEnabled == 0 && dataRoamingEnabled == 0)
               return DataRoamingState.DATA_OFF_ROAMING_OFF.getCode();
           if (dataEnabled == 1 && dataRoamingEnabled == 1)
               return DataRoamingState.DATA_ON_ROAMING_ON.getCode();
           if (dataEnabled == 0 && dataRoamingEnabled == 1)
               return DataRoamingState.DATA_OFF_ROAMING_ON.getCode();
           if (dataEnabled == -1 && dataRoamingEnabled == 0)
               return DataRoamingState.DATA_UNSUPPORTED_ROAMING_OFF.getCode();
           if (dataEnabled == -1 && dataRoamingEnabled == 1)
               return DataRoamingState.DATA_UNSUPPORTED_ROAMING_ON.getCode();

       } catch (Exception e) {
           AppLogger.log(
                   LogLevel.ERROR.priority,
                   "TUConnectionInformation",
                   "Ex thrown while accessing TM.",
                   e);
       }

       return 0;
   }

   // 0: unknown, 1: not tethering, 2: tethering
   public static int getTetheringState(Context context) {
       try {
           // Registering a null receiver returns the last sticky tether broadcast without keeping
           // a receiver registered.
           IntentFilter tetherShareUpdateFilter =
                   new IntentFilter("android.net.conn.TETHER_STATE_CHANGED");
           Intent registerReceiver = context.registerReceiver(null, tetherShareUpdateFilter);

           // A non-empty tethered or active interface list gives 2; a sticky intent with neither
           // gives 1 and ends the method.
           if (registerReceiver != null) {
               List<String> tetheredDevices = registerReceiver.getExtras().getStringArrayList("tetherArray");
               List<String> activeTetherDevices = registerReceiver.getExtras().getStringArrayList("activeArray");
               if (tetheredDevices != null && tetheredDevices.size() > 0) {
                   return 2;
               } else if (activeTetherDevices != null && activeTetherDevices.size() > 0) {
                   return 2;
               } else {
                   return 1;
               }
           }

       } catch (Exception e) {
           AppLogger.log(
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   "Failing to reg receiver.",
                   e);
       }

       // Without a sticky intent, API 21 and later scan the networks for the DUN capability
       // instead.
       try {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
               if (cm == null) return 0;

               final Network[] networks = cm.getAllNetworks();
               if (networks == null) return 0;

               for (final Network net : networks) {
                   NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(net);

                   // A network with no capabilities ends the scan with 0 rather than being
                   // skipped.
                   if (networkCapabilities == null) return 0;

                   if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_DUN)) {
                       return 2;
                   }
               }
               return 1;
           }
       } catch (Exception ex) {
           AppLogger.log(
                   LogLevel.ERROR.priority,
                   "TUConnectionInformation",
                   "Ex accessing ConnectivityManager.",
                   ex);
       }
       return 0;
   }

   // from API 29 the rssi is parsed from the string form of the signal strength
   public static int getWcdmaRssi(CellSignalStrengthWcdma signalStrengthWcdma) {
       // Failures while reading or parsing are logged and give -32768.
       try {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               // The value follows 'ss=' in the string, e.g. 'ss=-85 ber=99' gives -85, read up to
               // the next space by parseSignalParam.
               return parseSignalParam(signalStrengthWcdma.toString(), "ss=", 3);
           }
           return signalStrengthWcdma.getDbm();
       } catch (Exception e) {
           ErrorLogger.log(e,
                   android.support.v4.media.LogMessage.of("Get rssi param failed: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   e);
           return -32768;
       }
   }

   /**
    * Needs API 31 and phone-state permission. Every other path, including a SecurityCheckFailure
    * or another exception, returns '[]'.
    */
   @SuppressLint("MissingPermission")
   public static String getEquivalentHomePlmns(Context context) {
       if (context == null) {
           AppLogger.log(
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   "Null Context passed to getEquivalentHomePlmns",
                   null);
           return "[]";
       }

       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R
       && FeatureFlags.hasPhoneStatePermission(context)) {
           try {
               return FeatureFlags.listToString(
                       TelephonyMonitor.getInstance().getTelephonyManager().getEquivalentHomePlmns());
           } catch (SecurityCheckFailure e) {
               return "[]";
           } catch (Exception e) {
               AppLogger.reportException("TUConnectionInformation", e, "getEquivalentHomePlmns");
               return "[]";
           }
       }

       return "[]";
   }

   /**
    * Prefers the per-cell bit error rate on API 29 and later when one is given, and otherwise uses
    * the aggregate SignalStrength getter. Anything outside 0..7 and 99 becomes -32768, as does
    * having neither source.
    */
   public static int getGsmBitErrorRate(SignalStrength iSignalStrength, CellSignalStrengthGsm gsm) {
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && gsm != null) {
           int bitErrorRate = gsm.getBitErrorRate();
           return (isValidBitErrorRate(bitErrorRate)) ? bitErrorRate : -32768;
       }
       if (iSignalStrength == null) return -32768;
       int bitErrorRate = iSignalStrength.getGsmBitErrorRate();
       return (isValidBitErrorRate(bitErrorRate)) ? bitErrorRate : -32768;
   }

   /**
    * From API 30 the preference is not read. Below it, the global 'preferred_network_mode' setting
    * is mapped through NetworkPreferenceState, and a missing setting throws
    * SettingNotFoundException, which gives ERROR.
    */
   public static int getPreferredNetworkType(Context context) {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
           return NetworkPreferenceState.NOT_PERFORMED.getCode();
       } else {
           try {
               return NetworkPreferenceState.fromCode(Settings.Global.getInt(context.getContentResolver(),
                       "preferred_network_mode")).getCode();
           } catch (Exception e) {
               ErrorLogger.log(e,
                       android.support.v4.media.LogMessage.of("Exception getting preferred network type "),
                       LogLevel.WARNING.priority,
                       "TUConnectionInformation",
                       e);

               return NetworkPreferenceState.ERROR.getCode();
           }
       }
   }

   /**
    * Accepts 0..7 and 99, so 8 or -1 is invalid.
    */
   public static boolean isValidBitErrorRate(int bitErrorRate) {
       return ((bitErrorRate >= 0 && bitErrorRate <= 7) || bitErrorRate == 99);
   }

   /**
    * Calls a no-argument int getter by name through reflection. This reaches values that a given
    * API level does not expose directly; a missing method, a failure or an unavailable reading
    * gives -32768.
    */
   public static int invokeSignalMethod(
           SignalStrength iSs, Object iCellSignalStrength, String iMethodName) {
       try {
           Method[] lAllMts;
           // With no per-cell object, the getter is looked up among SignalStrength's public
           // methods. With one, only LTE, and TD-SCDMA from API 29, are supported; other types
           // return -32768.
           if (iCellSignalStrength == null && iSs != null) lAllMts = SignalStrength.class.getMethods();
           else {
               if (iCellSignalStrength == null) return -32768;

               if (iCellSignalStrength instanceof CellSignalStrengthLte) {
                   lAllMts = CellSignalStrengthLte.class.getMethods();
               } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
               && iCellSignalStrength instanceof CellSignalStrengthTdscdma) {
                   lAllMts = CellSignalStrengthTdscdma.class.getMethods();
               } else {
                   return -32768;
               }
           }

           // The first public method with the requested name is invoked and its result cast to
           // Integer. A method returning another type throws, which is logged and gives -32768.
           for (Method lMt : lAllMts) {
               if (lMt.getName().equals(iMethodName)) {
                   int value;
                   if (iCellSignalStrength == null && iSs != null) {
                       value = (Integer) lMt.invoke(iSs);
                   } else if (iCellSignalStrength != null) {
                       value = (Integer) lMt.invoke(iCellSignalStrength);
                   } else {
                       value = -32768;
                   }
                   // unavailable values are reported as Integer.MAX_VALUE or 0x0FFFFFFF
                   return (value == Integer.MAX_VALUE || value == 268435455)
                           ? -32768
                           : value;
               }
           }
       } catch (Exception lExcep) {
           ErrorLogger.log(lExcep,
                   android.support.v4.media.LogMessage.of("Get Cell Signal failed: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   lExcep);
       }
       return -32768;
   }

   /**
    * Permission to read Wi-Fi details depends on the API level. API 29 and later use one
    * FeatureFlags check, API 26 to 28 another, and lower levels require the app not to be in an
    * active state plus either no permission requirement or the Wi-Fi state permission.
    */
   public static boolean hasWifiInfoPermission(Context iContext) {
       boolean hasPermission;
       try {
           if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                hasPermission = FeatureFlags.hasPermission(iContext, true);
           } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
               hasPermission = FeatureFlags.hasPermission(iContext, false);
           } else {
               hasPermission =
                       !AppState.isStateActive(AppState.currentState)
                       && (!AppState.requiresPermissionCheck(iContext)
                       || FeatureFlags.hasWifiStatePermission(iContext));
           }
       } catch (Exception mE) {
           ErrorLogger.log(mE,
                   android.support.v4.media.LogMessage.of("Exception during check permission for WiFi Info "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   mE);
           hasPermission = false;
       }
       return hasPermission;
   }

   /**
    * With a subscription id, the per-subscription getNetworkType is called by reflection and its
    * string parsed, where a null result gives 0. Otherwise PhoneProperties reads the type for the
    * stored slot.
    */
   public static int getNetworkTypeForRat(
           TelephonyManager telephonyManager, SimInfo mSubscriptionInfo) {
       int networkType;
       if (mSubscriptionInfo.useSubscriptionId) {
           String value =
                   SimInfo.callSubscriptionMethod(telephonyManager, "getNetworkType",
                   mSubscriptionInfo.subscriptionId);
           if (value == null) return 0;
           networkType = Integer.parseInt(value);
       } else {
           networkType =
                   PhoneProperties.getNetworkType(mSubscriptionInfo.slotIndex,
                   PhoneProperties.isMultiSimByState());
       }

       return networkType;
   }

   /**
    * Returns -16384 below API 29, where the RSCP is not read, and -32768 when parsing fails.
    */
   public static int getWcdmaRscp(CellSignalStrengthWcdma signalStrengthWcdma) {
       try {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               // Parsed after 'rscp=', e.g. 'rscp=-95 ecno=-6' gives -95.
               return parseSignalParam(signalStrengthWcdma.toString(), "rscp=", 5);
           }
           return -16384;
       } catch (Exception e) {
           ErrorLogger.log(e,
                   android.support.v4.media.LogMessage.of("Get rscp param failed: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   e);
           return -32768;
       }
   }

   /**
    * Returns -16384 below the caller's minimum API level and -32768 for a null manager or
    * UNKNOWN_CARRIER_ID. A SIM that is not ready keeps -16384; with a ready SIM, iIsSubLevel
    * chooses the SIM-specific id over the carrier id.
    */
   @SuppressLint("NewApi")
   public static int getCarrierId(
           TelephonyManager iTelephonyManager, boolean iIsSubLevel, int iMinIdsApi) {
       if (Build.VERSION.SDK_INT >= iMinIdsApi) {
           if (iTelephonyManager == null) return -32768;
           int carrierId = -16384;
           if (iTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
               carrierId =
                       (iIsSubLevel)
                               ? iTelephonyManager.getSimSpecificCarrierId()
                               : iTelephonyManager.getSimCarrierId();
           }

           return (carrierId != TelephonyManager.UNKNOWN_CARRIER_ID) ? carrierId : -32768;
       }

       return -16384;
   }

   /**
    * Lists the DNS servers of the current connection as a string through
    * FeatureFlags.listToString, or '[]' when there are none or reading fails.
    */
   public static String getDnsServers(Context context, CarrierType currentConnectionType) {
       try {
           List<InetAddress> mDnsArray = null;
           // Below API 21 the servers come from the net.dns1 to net.dns4 system properties, and
           // reading stops at the first missing or empty one.
           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
               List<InetAddress> dnsList = new ArrayList<>();

               for (int i = 1; i <= 4; i++) {
                   String value;
                   try {
                       value = PhoneProperties.getSystemProperty("net.dns" + i);
                   } catch (final Exception ex) {
                       AppLogger.log(
                               LogLevel.INFO.priority,
                               "TUPhoneProperty",
                               "Exception in get properties #6",
                               ex);
                       value = null;
                   }

                   if (value == null || value.length() == 0) {
                       break;
                   }

                   // A failure to turn a property into an address aborts the whole result to '[]'
                   // through the outer catch.
                   dnsList.add(InetAddress.getByName(value));
               }
               mDnsArray = dnsList;
           } else {
               ConnectivityManager cm =
                       (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
               if (cm == null) return "[]";

               final Network[] networks = cm.getAllNetworks();
               if (networks == null) return "[]";

               // On API 21 and later, the first network that matches the connection type and has
               // link properties supplies the list; networks after it are ignored.
               for (final Network net : networks) {
                   NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(net);
                   if (networkCapabilities != null && isMatchingNetwork(networkCapabilities, currentConnectionType)) {
                       LinkProperties linkProperties = cm.getLinkProperties(net);
                       if (linkProperties != null) {
                           mDnsArray = linkProperties.getDnsServers();
                           break;
                       }
                   }
               }
           }

           if (mDnsArray != null && !mDnsArray.isEmpty()) {
               List<String> ipAddress = new ArrayList<>();
               for (InetAddress ip : mDnsArray) {
                   ipAddress.add(FeatureFlags.addressToString(ip));
               }
               return FeatureFlags.listToString(ipAddress);
           }
           return "[]";
       } catch (Exception e) {
           ErrorLogger.log(e,
                   android.support.v4.media.LogMessage.of("Error accessing CM."),
                   LogLevel.ERROR.priority,
                   "TUConnectionInformation",
                   e);
           return "[]";
       }
   }

   /**
    * Reconciles the reported network type with the cell's radio type. An NR_5G code becomes
    * FIVEG_LTE on a 4G cell, stays NR_5G on a 5G cell and becomes FIVEG_UNKNOWN otherwise.
    */
   public static int adjustTechnology(RadioType radioType, int networkType) {
       int technology = networkType;
       if (technology == NetworkType.NR_5G.getRadioCode()) {
           technology =
                   (radioType == RadioType._4G)
                           ? NetworkType.FIVEG_LTE.getRadioCode()
                           : ((radioType == RadioType._5G)
                           ? networkType
                           : NetworkType.FIVEG_UNKNOWN.getRadioCode());
       } else if (technology != NetworkType.UNKNOWN.getRadioCode()
       && radioType != RadioType.UNKNOWN
       && radioType != RadioType.fromNetworkType(NetworkType.fromRadioCode(technology))) {
           // A known type whose radio disagrees with a known cell radio becomes UNKNOWN, e.g. an
           // LTE code while the cell's radio type is _3G.
           technology = NetworkType.UNKNOWN.getRadioCode();
       }

       return technology;
   }

   /**
    * A null manager gives -32768. A ready SIM gives its name, an absent SIM -16384, and any other
    * SIM state -32768.
    */
   public static String getSimOperatorName(TelephonyManager mTelephonyManager) {
       if (mTelephonyManager == null) return "-32768";

       if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
           String carrierName = null;
           // From API 28 the carrier-id name is preferred; the operator name is used when that is
           // missing, and an empty result gives -32768.
           if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1
                   && mTelephonyManager.getSimCarrierIdName() != null) {
               carrierName = mTelephonyManager.getSimCarrierIdName().toString();
           }
           if (carrierName == null) carrierName = mTelephonyManager.getSimOperatorName(); // operator
           return (carrierName == null || carrierName.equals(""))
                   ? "-32768"
                   : carrierName;
       }

       return (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) ?
       "-16384" : "-32768";
   }

   /**
    * Finds the first occurrence of the key, skips addLength characters (callers pass the key's
    * length) and parses up to the next space. If no space follows, substring throws, and the
    * callers in this class catch that and return -32768.
    */
   public static int parseSignalParam(
           String signalString, String paramName, int addLength) {
       // A missing key or a value of Integer.MAX_VALUE both give -32768.
       if (signalString.contains(paramName)) {
           int indexParam = signalString.indexOf(paramName) + addLength;
           int param = Integer.parseInt(signalString.substring(indexParam, signalString.indexOf(" ", indexParam)));
           if (param != Integer.MAX_VALUE) return param;
       }

       return -32768;
   }

   /**
    * Returns null for a null manager or any exception, such as a missing permission; the rest of
    * the class treats null as having no cell list.
    */
   @SuppressLint("MissingPermission")
   public static List<android.telephony.CellInfo> getAllCellInfoSafe(Context context, TelephonyManager tm) {
       if (tm == null) return null;
       try {
           // When both the device and the app's target are API 29 or later,
           // FutureCellInfo.requestCellInfos is used instead of the deprecated getAllCellInfo.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                   && FeatureFlags.getSdkVersion(context) >= Build.VERSION_CODES.Q)
               return FutureCellInfo.requestCellInfos(tm);
           return tm.getAllCellInfo();
       } catch (Exception ex) {
           ErrorLogger.log(ex,
                   android.support.v4.media.LogMessage.of("Ex thrown in get cell infos #1: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   ex);
           return null;
       }
   }

   /**
    * Gives -16384 without permission, -32768 for a null list or a failing size call, and otherwise
    * the list size.
    */
   public static int getCellInfoCount(List<?> cellInfo, final boolean canReadCell) {
       if (!canReadCell) return -16384;
       int count = -32768;
       if (cellInfo != null) {
           try {
               count = cellInfo.size();
           } catch (Exception e) {
               AppLogger.log(
                       LogLevel.ERROR.priority,
                       "TUConnectionInformation",
                       "Ex retrieving cell info",
                       e);
           }
       }
       return count;
   }

   /**
    * Without phone-state permission on API 29 and later (device and target), TelephonyManager is
    * not asked, and PhoneProperties supplies the type for the stored slot instead.
    */
   @SuppressLint("MissingPermission")
   public static int getNetworkType(Context context, TelephonyManager tm) {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
       FeatureFlags.getSdkVersion(context) >= Build.VERSION_CODES.Q &&
       !FeatureFlags.hasPhoneStatePermission(context)) {
           return PhoneProperties.getNetworkType(PrefsStore.getSessionConfig(context).slotIndex,
           PhoneProperties.isMultiSimByState());
       } else {
           return tm.getNetworkType();
       }
   }

   /**
    * Builds the serving-cell metrics in stages, and each stage may return. Registration info is
    * used first on API 30 and later, then the cell list (single-SIM or multi-SIM), then the legacy
    * cell location for a missing cell id or for 2G and pre-21 devices.
    */
   @SuppressLint("MissingPermission")
   public static CellMetrics createCellInfo(
           List<android.telephony.CellInfo> cells, TelephonyManager telephonyManager, ServiceStateCache state,
           final boolean telephonyPermitted, final String mcc, final String mnc,
           final NetworkType networkType, final int slotIndex, final int simCount) {

       CellMetrics mCellInfo = new CellMetrics(mcc, mnc, networkType);

       // Without permission, or with an unread MCC or MNC, the bare metrics from the constructor
       // are returned.
       if (!telephonyPermitted || (mcc.equals("-32768"))
       || (mnc.equals("-32768"))) return mCellInfo;

       RadioType radioType = RadioType.fromNetworkType(networkType);

       // from API 30 the serving cell identity is taken from the registration info
       if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && state != null) {
           NetworkRegistrationInfo registrationInfo = state.registrationInfo;
           if (registrationInfo != null && registrationInfo.getCellIdentity() != null) {
               CellIdentity cellIdentity = state.registrationInfo.getCellIdentity();
               // Each identity type is used only when it agrees with radioType or radioType is
               // UNKNOWN; an LTE identity is accepted on 5G as well.
               if (cellIdentity instanceof CellIdentityLte && (radioType == RadioType._4G
                       || radioType == RadioType._5G
                       || radioType == RadioType.UNKNOWN)) {
                   setLteIdentity(mCellInfo, (CellIdentityLte) cellIdentity);
               } else if (cellIdentity instanceof CellIdentityWcdma && (radioType ==
               RadioType._3G || radioType == RadioType.UNKNOWN)) {
                   setWcdmaIdentity(mCellInfo, (CellIdentityWcdma) cellIdentity);
               } else if (cellIdentity instanceof CellIdentityGsm && (radioType ==
               RadioType._2G || radioType == RadioType.UNKNOWN)) {
                   setGsmIdentity(mCellInfo, (CellIdentityGsm) cellIdentity);
               } else if (cellIdentity instanceof CellIdentityCdma && (radioType ==
               RadioType.CDMA || radioType == RadioType.UNKNOWN)) {
                   setCdmaIdentity(mCellInfo, (CellIdentityCdma) cellIdentity);
               } else if (cellIdentity instanceof CellIdentityTdscdma && (radioType ==
               RadioType.TD_SCDMA || radioType == RadioType.UNKNOWN)) {
                   setTdscdmaIdentity(mCellInfo, (CellIdentityTdscdma) cellIdentity);
               } else if (cellIdentity instanceof CellIdentityNr && (radioType ==
               RadioType._5G || radioType == RadioType.UNKNOWN)) {
                   setNrIdentity(mCellInfo, (CellIdentityNr) cellIdentity, state);
               }

               // we already have information from the cell registration
               if (mCellInfo.signalLevel >= 0 && mCellInfo.timestamp >= 0L
                       && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                   // Runs only when the registration gave a non-negative area code and cell id.
                   // The list is searched for the same cell (timestamp against its id, signalLevel
                   // against its area code) to re-apply its identity and copy its connection
                   // status; the first match returns.
                   if (cells != null && cells.size() > 0) {
                       try {
                           for (android.telephony.CellInfo info : cells) {
                               if (info instanceof CellInfoLte && mCellInfo.radioType == RadioType._4G) {
                                   long lte_ci = ((CellInfoLte) info).getCellIdentity().getCi();
                                   int lte_tac = ((CellInfoLte) info).getCellIdentity().getTac();
                                   if (mCellInfo.timestamp == lte_ci && mCellInfo.signalLevel == lte_tac) {
                                       setLteIdentity(mCellInfo, ((CellInfoLte) info).getCellIdentity());
                                       setConnectionStatus(mCellInfo, info);
                                       return mCellInfo;
                                   }
                               } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                               && (info instanceof CellInfoNr && mCellInfo.radioType == RadioType._5G)) {
                                   CellIdentityNr identity =
                                           (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
                                   long nr_ci = identity.getNci();
                                   int nr_tac = identity.getTac();
                                   if (mCellInfo.timestamp == nr_ci && mCellInfo.signalLevel == nr_tac) {
                                       setNrIdentity(mCellInfo, identity, state);
                                       setConnectionStatus(mCellInfo, info);
                                       return mCellInfo;
                                   }
                               } else if (info instanceof CellInfoCdma && mCellInfo.radioType == RadioType.CDMA) {
                                   long cdma_id = ((CellInfoCdma) info).getCellIdentity().getBasestationId();
                                   int cdma_network = ((CellInfoCdma) info).getCellIdentity().getNetworkId();
                                   if (mCellInfo.timestamp == cdma_id
                                   && mCellInfo.signalLevel == cdma_network) {
                                       setCdmaIdentity(mCellInfo, ((CellInfoCdma) info).getCellIdentity());
                                       setConnectionStatus(mCellInfo, info);
                                       return mCellInfo;
                                   }
                               } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                               && (info instanceof CellInfoTdscdma
                               && mCellInfo.radioType == RadioType.TD_SCDMA)) {
                                   long tdscdma_id = ((CellInfoTdscdma) info).getCellIdentity().getCid();
                                   int tdscdma_lac = ((CellInfoTdscdma) info).getCellIdentity().getLac();
                                   if (mCellInfo.timestamp == tdscdma_id
                                   && mCellInfo.signalLevel == tdscdma_lac) {
                                       setTdscdmaIdentity(mCellInfo, ((CellInfoTdscdma) info).getCellIdentity());
                                       setConnectionStatus(mCellInfo, info);
                                       return mCellInfo;
                                   }
                               } else if (info instanceof CellInfoGsm && mCellInfo.radioType == RadioType._2G) {
                                   long gsm_ci = ((CellInfoGsm) info).getCellIdentity().getCid();
                                   int gsm_lac = ((CellInfoGsm) info).getCellIdentity().getLac();
                                   if (mCellInfo.timestamp == gsm_ci && mCellInfo.signalLevel == gsm_lac) {
                                       setGsmIdentity(mCellInfo, ((CellInfoGsm) info).getCellIdentity());
                                       setConnectionStatus(mCellInfo, info);
                                       return mCellInfo;
                                   }
                               } else if (info instanceof CellInfoWcdma && mCellInfo.radioType == RadioType._3G) {
                                   long wcdma_ci = ((CellInfoWcdma) info).getCellIdentity().getCid();
                                   int wcdma_lac = ((CellInfoWcdma) info).getCellIdentity().getLac();
                                   if (mCellInfo.timestamp == wcdma_ci && mCellInfo.signalLevel == wcdma_lac) {
                                       setWcdmaIdentity(mCellInfo, ((CellInfoWcdma) info).getCellIdentity());
                                       setConnectionStatus(mCellInfo, info);
                                       return mCellInfo;
                                   }
                               }
                           }
                           // With no match in the list, the registration-derived metrics are
                           // returned without a connection status.
                           return mCellInfo;
                       } catch (Exception e) {
                           AppLogger.log(
                                   LogLevel.WARNING.priority,
                                   "TUConnectionInformation",
                                   "Exception in setCellConnectionStatus.",
                                   e);
                           // An exception while matching marks cellState as ERROR, and the method
                           // returns with the registration identity below.
                           mCellInfo.cellState = com.tutelatechnologies.sdk.framework.ActivityState.ERROR.getCode();
                       }
                   }
                   // An empty list also ends here, so the registration result stands.
                   return mCellInfo;
               }
           }
       }

       if (cells != null && cells.size() > 0) {
           // Single-SIM: the first registered cell of a compatible technology wins, except that on
           // 5G an LTE match keeps the loop running so a later NR cell can replace it.
           if (simCount < 2) {
               for (android.telephony.CellInfo info : cells) {
                   // On API 28 and later, status is written for every entry visited before its
                   // type is checked. cellState therefore ends as the status of the last entry
                   // visited, which is the chosen cell whenever the loop breaks on it.
                   setConnectionStatus(mCellInfo, info);
                   if (info instanceof CellInfoLte && info.isRegistered()) {
                       // LTE cells are skipped on a non-LTE radio type and, from API 28, when they
                       // are secondary serving cells.
                       if ((radioType != RadioType._4G
                               && radioType != RadioType._5G
                               && radioType != RadioType.UNKNOWN)
                               || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                               && info.getCellConnectionStatus() == android.telephony.CellInfo.CONNECTION_SECONDARY_SERVING)) {
                           continue;
                       }
                       setLteIdentity(mCellInfo, ((CellInfoLte) info).getCellIdentity());
                       // on 5G keep looking, a later cell may replace it
                       if (radioType != RadioType._5G) break;
                   } else if (info instanceof CellInfoWcdma && info.isRegistered()) {
                       if (radioType == RadioType._3G || radioType == RadioType.UNKNOWN) {
                           setWcdmaIdentity(mCellInfo, ((CellInfoWcdma) info).getCellIdentity());
                           break;
                       }
                   } else if (info instanceof CellInfoGsm && info.isRegistered()) {
                       if (radioType == RadioType._2G || radioType == RadioType.UNKNOWN) {
                           setGsmIdentity(mCellInfo, ((CellInfoGsm) info).getCellIdentity());
                           break;
                       }
                   } else if (info instanceof CellInfoCdma && info.isRegistered()) {
                       if (radioType == RadioType.CDMA || radioType == RadioType.UNKNOWN) {
                           setCdmaIdentity(mCellInfo, ((CellInfoCdma) info).getCellIdentity());
                           break;
                       }
                   } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (info instanceof CellInfoTdscdma && info.isRegistered())) {
                       if (radioType == RadioType.TD_SCDMA || radioType == RadioType.UNKNOWN) {
                           setTdscdmaIdentity(mCellInfo, ((CellInfoTdscdma) info).getCellIdentity());
                           break;
                       }
                   } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                   && (info instanceof CellInfoNr && info.isRegistered())
                   && (radioType == RadioType._5G || radioType == RadioType.UNKNOWN)
                   && info.getCellConnectionStatus() != android.telephony.CellInfo.CONNECTION_SECONDARY_SERVING) {
                       CellInfoNr cellInfoNr = (CellInfoNr) info;
                       // An NR cell is skipped when isIncorrect5gSa sees 4G metrics set by an
                       // earlier LTE entry together with an NCI of Integer.MAX_VALUE, and the loop
                       // moves on.
                       if (isIncorrect5gSa(mCellInfo, (CellIdentityNr) cellInfoNr.getCellIdentity())) continue;

                       setNrIdentity(mCellInfo, (CellIdentityNr) cellInfoNr.getCellIdentity(), state);
                       break;
                   }
               }
           } else {
               // Multi-SIM: every registered cell matching radioType becomes its own candidate
               // built from the base metrics' network, provider and accessMode. UNKNOWN is not
               // accepted here, so an unknown radio type yields no candidates.
               List<CellMetrics> candidateCells = new ArrayList<>();

               for (android.telephony.CellInfo info : cells) {
                   if (info instanceof CellInfoLte) {
                       if (info.isRegistered()) {
                           if (radioType == RadioType._4G || radioType == RadioType._5G) {
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                   if (info.getCellConnectionStatus() ==
                                   android.telephony.CellInfo.CONNECTION_SECONDARY_SERVING) {
                                       continue;
                                   }
                               }
                               CellMetrics cmd = new CellMetrics(mCellInfo.network, mCellInfo.provider, mCellInfo.accessMode);
                               setConnectionStatus(cmd, info);
                               setLteIdentity(cmd, ((CellInfoLte) info).getCellIdentity());
                               candidateCells.add(cmd);
                           }
                       }
                   } else if (info instanceof CellInfoWcdma) {
                       if (info.isRegistered()) {
                           if (radioType == RadioType._3G) {
                               CellMetrics cmd = new CellMetrics(mCellInfo.network, mCellInfo.provider, mCellInfo.accessMode);
                               setConnectionStatus(cmd, info);
                               setWcdmaIdentity(cmd, ((CellInfoWcdma) info).getCellIdentity());
                               candidateCells.add(cmd);
                           }
                       }
                   } else if (info instanceof CellInfoGsm) {
                       if (info.isRegistered()) {
                           if (radioType == RadioType._2G) {
                               CellMetrics cmd = new CellMetrics(mCellInfo.network, mCellInfo.provider, mCellInfo.accessMode);
                               setConnectionStatus(cmd, info);
                               setGsmIdentity(cmd, ((CellInfoGsm) info).getCellIdentity());
                               candidateCells.add(cmd);
                           }
                       }
                   } else if (info instanceof CellInfoCdma) {
                       if (info.isRegistered()) {
                           if (radioType == RadioType.CDMA) {
                               CellMetrics cmd = new CellMetrics(mCellInfo.network, mCellInfo.provider, mCellInfo.accessMode);
                               setConnectionStatus(cmd, info);
                               setCdmaIdentity(cmd, ((CellInfoCdma) info).getCellIdentity());
                               candidateCells.add(cmd);
                           }
                       }
                   } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (info instanceof CellInfoTdscdma)) {
                       if (info.isRegistered()) {
                           if (radioType == RadioType.TD_SCDMA) {
                               CellMetrics cmd = new CellMetrics(mCellInfo.network, mCellInfo.provider, mCellInfo.accessMode);
                               setConnectionStatus(cmd, info);
                               setTdscdmaIdentity(cmd, ((CellInfoTdscdma) info).getCellIdentity());
                               candidateCells.add(cmd);
                           }
                       }
                   } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (info instanceof CellInfoNr)) {
                       if (info.isRegistered()) {
                           if (radioType == RadioType._5G) {
                               if (info.getCellConnectionStatus() ==
                               android.telephony.CellInfo.CONNECTION_SECONDARY_SERVING)
                                   continue;
                               CellInfoNr cellInfoNr = (CellInfoNr) info;
                               if (isIncorrect5gSa(mCellInfo, (CellIdentityNr) cellInfoNr.getCellIdentity())) continue;
                               CellMetrics cmd = new CellMetrics(mCellInfo.network, mCellInfo.provider, mCellInfo.accessMode);
                               setConnectionStatus(cmd, info);
                               setNrIdentity(cmd, (CellIdentityNr) cellInfoNr.getCellIdentity(), state);
                               candidateCells.add(cmd);
                           }
                       }
                   }
               }

               // The choice order is: a sole candidate, then slot 0 takes the first, then slot 1
               // of two SIMs takes the second. Otherwise the first candidate whose operator equals
               // network and operatorCode equals provider wins. With no such candidate, the
               // metrics stay as constructed.
               if (candidateCells.size() != 0) {
                   if (candidateCells.size() == 1) {
                       mCellInfo = candidateCells.get(0);
                   } else if (slotIndex == 0) {
                       mCellInfo = candidateCells.get(0);
                   } else if (simCount == 2 && slotIndex == 1) {
                       mCellInfo = candidateCells.get(1);
                   } else {
                       // pick the cell whose network matches the SIM operator
                       for (CellMetrics cell : candidateCells) {
                           if ((cell.operator.equals(cell.network)) &&
                           (cell.operatorCode.equals(cell.provider))) {
                               mCellInfo = cell;
                               break;
                           }
                       }
                   }
               }
           }

           // A result whose signalLevel and timestamp are both still -32768 returns here and skips
           // the legacy-location fallbacks.
           if (mCellInfo.signalLevel == -32768 && mCellInfo.timestamp == -32768) {
               return mCellInfo;
           }
       }

       // serving cell without cell id: use the deprecated API to get it
       if ((mCellInfo.signalLevel >= 0) && (mCellInfo.timestamp == 0L)) {
           // The legacy GSM location supplies the cell id only when its LAC equals the stored area
           // code. A different LAC or any failure sets -32768, a non-GSM location leaves 0, and
           // the method returns in every case.
           try {
               CellLocation cellLocation = telephonyManager.getCellLocation();
               if (cellLocation instanceof GsmCellLocation) {
                   if (((GsmCellLocation) cellLocation).getLac() == mCellInfo.signalLevel) {
                       mCellInfo.setTimestamp(((GsmCellLocation) cellLocation).getCid());
                   } else {
                       mCellInfo.setTimestamp(-32768);
                   }
               }
           } catch (Exception e) {
               ErrorLogger.log(e,
                       android.support.v4.media.LogMessage.of("TelephonyManager.getCellLocation failure: "),
                       LogLevel.WARNING.priority,
                       "TUConnectionInformation",
                       e);
               mCellInfo.setTimestamp(-32768);
           }
           return mCellInfo;
       }

       // Multi-SIM results return here without the legacy-location fallback.
       if (simCount > 1) {
           return mCellInfo;
       }

       // some cases (2G or devices before API 21)
       if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
       || (RadioType.fromNetworkType(networkType) == RadioType._2G))
       && ((cells == null)
               || (mCellInfo.signalLevel == -32768)
               || (mCellInfo.timestamp == -32768))) {
           try {
               // A negative provider resets both operator fields to -32768 before the location is
               // read.
               if (Integer.parseInt(mCellInfo.provider) < 0) {
                   mCellInfo.setOperator("-32768");
                   mCellInfo.setOperatorCode("-32768");
               }

               // A GSM location overwrites area code and cell id. On 4G, cellId is cleared to
               // -32768 and on 3G, lac receives the PSC; radioType becomes UNKNOWN.
               CellLocation cellLocation = telephonyManager.getCellLocation();
               if (cellLocation instanceof GsmCellLocation) {
                   GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                   mCellInfo.setSignalLevel(gsmCellLocation.getLac());
                   mCellInfo.setTimestamp(gsmCellLocation.getCid());
                   if (radioType == RadioType._4G) {
                       mCellInfo.setCellId(-32768);
                   } else if (radioType == RadioType._3G) {
                       mCellInfo.setLac(gsmCellLocation.getPsc());
                   }

                   mCellInfo.radioType = RadioType.UNKNOWN;
               } else if (cellLocation instanceof CdmaCellLocation) {
                   CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                   mCellInfo.setSignalLevel(cdmaCellLocation.getNetworkId());
                   mCellInfo.setTimestamp(cdmaCellLocation.getBaseStationId());
                   mCellInfo.radioType = RadioType.CDMA;
               }

           } catch (Exception e) {
               ErrorLogger.log(e,
                       android.support.v4.media.LogMessage.of("TelephonyManager.getCellLocation failure: "),
                       LogLevel.INFO.priority,
                       "TUConnectionInformation",
                       e);
           }

           // An MCC of -16384 together with a non-negative MNC is what resolveOperatorCodes
           // produces on its CDMA path, so the radio type is set to CDMA.
           if ((Integer.parseInt(mcc) == -16384)
           && (Integer.parseInt(mnc) >= 0)) {
               if (mCellInfo.radioType != RadioType.CDMA) {
                   mCellInfo.radioType = RadioType.CDMA;
               }
           }
       }

       return mCellInfo;
   }

   /**
    * Reports whether the connection is metered, judged by the NOT_METERED and
    * TEMPORARILY_NOT_METERED capabilities. The result is NOT_PERFORMED below API 21 and UNKNOWN
    * when no capabilities can be found or reading fails.
    */
   public static int getMeteredState(
           Context context, CarrierType currentConnectionType) {
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
           return MeteredState.NOT_PERFORMED.getCode();
       }
       ConnectivityManager cm;
       NetworkCapabilities neCap = null;

       try {
           cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           if (cm == null) return MeteredState.UNKNOWN.getCode();

           // getActiveNetwork needs API 23, so API 21 and 22 scan every network for the first one
           // matching the connection type.
           if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
               final Network[] networks = cm.getAllNetworks();
               if (networks == null) return MeteredState.UNKNOWN.getCode();

               for (final Network net : networks) {
                   neCap = cm.getNetworkCapabilities(net);
                   if (neCap == null) continue;
                   if (isMatchingNetwork(neCap, currentConnectionType)) break;

                   neCap = null;
               }
           } else {
               neCap = cm.getNetworkCapabilities(cm.getActiveNetwork());
           }

           if (neCap == null) return MeteredState.UNKNOWN.getCode();

           // Either not-metered capability counts as not metered; any other set of capabilities
           // counts as METERED.
           if (neCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ||
           neCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED)) {
               return MeteredState.NOT_METERED.getCode();
           } else {
               return MeteredState.METERED.getCode();
           }
       } catch (Exception e) {
           return MeteredState.UNKNOWN.getCode();
       }
   }

   /**
    * Decides whether a connection-details report is due and, if so, builds one from the test
    * result and queues it for the background runner. A report needs a usable last location fix and
    * an elapsed reporting interval.
    */
   public static ConnDetailsReporter createConnectionDetailsReporter(
           Context context, TestResult iResult, boolean isWifi, boolean permitted,
           long nowTime) {
       boolean canReport = false;
       // Each location limit set to 0 disables its own check: with locationMaxAge at 300 a fix 400
       // s old is rejected, and with requireLocationAvailability set, any availability other than
       // 1 is rejected.
       if (GoogleLocationService.hasLastLocation()) {
           // the last location must be recent, accurate and available
           boolean locationUsable =
                   !((ConfigHolder.getInstance().locationMaxAge != 0
                   && ConfigHolder.getInstance().locationMaxAge < GoogleLocationService.getSecondsSinceLastFix())
                   || (ConfigHolder.getInstance().minLocationAccuracy != 0
                   && ConfigHolder.getInstance().minLocationAccuracy < GoogleLocationService.accuracy)
                   || (ConfigHolder.getInstance().requireLocationAvailability
                   && GoogleLocationService.getAvailability() != 1));
           // A report is due once the last report time plus the interval for the transport and
           // foreground state is below nowTime, e.g. last 1000, interval 600 and nowTime 1700
           // allows one, while nowTime 1500 does not.
           if (locationUsable) {
               canReport = ConnDetailsReporter.getLastReportTime(context, isWifi)
                       + (isWifi
                       ? ((AppState.currentState == AppImportance.FOREGROUND.getCode())
                               ? ConfigHolder.getInstance().wifiFgInterval
                               : ConfigHolder.getInstance().wifiBgInterval)
                       : ((AppState.currentState == AppImportance.FOREGROUND.getCode())
                               ? ConfigHolder.getInstance().mobileFgInterval
                               : ConfigHolder.getInstance().mobileBgInterval))
                       < nowTime;
           }
       }

       ConnDetailsReporter lReporter = null;
       // The Wi-Fi reporter takes its BSSID from the result's ip field and its SSID from localIp.
       if (canReport && ConfigHolder.getInstance().wifiReportingEnabled && isWifi) {
           String bssid = iResult.ip;
           String ssid = iResult.localIp;

           lReporter = new ConnDetailsReporter(context, true, permitted, nowTime);
           lReporter.bssid = bssid;
           lReporter.ssid = ssid;

           // An invalid reporter is returned without being queued; only valid ones are enqueued,
           // under a per-transport tag.
           if (!lReporter.isValid) return lReporter;

           BackgroundRunner.enqueue(lReporter, "_CR_WIFI");
           AppLogger.log(
                   LogLevel.INFO.priority,
                   "TUConnectionInformation",
                   "Adding ConnectionDetailsReporterTagWiFi to queue.",
                   null);
       } else if (canReport && ConfigHolder.getInstance().mobileReportingEnabled && !isWifi) {
           // The mobile reporter takes its cell id from endTime, area code from port, MCC from
           // network, MNC from carrier, technology from connectionType and provider from host.
           long cellId = iResult.endTime;
           int lac = iResult.port;
           String mcc = iResult.network;
           String mnc = iResult.carrier;
           int technology = iResult.connectionType;
           String provider = iResult.host;

           lReporter = new ConnDetailsReporter(context, false, permitted, nowTime);
           lReporter.cid = cellId;
           lReporter.lac = lac;
           lReporter.mcc = mcc;
           lReporter.mnc = mnc;
           lReporter.technology = technology;
           lReporter.provider = provider;

           if (!lReporter.isValid) return lReporter;

           BackgroundRunner.enqueue(lReporter, "_CR_MOBILE");
           AppLogger.log(
                   LogLevel.INFO.priority,
                   "TUConnectionInformation",
                   "Adding ConnectionDetailsReporterTagMobile to queue.",
                   null);
       }

       // Null when no report is due or the reporting flag for the transport is off.
       return lReporter;
   }

   /**
    * On API 30 and later Ec/No is read directly. API 28 and 29 parse the value after 'ecno=' from
    * the string form, lower levels give -16384, and failures give -32768.
    */
   public static int getWcdmaEcNo(CellSignalStrengthWcdma sigStrengthWcdma) {
       try {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               return sigStrengthWcdma.getEcNo();
           }
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               return parseSignalParam(sigStrengthWcdma.toString(), "ecno=", 5);
           }
           return -16384;
       } catch (Exception e) {
           ErrorLogger.log(e,
                   android.support.v4.media.LogMessage.of("Get ecno param failed: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   e);
           return -32768;
       }
   }

   public static ConnectionDetails getNrCellInfo(
           List<android.telephony.CellInfo> cellInfos, ServiceStateCache state) {
       ConnectionDetails connectionDetails = new ConnectionDetails();
       // The NR cell is looked up only on API 29 and later, without a 5G radio override, and with
       // a registration known to the service state; otherwise an empty ConnectionDetails is
       // returned.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
       && ConfigHolder.radioTypeOverride != RadioType._5G
       && (state != null && state.hasRegistration())) {
           // Every field starts unavailable, so a missing NR cell still returns a fully filled
           // result.
           ConnectionDetails cd = new ConnectionDetails();
           cd.timestamp = -32768;
           cd.cellId = -32768;
           cd.lac = -32768;
           cd.rssi = -32768;
           cd.carrierName = "[]";
           cd.operatorCode = "[]";
           cd.connectionType = ActivityState.ERROR;
           cd.serviceType = RadioType.UNKNOWN;
           cd.apn = "-32768";
           cd.ipAddress = "-32768";

           CellInfoNr cellInfoNr = findNrCellInfo(cellInfos);
           if (cellInfoNr == null) return cd;

           CellIdentityNr identityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();
           // Fields are reused by position: NCI in timestamp, TAC in cellId, PCI in lac, NR-ARFCN
           // in rssi, bands in carrierName, additional PLMNs in operatorCode, MCC in apn and MNC
           // in ipAddress.
           cd.timestamp = CellMetrics.clampLong(identityNr.getNci(), RadioType._5G);
           cd.cellId = CellMetrics.clampInt(identityNr.getTac(), RadioType._5G);
           cd.lac = FeatureFlags.sanitizeInt(identityNr.getPci());
           cd.rssi = FeatureFlags.sanitizeInt(identityNr.getNrarfcn());
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               cd.carrierName = FeatureFlags.bandsToString(identityNr.getBands());
               cd.operatorCode = FeatureFlags.listToString(identityNr.getAdditionalPlmns());
           }

           cd.connectionType = ActivityState.fromCode(cellInfoNr.getCellConnectionStatus());
           cd.serviceType = RadioType._5G;
           String mcc = identityNr.getMccString();
           cd.apn = (!CellMetrics.isValidCode(mcc)) ? "-32768" : mcc;
           String mnc = identityNr.getMncString();
           cd.ipAddress =
                   (!CellMetrics.isUsableCode(mnc)) ? "-32768" : mnc;
           return cd;
       }

       return connectionDetails;
   }

   /**
    * Returns -16384 below API 29, and -32768 for a null manager, a SIM that is not ready or a
    * missing name.
    */
   public static String getSimCarrierIdName(
           TelephonyManager mTelephonyManager) {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
           if (mTelephonyManager == null) return "-32768";

           CharSequence carrierNameSequence =
                   (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
                           ? mTelephonyManager.getSimSpecificCarrierIdName()
                           : null;
           return (carrierNameSequence != null) ? carrierNameSequence.toString() : "-32768";
       }

       return "-16384";
   }

   /**
    * Reads the current signal into a fresh SignalSample for Wi-Fi or cellular and then
    * range-checks the result. An unsupported connection type or any exception returns the sample
    * as it stands.
    */
   public static app.qos.SignalSample getSignalStrengthInfo(
           Context context, CarrierType connectionType, NetworkType currentNetworkType,
           TelephonyManager telephonyManager, List<android.telephony.CellInfo> cellInfo, ServiceStateCache state,
           long rssiTime, long cachedCellId, int cachedLac) {

       SignalSample signalSample = new SignalSample();
       // No signal is read for NONE, UNKNOWN or ETHERNET connections.
       if ((connectionType == CarrierType.NONE)
       || (connectionType == CarrierType.UNKNOWN)
       || (connectionType == CarrierType.ETHERNET)) return signalSample;

       try {
           boolean hasWifiRssi = FeatureFlags.isWifiType(connectionType);
           // Wi-Fi path: cellId gets the RSSI, mcc the transmit or single link speed, and lac the
           // receive speed on API 29 and later. All three are set to -32768 first, so a missing
           // WifiInfo leaves them marked.
           if (hasWifiRssi) {
               if (!FeatureFlags.wifiSignalEnabled) return signalSample;
               signalSample.cellId = -32768;
               signalSample.lac = -32768;
               signalSample.mcc = -32768;
               WifiHelper mWifiHelper = WifiHelper.getInstance(context.getApplicationContext());
               if (mWifiHelper != null && mWifiHelper.hasWifiManager() && isOnWifi(context, false)) {
                   WifiInfo wifiInfo = mWifiHelper.getConnectionInfo();
                   if (wifiInfo != null) {
                       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                           signalSample.mcc = wifiInfo.getTxLinkSpeedMbps();
                           signalSample.lac = wifiInfo.getRxLinkSpeedMbps();
                       } else {
                           signalSample.mcc = wifiInfo.getLinkSpeed();
                       }

                       signalSample.cellId = wifiInfo.getRssi();
                   }

                   // negative wifi values are invalid
                   if (signalSample.mcc < 0) {
                       signalSample.mcc = -32768;
                   }
                   // lac is never reset when it holds -16384; below API 29 it keeps the -32768 set
                   // above, since no receive speed is read.
                   if (signalSample.lac != -16384 && signalSample.lac < 0) {
                       signalSample.lac = -32768;
                   }
                   // An RSSI of -127 or lower is invalid, so -127 becomes -32768 while -126 is
                   // kept.
                   if (signalSample.cellId <= -127) {
                       signalSample.cellId = -32768;
                   }
               }
           } else if (cachedCellId != -32768 && cachedLac != -32768) {
               // Cellular values are read only with a telephony manager and when both cached
               // identity parts are known. The two variants take their last three arguments in
               // different orders.
               if (telephonyManager != null) {
                   boolean multiSim = PrefsStore.isMultiSim(context);
                   if (multiSim)
                       populateRssiDualSim(context, signalSample, telephonyManager, cellInfo, currentNetworkType, state, cachedCellId, cachedLac, rssiTime);
                   else
                       populateRssiSingleSim(context, signalSample, telephonyManager, cellInfo, currentNetworkType, state, rssiTime, cachedCellId, cachedLac);
               }

               // ASU must be 0..99, level 0..4 and timing advance 0..1282, and -16384 is always
               // kept; e.g. a level of 5 becomes -32768.
               signalSample.bsic =
                       ((signalSample.bsic == -16384)
                       || (signalSample.bsic >= 0 && signalSample.bsic <= 99))
                               ? signalSample.bsic
                               : -32768;
               signalSample.ci =
                       (signalSample.ci == -16384
                       || (signalSample.ci >= 0 && signalSample.ci <= 4))
                               ? signalSample.ci
                               : -32768;
               signalSample.tac =
                       ((signalSample.tac == -16384)
                       || (signalSample.tac >= 0 && signalSample.tac <= 1282))
                               ? signalSample.tac
                               : -32768;

               // LTE-specific fields are checked only when mnc is not -16384. Then RSRP, RSRQ,
               // RSSNR (-200..300) and CQI each fall to -32768 when out of range.
               if (signalSample.mnc != -16384) {
                   signalSample.mnc =
                           SignalSample.isValidRssi(signalSample.mnc)
                                   ? signalSample.mnc
                                   : -32768;
                   signalSample.pci =
                           SignalSample.isValidSnr(signalSample.pci)
                                   ? signalSample.pci
                                   : -32768;
                   signalSample.earfcn =
                           (signalSample.earfcn >= -200 && signalSample.earfcn <= 300)
                                   ? signalSample.earfcn
                                   : -32768;
                   signalSample.bandwidth =
                           SignalSample.isValidLevel(signalSample.bandwidth)
                                   ? signalSample.bandwidth
                                   : -32768;
               }
           }

           // The dBm or RSSI in cellId must lie within -160..-1 for both paths, so a Wi-Fi RSSI of
           // 0 also ends as -32768.
           signalSample.cellId =
                   ((signalSample.cellId == -16384)
                   || (signalSample.cellId >= (-160) && signalSample.cellId <= (-1)))
                           ? signalSample.cellId
                           : -32768;
       } catch (Exception mE) {
           AppLogger.log(
                   LogLevel.ERROR.priority,
                   "TUConnectionInformation",
                   "Exception while getting RSSI.",
                   mE);
       }

       return signalSample;
   }

   /**
    * Returns -16384 when the device is not on Wi-Fi, Wi-Fi signal reading is off or permission is
    * missing.
    */
   public static String getBssid(Context context, WifiInfo wifiInfo) {
       if (!isOnWifi(context, false)
       || !FeatureFlags.wifiSignalEnabled
       || !hasWifiInfoPermission(context)) {
           return "-16384";
       }

       // A null BSSID or the platform's 02:00:00:00:00:00 placeholder gives -32768.
       String bssid = wifiInfo.getBSSID();
       return (bssid != null && !"02:00:00:00:00:00".equalsIgnoreCase(bssid))
               ? bssid
               : "-32768";
   }

   /**
    * Needs API 31 and either phone-state permission or the fallback flag. isDataConnectionAllowed
    * then decides, a failure gives ERROR, and every other case gives NOT_PERFORMED.
    */
   @SuppressLint("MissingPermission")
   public static int getMobileDataAllowed(Context context,
                                          TelephonyManager mTelephonyManager) {
       if (context == null) {
           AppLogger.log(
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   "Null Context passed to getMobileDataAllowed",
                   null);
           return MobileDataAllowed.NOT_PERFORMED.getCode();
       }
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
           if (FeatureFlags.hasPhoneStatePermission(context) || FeatureFlags.fallbackPermission) {
               try {

                   return (mTelephonyManager.isDataConnectionAllowed())
                           ? MobileDataAllowed.ALLOWED.getCode()
                           : MobileDataAllowed.NOT_ALLOWED.getCode();
               } catch (Exception mE) {
                   AppLogger.reportException("TUConnectionInformation", mE, "getMobileDataAllowed");

                   return MobileDataAllowed.ERROR.getCode();
               }
           } else {
               return MobileDataAllowed.NOT_PERFORMED.getCode();
           }
       }
       return MobileDataAllowed.NOT_PERFORMED.getCode();
   }

   /**
    * Finds the network operator name for a SIM. It uses a subscription id when one is known,
    * otherwise the system operator-name properties indexed by slot.
    */
   public static String getOperatorName(
           Context context, TelephonyManager telephonyManager, SimInfo sit) {
       int subId;
       // The subscription id comes from the SIM info, or on API 24 and later from the stored
       // default data subscription.
       if (sit.useSubscriptionId) {
           subId = sit.subscriptionId;
       } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
           subId = PrefsStore.getSharedState(context).defaultDataSubscriptionId;
       } else {
           // Below API 24 with no subscription id, a device whose data and voice phone ids agree
           // uses the plain network operator name; every other case uses the system-property path
           // through subId -1.
           if (PrefsStore.getSharedState(context).supportsSubscriptionApi) {
               SimManager sharedState = PrefsStore.getSharedState(context);
               if (sharedState.defaultDataPhoneId == sharedState.defaultVoicePhoneId) {
                   return getNetworkOperatorNameSafe(telephonyManager);
               }
           }
           subId = -1;
       }

       // Slot 0 takes the first operator name from the properties and any other slot the second; a
       // negative slot gives -32768.
       if (subId == -1) {
           boolean isMultiSim = PhoneProperties.isMultiSimByState();
           int slotIndex = sit.slotIndex;
           String operatorName;
           if (slotIndex < 0) {
               operatorName = "-32768";
           } else {
               String operator = "-32768";
               String secondOperator = "-32768";
               try {
                   String[] listOperator = null;
                   try {
                       operator = PhoneProperties.getSystemProperty("gsm.operator.alpha");
                       // on multi SIM devices the property may hold both names separated by a comma
                       if (isMultiSim && operator.contains(",")) {
                           listOperator = operator.split(",");
                       }
                   } catch (Exception e) {
                       operator = "-32768";
                       // Rethrowing lets the outer catch log the failure while both names keep
                       // -32768.
                       throw e;
                   }
                   try {
                       if (listOperator == null) {
                           // Without a combined value, the second name comes from
                           // 'gsm.operator.alpha.2' on multi-SIM and from 'gsm.operator.alpha2'
                           // otherwise.
                           secondOperator = PhoneProperties.getSystemProperty(isMultiSim
                                   ? "gsm.operator.alpha.2"
                                   : "gsm.operator.alpha" + String.valueOf(2));
                       } else if (listOperator.length == 2) {
                           operator = listOperator[0];
                           secondOperator = listOperator[1];
                       } else {
                           operator = "-32768";
                           secondOperator = "-32768";
                       }
                   } catch (Exception e) {
                       secondOperator = "-32768";
                       throw e;
                   }

                   // Empty property values are replaced so that no empty name is returned.
                   if (operator.equals("")) operator = "-32768";
                   if (secondOperator.equals("")) secondOperator = "-32768";
               } catch (Exception e) {
                   AppLogger.log(
                           LogLevel.INFO.priority,
                           "TUPhoneProperty",
                           "Exception in get properties #3",
                           e);
               }
               // the first slot uses the first operator name
               operatorName = (slotIndex == 0) ? operator : secondOperator;
           }
           return operatorName.equals("") ? "-32768" : operatorName;
       }

       // With a subscription id, the name comes from the per-subscription getter through
       // reflection; a null or empty result gives -32768.
       String operator = SimInfo.callSubscriptionMethod(
               telephonyManager, "getNetworkOperatorName", subId);
       return (operator != null && !operator.equals(""))
               ? operator
               : "-32768";
   }

   /**
    * Needs API 31 and phone-state permission or the fallback flag. Every failure or missing
    * prerequisite gives '[]'.
    */
   @SuppressLint("MissingPermission")
   public static String getMobileDataDisabledReasons(Context context,
                                                     TelephonyManager mTelephonyManager) {
       if (context == null) {
           AppLogger.log(
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   "Null Context passed to getMobileDataEnabledReasons",
                   null);
           return "[]";
       }
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
           if (FeatureFlags.hasPhoneStatePermission(context) || FeatureFlags.fallbackPermission) {
               try {
                   StringBuilder mStringList = new StringBuilder("[");
                   String separator = "";
                   // Each DataDisabledReason whose reason reports data as not enabled adds its
                   // code, giving a bracketed comma-separated list such as '[1,3]'.
                   for (DataDisabledReason reason : DataDisabledReason.values()) {
                       if (!mTelephonyManager.isDataEnabledForReason(reason.getReason())) {
                           mStringList.append(separator);
                           mStringList.append(reason.getCode());
                           separator = ",";
                       }
                   }
                   mStringList.append("]");

                   return mStringList.toString();
               } catch (Exception mE) {
                   AppLogger.reportException("TUConnectionInformation", mE, "getMobileDataDisabledReasons");

                   return "[]";
               }
           } else {
               return "[]";
           }
       }
       return "[]";
   }

   /**
    * Encodes the scan's information elements as Base64 entries and returns them as a list string.
    * Needs API 30 and the configuration flag, and otherwise returns '[]'.
    */
   public static String getInformationElements(ScanResult scanResult) {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
       && ConfigHolder.getInstance().wifiInfoElementsEnabled) {
           List<WifiScanResult.WifiEntry> entries = new ArrayList<>();
           int testCount = scanResult.getInformationElements().size();
           int maxInformationElements = ConfigHolder.getInstance().maxInfoElements;
           // A positive maxInfoElements caps the element count, and a byte limit below 1 means no
           // limit; e.g. a 4-byte limit keeps the first 4 bytes of a 10-byte element.
           if (maxInformationElements > 0 && maxInformationElements < testCount) {
               testCount = maxInformationElements;
           }
           int maxInformationElementBytes = ConfigHolder.getInstance().maxInfoElementBytes;
           if (maxInformationElementBytes < 1) {
               maxInformationElementBytes = Integer.MAX_VALUE;
           }
           for (int i = 0; i < testCount; i++) {
               ScanResult.InformationElement ie = scanResult.getInformationElements().get(i);
               try {
                   byte[] bytes = new byte[Math.min(maxInformationElementBytes, ie.getBytes().remaining())];
                   ie.getBytes().get(bytes);
                   entries.add(new WifiScanResult.WifiEntry(ie.getId(), ie.getIdExt(),
                           Base64.encodeToString(bytes, Base64.DEFAULT).trim()));
               } catch (Exception exception) {
                   // A failing element is logged and skipped, and the remaining elements are still
                   // encoded.
                   ErrorLogger.log(exception,
                           android.support.v4.media.LogMessage.of("Exception decoding information element bytes "),
                           LogLevel.WARNING.priority,
                           "TUConnectionInformation",
                           exception);
               }
           }
           return FeatureFlags.listToString(entries);
       }
       return "[]";
   }

   // returns the NR cell of the tracked carrier, otherwise the first NR cell
   @SuppressLint("NewApi")
   public static CellInfoNr findNrCellInfo(List<android.telephony.CellInfo> cellInfos) {
       // With a null or empty list the result is null.
       CellInfoNr cellInfoNr = null;
       if (cellInfos != null && !cellInfos.isEmpty()) {
           for (android.telephony.CellInfo mInfo : cellInfos) {
               if (mInfo instanceof CellInfoNr) {
                   CellInfoNr candidate = (CellInfoNr) mInfo;
                   if (cellInfoNr == null) cellInfoNr = candidate;

                   CellIdentityNr identityNr = (CellIdentityNr) candidate.getCellIdentity();
                   // The key compared is MCC and MNC joined by '|', e.g. '001|01'; a null part
                   // concatenates as 'null' and so matches only a key containing that text.
                   if ((identityNr.getMccString() + "|" + identityNr.getMncString()).equals(ConfigHolder.nrCarrierKey))
                       return candidate;
               }
           }
       }

       return cellInfoNr;
   }

   /**
    * An empty operator name becomes -32768, and a null manager gives -32768 without a call.
    */
   public static String getNetworkOperatorNameSafe(
           TelephonyManager mTelephonyManager) {
       if (mTelephonyManager == null) return "-32768";

       String operatorName = mTelephonyManager.getNetworkOperatorName();
       return (operatorName.equals("")) ? "-32768" : operatorName;
   }

   /**
    * tryWfwan additionally accepts a connected Ethernet network; any failure gives false.
    */
   @SuppressLint("MissingPermission")
   public static boolean isOnWifi(Context context, boolean tryWfwan) {
       if (context == null) return false;

       try {
           ConnectivityManager connectivityManager =
                   (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

           if (connectivityManager == null) return false;

           NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
           return networkInfo != null
           && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
           || (tryWfwan && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET))
           && networkInfo.isConnected();

       } catch (Exception mE) {
           ErrorLogger.log(mE,
                   android.support.v4.media.LogMessage.of("Error recognize if on WIFI connection: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   mE);
           return false;
       }
   }

   /**
    * Returns -16384 when the user type is not supported. With support, a null manager or a null
    * GID1 gives -32768, and a SIM that is not ready keeps -16384.
    */
   @SuppressLint("MissingPermission")
   public static String getGroupIdLevel1(TelephonyManager mTelephonyManager,
                                         boolean isSupportedUserType) {
       String groupIdLevel1 = "-16384";
       if (isSupportedUserType) {
           if (mTelephonyManager == null) return "-32768";

           if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
               groupIdLevel1 = mTelephonyManager.getGroupIdLevel1();
           }
           return (groupIdLevel1 != null) ? groupIdLevel1 : "-32768";
       }

       return "-16384";
   }

   /**
    * Turns the platform cell list into CellRecord entries, one per accepted cell of each
    * technology, filtering out unusable identities. Readings are validated, with -32768 for
    * rejected values.
    */
   public static List<app.qos.CellRecord> getCellInfoList(
           Context context, NetworkType networkType, TelephonyManager tm,
           List<android.telephony.CellInfo> cellInfo) {
       // Returns null rather than an empty list when there are no cells at all.
       if (cellInfo == null || cellInfo.isEmpty()) return null;

       List<CellRecord> cellRecords = new ArrayList<CellRecord>();

       boolean isCdma = isCdmaFamily(networkType);

       for (android.telephony.CellInfo mInfo : cellInfo) {
           // A configuration flag can restrict the records to registered cells.
           if (ConfigHolder.getInstance().onlyRegisteredCells && !mInfo.isRegistered()) continue;

           if (mInfo instanceof CellInfoLte) {
               String mcc;
               String mnc;
               // From API 28 the string getters keep MCC and MNC exactly as broadcast, including
               // leading zeros; older levels format the integers.
               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) { // API 28
                   mcc = ((CellInfoLte) mInfo).getCellIdentity().getMccString();
                   mnc = ((CellInfoLte) mInfo).getCellIdentity().getMncString();
               } else {
                   mcc = String.valueOf(((CellInfoLte) mInfo).getCellIdentity().getMcc());
                   mnc = String.valueOf(((CellInfoLte) mInfo).getCellIdentity().getMnc());
               }
               long ci = ((CellInfoLte) mInfo).getCellIdentity().getCi();
               int tac = ((CellInfoLte) mInfo).getCellIdentity().getTac();

               // Excluded cells are skipped before a record is constructed, so they never count
               // toward the cap of ten.
               if (isExcludedCell(isCdma, mcc, mnc, ci, tac, RadioType._4G))
                   continue; // filter before call constructor

               // The last constructor argument is 1 for a registered cell and 0 otherwise.
               CellRecord cInfo = new CellRecord(RadioType._4G, ci, tac, mcc, mnc,
               mInfo.isRegistered() ? 1 : 0);
               // For LTE, the PCI goes to cellId, the bandwidth to mnc, the EARFCN through setLac,
               // the bands to cellIds and the closed subscriber group details through the CSG
               // setters.
               int cellIdentity = ((CellInfoLte) mInfo).getCellIdentity().getPci();
               cInfo.cellId =
                       (cellIdentity != Integer.MAX_VALUE)
                               ? cellIdentity
                               : -32768;
               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                   int bandwidth = ((CellInfoLte) mInfo).getCellIdentity().getBandwidth();
                   cInfo.mnc =
                           (bandwidth != Integer.MAX_VALUE)
                                   ? bandwidth
                                   : -32768;
               }
               setEntryConnectionStatus(cInfo, mInfo);

               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                   cInfo.setLac(((CellInfoLte) mInfo).getCellIdentity().getEarfcn()); // EARFCN API 24
               }

               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { // API 30
                   cInfo.cellIds = FeatureFlags.bandsToString(((CellInfoLte) mInfo).getCellIdentity().getBands());
                   cInfo.setCategories(((CellInfoLte) mInfo).getCellIdentity().getAdditionalPlmns());

                   ClosedSubscriberGroupInfo closedSubscriberGroupInfo =
                           ((CellInfoLte) mInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                   if (closedSubscriberGroupInfo != null) {
                       cInfo.setCellId(closedSubscriberGroupInfo.getCsgIdentity());
                       cInfo.setCsgRestricted(closedSubscriberGroupInfo.getCsgIndicator());
                       cInfo.setOperatorName(closedSubscriberGroupInfo.getHomeNodebName());
                   }
               }

               CellSignalStrengthLte mLte = ((CellInfoLte) mInfo).getCellSignalStrength();
               // On API 29 and later the dBm stored here is replaced by getRssi further below.
               cInfo.setRsrp(mLte.getDbm());
               cInfo.setRsrq(mLte.getAsuLevel());
               cInfo.setSignalBars(mLte.getLevel());
               // Timing Advance. This value is valid only for registered cells.
               cInfo.setArfcn(mLte.getTimingAdvance());

               // On API 26 and later, CQI, RSRP, RSRQ and RSSNR are validated into bandD,
               // bandwidth, pathLossA and pathLossB.
               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) { // API 26
                   int cqi = mLte.getCqi();
                   cqi = (SignalSample.isValidLevel(cqi)) ? cqi : -32768;
                   cInfo.bandD = cqi;

                   int rsrp = mLte.getRsrp();
                   rsrp = (SignalSample.isValidRssi(rsrp)) ? rsrp : -32768;
                   cInfo.bandwidth = rsrp;

                   int rsrq = mLte.getRsrq();
                   rsrq = (SignalSample.isValidSnr(rsrq)) ? rsrq : -32768;
                   cInfo.pathLossA = rsrq;

                   int rssnr = mLte.getRssnr();
                   // the RSSNR reported on Exynos hardware is not used
                   if (!Build.HARDWARE.toLowerCase().contains("exynos")) {
                       // The accepted RSSNR range is -200..300, the same range
                       // getSignalStrengthInfo applies to the sample's earfcn.
                       rssnr =
                               ((rssnr >= -200 && rssnr <= 300) ? rssnr : -32768);
                       cInfo.pathLossB = rssnr;
                   } else {
                       cInfo.pathLossB = -32768;
                   }
               }
               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // API 29
                   cInfo.setRsrp(mLte.getRssi());
               }

               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) { // API 31
                   cInfo.plmnA = FeatureFlags.toCqiTableIndex(mLte.getCqiTableIndex());
               }

               cellRecords.add(cInfo);
           } else if (mInfo instanceof CellInfoWcdma) {
               String mcc;
               String mnc;
               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) { // API 28
                   mcc = ((CellInfoWcdma) mInfo).getCellIdentity().getMccString();
                   mnc = ((CellInfoWcdma) mInfo).getCellIdentity().getMncString();
               } else {
                   mcc = String.valueOf(((CellInfoWcdma) mInfo).getCellIdentity().getMcc());
                   mnc = String.valueOf(((CellInfoWcdma) mInfo).getCellIdentity().getMnc());
               }
               long ci = ((CellInfoWcdma) mInfo).getCellIdentity().getCid();
               int lac = ((CellInfoWcdma) mInfo).getCellIdentity().getLac();
               if (isExcludedCell(isCdma, mcc, mnc, ci, lac, RadioType._3G))
                   continue; // filter before call constructor
               CellRecord cInfo = new CellRecord(RadioType._3G, ci, lac, mcc, mnc,
               mInfo.isRegistered() ? 1 : 0);
               // The PSC must be 0..511 and is stored in mcc; e.g. 512 becomes -32768.
               int cellIdentity = ((CellInfoWcdma) mInfo).getCellIdentity().getPsc();
               cellIdentity =
                       (cellIdentity >= 0 && cellIdentity <= 511)
                               ? cellIdentity
                               : -32768;
               cInfo.mcc = cellIdentity;

               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                   cInfo.setLac(((CellInfoWcdma) mInfo).getCellIdentity().getUarfcn()); // API 24
               }
               setEntryConnectionStatus(cInfo, mInfo);

               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { // API 30
                   cInfo.setCategories(((CellInfoWcdma) mInfo).getCellIdentity().getAdditionalPlmns());

                   ClosedSubscriberGroupInfo closedSubscriberGroupInfo =
                           ((CellInfoWcdma) mInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                   if (closedSubscriberGroupInfo != null) {
                       cInfo.setCellId(closedSubscriberGroupInfo.getCsgIdentity());
                       cInfo.setCsgRestricted(closedSubscriberGroupInfo.getCsgIndicator());
                       cInfo.setOperatorName(closedSubscriberGroupInfo.getHomeNodebName());
                   }
               }

               CellSignalStrengthWcdma mCsss = ((CellInfoWcdma) mInfo).getCellSignalStrength();
               cInfo.setRsrp(getWcdmaRssi(mCsss));
               int ecno = getWcdmaEcNo(mCsss);
               // Ec/No must be -24..1, so -25 becomes -32768.
               ecno = (ecno >= -24 && ecno <= 1) ? ecno : -32768;
               cInfo.bandC = ecno;

               cInfo.setSignalStrength(getWcdmaRscp(mCsss));
               cInfo.setRsrq(mCsss.getAsuLevel());
               cInfo.setSignalBars(mCsss.getLevel());

               cellRecords.add(cInfo);
           } else if (mInfo instanceof CellInfoGsm) {
               String mcc;
               String mnc;
               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) { // API 28
                   mcc = ((CellInfoGsm) mInfo).getCellIdentity().getMccString();
                   mnc = ((CellInfoGsm) mInfo).getCellIdentity().getMncString();
               } else {
                   mcc = String.valueOf(((CellInfoGsm) mInfo).getCellIdentity().getMcc());
                   mnc = String.valueOf(((CellInfoGsm) mInfo).getCellIdentity().getMnc());
               }
               long ci = ((CellInfoGsm) mInfo).getCellIdentity().getCid();
               int lac = ((CellInfoGsm) mInfo).getCellIdentity().getLac();
               if (isExcludedCell(isCdma, mcc, mnc, ci, lac, RadioType._2G))
                   continue; // filter before call constructor
               CellRecord cInfo = new CellRecord(RadioType._2G, ci, lac, mcc, mnc,
               mInfo.isRegistered() ? 1 : 0);
               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                   cInfo.setLac(((CellInfoGsm) mInfo).getCellIdentity().getArfcn()); // ARFCN API 24

                   // BSIC must be 0..63 and goes to psc on API 24 and later, together with the
                   // ARFCN through setLac.
                   int bsic = ((CellInfoGsm) mInfo).getCellIdentity().getBsic();
                   cInfo.psc = (bsic >= 0 && bsic <= 63) ? bsic : -32768;
               }
               setEntryConnectionStatus(cInfo, mInfo);

               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { // API 30
                   cInfo.setCategories(((CellInfoGsm) mInfo).getCellIdentity().getAdditionalPlmns());
               }

               CellSignalStrengthGsm mGsm = ((CellInfoGsm) mInfo).getCellSignalStrength();
               cInfo.setRsrp(mGsm.getDbm());
               cInfo.setRsrq(mGsm.getAsuLevel());
               cInfo.setSignalBars(mGsm.getLevel());

               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                   int ber = mGsm.getBitErrorRate();
                   ber = (isValidBitErrorRate(ber)) ? ber : -32768;
                   cInfo.bandB = ber;
               }
               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                   // Timing Advance. This value is valid only for registered cells.
                   cInfo.setArfcn(mGsm.getTimingAdvance()); // API 26
               }

               cellRecords.add(cInfo);
           } else if (mInfo instanceof CellInfoCdma) {
               // CDMA records take -16384 as MCC and the system id as MNC. Unless the current
               // network type is in the CDMA family, isExcludedCell drops them, because that MCC
               // is not positive.
               String operator = "-16384";
               String system = String.valueOf(((CellInfoCdma) mInfo).getCellIdentity().getSystemId());
               long ci = ((CellInfoCdma) mInfo).getCellIdentity().getBasestationId();
               int lac = ((CellInfoCdma) mInfo).getCellIdentity().getNetworkId();
               // A null manager skips CDMA cells, since the EVDO check below needs it.
               if (tm == null) continue;
               // A cell whose base station, network and system ids are all 0 is dropped as well.
               if (isExcludedCell(isCdma, operator, system, ci, lac, RadioType.CDMA)
                       || (ci == 0L && lac == 0 && ((CellInfoCdma) mInfo).getCellIdentity().getSystemId() == 0))
                   continue;

               CellRecord cInfo = new CellRecord(RadioType.CDMA, ci, lac, operator, system,
               mInfo.isRegistered() ? 1 : 0);
               CellSignalStrengthCdma mCdma = ((CellInfoCdma) mInfo).getCellSignalStrength();
               cInfo.setRsrp(mCdma.getDbm());
               cInfo.setRsrq(mCdma.getAsuLevel());
               cInfo.setSignalBars(mCdma.getLevel());

               // check the network type to see whether this network uses EVDO
               NetworkType technology =
                       NetworkType.fromRadioCode(
                               getNetworkType(context, tm));
               boolean isEvdo =
                       technology == NetworkType.EVDO0
                       || technology == NetworkType.EVDOA
                       || technology == NetworkType.EVDOB;
               // SNR is stored only for EVDO and only within 0..8, and Ec/Io is read from the EVDO
               // or CDMA getter to match.
               if (isEvdo) {
                   int snr = mCdma.getEvdoSnr();
                   if (snr >= 0 && snr <= 8) cInfo.earfcnA = snr;
               }

               int ecio = (isEvdo) ? mCdma.getEvdoEcio() : mCdma.getCdmaEcio();
               ecio = (ecio != Integer.MAX_VALUE) ? ecio : -32768;
               cInfo.bandA = ecio;

               setEntryConnectionStatus(cInfo, mInfo);
               cellRecords.add(cInfo);
           } else if ((Build.VERSION.SDK_INT
           > Build.VERSION_CODES.P)
           && (mInfo instanceof CellInfoTdscdma)) {
               String operator = ((CellInfoTdscdma) mInfo).getCellIdentity().getMccString();
               String system = ((CellInfoTdscdma) mInfo).getCellIdentity().getMncString();
               long ci = ((CellInfoTdscdma) mInfo).getCellIdentity().getCid();
               int lac = ((CellInfoTdscdma) mInfo).getCellIdentity().getLac();
               if (isExcludedCell(isCdma, operator, system, ci, lac, RadioType.TD_SCDMA))
                   continue; // filter before call constructor
               CellRecord cInfo =
                       new CellRecord(
                               RadioType.TD_SCDMA,
                               ci,
                               lac,
                               operator, // mcc
                               system, // mnc
                               (mInfo.isRegistered()) ? 1 : 0);
               // CPID must be 0..127 and goes to pci.
               int cellId = ((CellInfoTdscdma) mInfo).getCellIdentity().getCpid();
               cInfo.pci =
                       (cellId >= 0 && cellId <= 127)
                               ? cellId
                               : -32768;
               cInfo.setLac(((CellInfoTdscdma) mInfo).getCellIdentity().getUarfcn());
               setEntryConnectionStatus(cInfo, mInfo);

               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                   cInfo.setCategories(((CellInfoTdscdma) mInfo).getCellIdentity().getAdditionalPlmns());

                   ClosedSubscriberGroupInfo closedSubscriberGroupInfo =
                           ((CellInfoTdscdma) mInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                   if (closedSubscriberGroupInfo != null) {
                       cInfo.setCellId(closedSubscriberGroupInfo.getCsgIdentity());
                       cInfo.setCsgRestricted(closedSubscriberGroupInfo.getCsgIndicator());
                       cInfo.setOperatorName(closedSubscriberGroupInfo.getHomeNodebName());
                   }
               }

               CellSignalStrengthTdscdma cssTdscdma = ((CellInfoTdscdma) mInfo).getCellSignalStrength();
               // The TD-SCDMA RSSI is read by reflection through invokeSignalMethod.
               cInfo.setRsrp(invokeSignalMethod(null, cssTdscdma, "getRssi"));
               cInfo.setRsrq(cssTdscdma.getAsuLevel());
               cInfo.setSignalBars(cssTdscdma.getLevel());

               int rscp =
                       (cssTdscdma.getRscp() == Integer.MAX_VALUE)
                               ? -32768
                               : cssTdscdma.getRscp();
               cInfo.setSignalStrength(rscp);

               cellRecords.add(cInfo);
           } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
           && (mInfo instanceof CellInfoNr)) {
               CellIdentityNr identityNr = (CellIdentityNr) ((CellInfoNr) mInfo).getCellIdentity();
               String operator = identityNr.getMccString();
               String system = identityNr.getMncString();
               long ci = identityNr.getNci();
               int lac = identityNr.getTac();
               if (isExcludedCell(isCdma, operator, system, ci, lac, RadioType._5G))
                   continue; // filter before call constructor
               CellRecord cInfo = new CellRecord(RadioType._5G, ci, lac, operator, system,
               mInfo.isRegistered() ? 1 : 0);
               // For NR, the PCI goes to cellId and the NR-ARFCN through setLac.
               int cellIdentity = ((CellIdentityNr) ((CellInfoNr) mInfo).getCellIdentity()).getPci();
               cInfo.cellId =
                       (cellIdentity != Integer.MAX_VALUE)
                               ? cellIdentity
                               : -32768;
               cInfo.setLac(((CellIdentityNr) ((CellInfoNr) mInfo).getCellIdentity()).getNrarfcn());
               setEntryConnectionStatus(cInfo, mInfo);

               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                   cInfo.cellIds = FeatureFlags.bandsToString(
                           ((CellIdentityNr) ((CellInfoNr) mInfo).getCellIdentity()).getBands());
                   cInfo.setCategories(((CellIdentityNr) ((CellInfoNr) mInfo).getCellIdentity()).getAdditionalPlmns());
               }

               CellSignalStrengthNr mNr =
                       (CellSignalStrengthNr) ((CellInfoNr) mInfo).getCellSignalStrength();
               cInfo.setRsrp(mNr.getDbm());
               cInfo.setRsrq(mNr.getAsuLevel());
               cInfo.setSignalBars(mNr.getLevel());

               int rssi = mNr.getCsiRsrp(); // CSI Reference Signal Received Power.
               cInfo.rsrp = (SignalSample.isValidRssi(rssi)) ? rssi : -32768;
               int rsrq = mNr.getCsiRsrq();
               cInfo.rsrq = SignalSample.isValidSnr(rsrq) ? rsrq : -32768;
               int csiSinr = mNr.getCsiSinr(); // CSI signal-to-noise and interference ratio.
               // CSI SINR is kept only within -23..23, so 24 becomes -32768. The CSI RSRP and RSRQ
               // above pass through the same validators as the sample's RSRP and RSRQ.
               cInfo.rssi =
                       (csiSinr >= -23 && csiSinr <= 23) ? csiSinr : -32768;

               int ssRsrp = mNr.getSsRsrp(); // SS Reference Signal Received Power
               cInfo.signalBars = SignalSample.isValidRssi(ssRsrp) ? ssRsrp : -32768;
               int ssRsrq = mNr.getSsRsrq();
               // SS-RSRQ accepts -43..20 and SS-SINR -23..40, while SS-RSRP must pass
               // SignalSample.isValidRssi.
               cInfo.rsrqSs =
                       (ssRsrq >= -43 && ssRsrq <= 20) ? ssRsrq : -32768;
               int ssSinr = mNr.getSsSinr(); // SS signal-to-noise and interference ratio
               cInfo.ssSinr =
                       (ssSinr >= -23 && ssSinr <= 40) ? ssSinr : -32768;

               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                   cInfo.plmnB =
                           FeatureFlags.toCqiTableIndex(mNr.getCsiCqiTableIndex());
                   // Whitespace is stripped from the report's string form, so '[1, 2]' is stored
                   // as '[1,2]'.
                   cInfo.neighbourList =
                           mNr.getCsiCqiReport().toString().replaceAll("\\s+", "");
               }

               cellRecords.add(cInfo);
           }

           // The cap is checked after each accepted entry, so at most ten records are returned.
           if (cellRecords.size() == 10) break;
       }

       return cellRecords;
   }

   /**
    * Reads the signal for a multi-SIM device. It first confirms the current network type still
    * equals the type seen when the cached cell was recorded, then delegates to
    * populateSignalStrength.
    */
   @SuppressLint("MissingPermission")
   public static void populateRssiDualSim(
           Context context, app.qos.SignalSample signalSample, TelephonyManager telephonyManager,
           List<android.telephony.CellInfo> cellInfo, NetworkType lastSeenNetworkType, ServiceStateCache state,
           long cachedCellIdentity, int cacheLac, long lastRssiLookup) {
       signalSample.cellId = -32768;

       try {
           // get network type and check it is compatible with the last signal strength callback
           NetworkType currentNetworkType;
           // From API 24 the type comes from getNetworkType. Below that it comes from the active
           // mobile subtype or, when that is 0, from the per-subscription lookup.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               currentNetworkType =
                       NetworkType.fromCode(
                               getNetworkType(context, telephonyManager));
           } else {
               ConnectivityManager connectivityManager =
                       (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
               NetworkInfo networkInfo =
                       (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
               int networkType = 0;
               if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                   networkType = networkInfo.getSubtype();
               }

               currentNetworkType = NetworkType.fromCode(
                       (networkType == 0)
                               ? getNetworkTypeForRat(
                                       telephonyManager,
                                       PrefsStore.getSessionConfig(context))
                               : networkType);
           }

           // The signal strength is fetched from the monitor for lastRssiLookup before the type
           // check.
           SignalStrength signalStrength = TelephonyMonitor.getInstance()
                   .getSignalStrength(lastRssiLookup);
           // A type change aborts with cellId at -32768, unless the cached type is FIVEG_LTE or
           // FIVEG_UNKNOWN, which are always let through.
           if ((currentNetworkType != lastSeenNetworkType)
           && (lastSeenNetworkType != NetworkType.FIVEG_LTE
           && lastSeenNetworkType != NetworkType.FIVEG_UNKNOWN)) {
               AppLogger.log(
                       LogLevel.WARNING.priority,
                       "TUConnectionInformation",
                       "Technology mismatch in rssi for dual SIM "
                               + "tech="
                               + currentNetworkType
                               + " lastSeenTech="
                               + lastSeenNetworkType,
                       null);
               return;
           }

           // populateSignalStrength receives the cached type, not the current one.
           populateSignalStrength(
                   signalSample, lastSeenNetworkType, cellInfo, state,
                   cachedCellIdentity, cacheLac, signalStrength);
       } catch (Exception mException) {
           ErrorLogger.log(mException,
                   android.support.v4.media.LogMessage.of("Error to retrieve RSSI: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   mException);
       }
   }

   /**
    * Single-SIM counterpart of populateRssiDualSim, with the same type check and delegation.
    */
   @SuppressLint("MissingPermission")
   public static void populateRssiSingleSim(
           Context context, app.qos.SignalSample signalSample, TelephonyManager telephonyManager,
           List<android.telephony.CellInfo> cellInfo, NetworkType lastSeenNetworkType, ServiceStateCache state,
           long lastRssiLookup, long cachedCellIdentity, int cacheLac) {
       signalSample.cellId = -32768;

       try {
           // get network type and check it is compatible with the last signal strength callback
           NetworkType currentNetworkType =
                   NetworkType.fromCode(getNetworkType(context, telephonyManager));

           // The current type always comes from getNetworkType here, and a mismatch outside the
           // two 5G merged types aborts with cellId at -32768.
           if ((currentNetworkType != lastSeenNetworkType)
           && (lastSeenNetworkType != NetworkType.FIVEG_LTE
           && lastSeenNetworkType != NetworkType.FIVEG_UNKNOWN)) {
               AppLogger.log(
                       LogLevel.WARNING.priority,
                       "TUConnectionInformation",
                       "Technology mismatch in rssi for single SIM "
                               + "tech="
                               + currentNetworkType
                               + " lastSeenTech="
                               + lastSeenNetworkType,
                       null);
               signalSample.cellId = -32768;
               return;
           }

           populateSignalStrength(
                   signalSample, lastSeenNetworkType, cellInfo, state, cachedCellIdentity,
                   cacheLac,
                   TelephonyMonitor.getInstance().getSignalStrength(lastRssiLookup));
       } catch (Exception mException) {
           ErrorLogger.log(mException,
                   android.support.v4.media.LogMessage.of("Error to retrieve Signal Strength: "),
                   LogLevel.WARNING.priority,
                   "TUConnectionInformation",
                   mException);
       }
   }

   /**
    * This field pairing is what populateSignalStrength and createCellInfo match against for CDMA;
    * cellId is set to -16384, since CDMA has no PCI.
    */
   public static void setCdmaIdentity(
           app.qos.CellMetrics cell, CellIdentityCdma cdma) {
       cell.setOperator("-16384");
       cell.setOperatorCode(String.valueOf(cdma.getSystemId()));
       cell.setSignalLevel(cdma.getNetworkId()); // lac
       cell.setTimestamp(cdma.getBasestationId()); // ci
       cell.setCellId(-16384);
       cell.radioType = RadioType.CDMA;
   }

   /**
    * GSM identity: LAC to signalLevel, CID to timestamp, and cellId to -16384.
    */
   public static void setGsmIdentity(
           app.qos.CellMetrics cell, CellIdentityGsm gsm) {
       // From API 28 the string getters keep leading zeros in the MNC; older levels format the
       // integers.
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) { // API 28
           cell.setOperator(gsm.getMccString());
           cell.setOperatorCode(gsm.getMncString());
       } else {
           cell.setOperator(String.valueOf(gsm.getMcc()));
           cell.setOperatorCode(String.valueOf(gsm.getMnc()));
       }

       cell.setSignalLevel(gsm.getLac());
       cell.setTimestamp(gsm.getCid());
       cell.setCellId(-16384);

       // From API 24 the ARFCN goes through setPci and a BSIC within 0..63 into earfcn.
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
           cell.setPci(gsm.getArfcn());
           int bsic = gsm.getBsic();
           cell.earfcn = (bsic >= 0 && bsic <= 63) ? bsic : -32768;
       }

       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { // API 30
           cell.setCellList(gsm.getAdditionalPlmns());
       }

       cell.radioType = RadioType._2G;
   }

   /**
    * LTE identity: TAC to signalLevel, CI to timestamp, PCI to cellId, EARFCN through setPci, and
    * bandwidth through FeatureFlags.sanitizeInt on API 28 and later.
    */
   public static void setLteIdentity(
           app.qos.CellMetrics cell, CellIdentityLte cellIdentityLte) {
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
           cell.setOperator(cellIdentityLte.getMccString());
           cell.setOperatorCode(cellIdentityLte.getMncString());
       } else {
           cell.setOperator(String.valueOf(cellIdentityLte.getMcc()));
           cell.setOperatorCode(String.valueOf(cellIdentityLte.getMnc()));
       }

       cell.setSignalLevel(cellIdentityLte.getTac());
       cell.setTimestamp(cellIdentityLte.getCi());
       cell.setCellId(cellIdentityLte.getPci());

       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) { // API 28
           cell.bandwidth = FeatureFlags.sanitizeInt(cellIdentityLte.getBandwidth());
       }

       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
           cell.setPci(cellIdentityLte.getEarfcn()); // EARFCN API 24
       }

       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { // API 30
           cell.cellTypes = FeatureFlags.bandsToString(cellIdentityLte.getBands());
           cell.setCellList(cellIdentityLte.getAdditionalPlmns());
       }

       cell.radioType = RadioType._4G;
   }

   /**
    * Writes the NR identity and derives the NR bearer status into performanceState. Raw values 0,
    * 1 and 2 map to NONE, FREQUENCY_RANGE_1 and FREQUENCY_RANGE_2 and other numbers to UNKNOWN;
    * ERROR results when nothing can be read or no service state is cached.
    */
   @SuppressLint("NewApi")
   public static void setNrIdentity(
           app.qos.CellMetrics cell, CellIdentityNr cellIdentityNr, ServiceStateCache state) {
       cell.setOperator(cellIdentityNr.getMccString());
       cell.setOperatorCode(cellIdentityNr.getMncString());
       cell.setSignalLevel(cellIdentityNr.getTac());
       cell.setTimestamp(cellIdentityNr.getNci());
       cell.setCellId(cellIdentityNr.getPci());
       cell.setPci(cellIdentityNr.getNrarfcn()); // NR Absolute RF Channel Number

       cell.radioType = RadioType._5G;

       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { // API 30
           cell.cellTypes = FeatureFlags.bandsToString(cellIdentityNr.getBands());
           cell.setCellList(cellIdentityNr.getAdditionalPlmns());
       }

       int status = NrBearerStatus.ERROR.getCode();

       Method[] my5gServiceStateMethods;
       if (state != null && state.serviceState != null
               && (my5gServiceStateMethods = ServiceStateCache.my5gServiceStateMethods) != null) {
           boolean resolved = false;
           // the bearer status is read through reflection first
           try {
               for (Method myServiceStateMethod : my5gServiceStateMethods) {
                   // Method names are matched case-insensitively by substring, and only the first
                   // such method is tried; a null result leaves the string fallback to run.
                   if (myServiceStateMethod.getName().toLowerCase().contains("getnrbearerstatus")) {
                       myServiceStateMethod.setAccessible(true);

                       Integer result = (Integer) myServiceStateMethod.invoke(state.serviceState);
                       if (result != null) {
                           switch (result) {
                               case 0:
                                   status = NrBearerStatus.NONE.getCode();
                                   break;
                               case 1:
                                   status = NrBearerStatus.FREQUENCY_RANGE_1.getCode();
                                   break;
                               case 2:
                                   status = NrBearerStatus.FREQUENCY_RANGE_2.getCode();
                                   break;
                               default:
                                   status = NrBearerStatus.UNKNOWN.getCode();
                           }
                           resolved = true;
                       }
                       break;
                   }
               }

           } catch (Exception e) {
               AppLogger.log(
                       LogLevel.WARNING.priority,
                       "SS",
                       "Ex while retrieving Nr Bearer status",
                       e);
           }

           // otherwise it is parsed from the string form of the service state
           if (!resolved) {
               String strings = state.serviceState.toString();
               try {
                   // The pattern takes one digit with an optional minus sign, so
                   // 'nrBearerStatus=2' gives 2 and 'NrBearerStatus=-1' gives -1, which maps to
                   // UNKNOWN.
                   Pattern pattern = Pattern.compile("NrBearerStatus=(-?[0-9])", Pattern.CASE_INSENSITIVE);
                   Matcher matcher = pattern.matcher(strings);
                   if (matcher.find(0)) {
                       String group = matcher.group(1);
                       if (group != null) {
                           int intStatus = Integer.parseInt(group);
                           switch (intStatus) {
                               case 0:
                                   status = NrBearerStatus.NONE.getCode();
                                   break;
                               case 1:
                                   status = NrBearerStatus.FREQUENCY_RANGE_1.getCode();
                                   break;
                               case 2:
                                   status = NrBearerStatus.FREQUENCY_RANGE_2.getCode();
                                   break;
                               default:
                                   status = NrBearerStatus.UNKNOWN.getCode();
                           }
                           resolved = true;
                       }
                   }
               } catch (Exception e) {
                   AppLogger.log(
                           LogLevel.WARNING.priority,
                           "TUServiceS",
                           "Exception during parsing Nr Bearer status.",
                           e);
               }
           }

           if (!resolved) {
               status = NrBearerStatus.ERROR.getCode();
           }
       }

       cell.performanceState = status;
   }

   /**
    * TD-SCDMA identity: LAC to signalLevel, CID to timestamp, a CPID within 0..127 to psc, and the
    * UARFCN through setPci; cellId is left untouched.
    */
   @SuppressLint("NewApi")
   public static void setTdscdmaIdentity(
           app.qos.CellMetrics cell, CellIdentityTdscdma identityTdscdma) {
       cell.setOperator(identityTdscdma.getMccString());
       cell.setOperatorCode(identityTdscdma.getMncString());
       cell.setSignalLevel(identityTdscdma.getLac());
       cell.setTimestamp(identityTdscdma.getCid());

       // Cell Parameters ID
       int cpid = identityTdscdma.getCpid();
       cell.psc = (cpid >= 0 && cpid <= 127) ? cpid : -32768;
       cell.setPci(identityTdscdma.getUarfcn()); // UARFCN

       cell.radioType = RadioType.TD_SCDMA;

       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
           cell.setCellList(identityTdscdma.getAdditionalPlmns());
       }
   }

   /**
    * WCDMA identity: LAC to signalLevel and CID to timestamp. On API 28 and later the string
    * getters keep leading zeros in the MNC.
    */
   @SuppressLint("NewApi")
   public static void setWcdmaIdentity(
           app.qos.CellMetrics cell, CellIdentityWcdma cellIdentityWcdma) {
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) { // API 28
           cell.setOperator(cellIdentityWcdma.getMccString());
           cell.setOperatorCode(cellIdentityWcdma.getMncString());
       } else {
           cell.setOperator(String.valueOf(cellIdentityWcdma.getMcc()));
           cell.setOperatorCode(String.valueOf(cellIdentityWcdma.getMnc()));
       }
       cell.setSignalLevel(cellIdentityWcdma.getLac());
       cell.setTimestamp(cellIdentityWcdma.getCid()); // 28 bit UMTS Cell Identity
       cell.setLac(cellIdentityWcdma.getPsc()); // 9 bit UMTS Primary Scrambling Code
       // cellId is set to -16384 as in the GSM and CDMA setters; only LTE and NR fill it with a
       // PCI.
       cell.setCellId(-16384);
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
           cell.setPci(cellIdentityWcdma.getUarfcn()); // API 24
       }
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { // API 30
           cell.setCellList(cellIdentityWcdma.getAdditionalPlmns());
       }

       cell.radioType = RadioType._3G;
   }
}
