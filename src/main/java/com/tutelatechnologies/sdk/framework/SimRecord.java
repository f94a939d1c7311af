/*
 * Builds SIM records from a subscription, from a TelephonyManager, or from values read elsewhere.
 * The public constructors funnel into the eight-argument one, which prefers the SubscriptionInfo
 * and otherwise queries a manager narrowed to the subscription; fields it cannot fill keep
 * SimInfo's markers or -16384. isValid and isSameSim then judge records by their operator codes,
 * and callIntMethod reads an int through reflection.
 */
package com.tutelatechnologies.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

/** SimManager's SIM record; the shared members are {@link SimInfo}'s. */
public class SimRecord extends SimInfo {
    /** SimManager's score: 4 for the default data SIM, 2 for SMS, 1 for voice. */
    public int score;
    /** The carrier id, -16384 when not read. */
    public int carrierId = -16384;
    /** 1 for an embedded SIM, 0 for a removable one, -16384 when not read. */
    public int embeddedFlag = -16384;
    public String displayName = "-32768";
    /** 1 when the phone-state permission was held while reading, else 0. */
    public int permissionFlag;

    public SimRecord() {
    }

    /** A placeholder that knows only a SIM state and a slot. */
    public SimRecord(int simState, int slotIndex) {
        // Everything else keeps its defaults, so this record is not valid: its MNC stays -32768.
        this.simState = simState;
        this.slotIndex = slotIndex;
    }

    /** A slot read from system properties: its operator name and codes. */
    public SimRecord(String name, String mcc, String mnc, int slotIndex, int simState, int score) {
        this.displayName = name;
        this.simMcc = mcc;
        this.simMnc = mnc;
        this.slotIndex = slotIndex;
        this.simState = simState;
        this.score = score;
    }

    /** The only SIM, read from the default telephony manager; it is the default for every use. */
    public SimRecord(Context context, boolean permissionGranted) {
        this(context, (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), permissionGranted);
    }

    private SimRecord(Context context, TelephonyManager tm, boolean permissionGranted) {
        // Slot 0; subscription -1, so no per-subscription manager is made; score 7 = 4 + 2 + 1,
        // the default for data, SMS and voice at once.
        this(context, tm, null, 0, -1, tm.getSimState(), 7, permissionGranted);
    }

    public SimRecord(Context context, boolean permissionGranted, TelephonyManager tm, SubscriptionInfo sub, int slotIndex,
                int subscriptionId, int simState, int score) {
        // Only reorders the arguments, moving permissionGranted to the end.
        this(context, tm, sub, slotIndex, subscriptionId, simState, score, permissionGranted);
    }

    /**
     * Reads the codes and names from the subscription when there is one, otherwise from tm (bound
     * to subscriptionId when one is given and the SIM is ready).
     */
    public SimRecord(Context context, TelephonyManager tm, SubscriptionInfo sub, int slotIndex, int subscriptionId,
                int simState, int score, boolean permissionGranted) {
        this.slotIndex = slotIndex;
        this.subscriptionId = subscriptionId;
        // Negative ids such as the -1 default mean no subscription, so the manager branch keeps
        // using tm itself.
        this.useSubscriptionId = subscriptionId >= 0;
        this.simState = simState;
        this.score = score;
        this.permissionFlag = permissionGranted ? 1 : 0;
        int sdk = Build.VERSION.SDK_INT;
        if (sub != null) {
            // From API 29 the string getters keep leading zeros; the older int getters lose them,
            // so an MNC of 01 becomes 1.
            simMcc = sdk >= 29 ? sub.getMccString() : String.valueOf(sub.getMcc());
            simMnc = sdk >= 29 ? sub.getMncString() : String.valueOf(sub.getMnc());
            // String.valueOf turns a null name into the text null rather than leaving the marker.
            simProvider = String.valueOf(sub.getCarrierName());
            displayName = String.valueOf(sub.getDisplayName());
            dataRoamingFlag = sub.getDataRoaming();
            if (sdk >= 28) embeddedFlag = sub.isEmbedded() ? 1 : 0;
            if (sdk >= 29) carrierId = sub.getCarrierId();
            // A missing code resets both, so isValid and isSameSim never see half a code.
            if (simMcc == null || simMnc == null) simMcc = simMnc = "-32768";
            // Returning here leaves tm unread, so below API 28 or 29 embeddedFlag and carrierId
            // keep -16384.
            return;
        }
        if (tm == null) return;
        // createForSubscriptionId exists from API 24; below that, or without an id, the given
        // manager answers for its default SIM.
        TelephonyManager sim = subscriptionId >= 0 && sdk >= 24 ? tm.createForSubscriptionId(subscriptionId) : tm;
        // A SIM that is absent, locked or not yet loaded keeps every marker value.
        if (sim.getSimState() != TelephonyManager.SIM_STATE_READY) return;
        String operator = sim.getSimOperator();
        // "310260" gives 310 and 260; anything shorter than an MCC and one MNC digit stays unknown.
        if (operator != null && operator.length() > 3) {
            simMcc = operator.substring(0, 3);
            // Everything after the three MCC digits becomes the MNC.
            simMnc = operator.substring(3);
        }
        String name = sim.getSimOperatorName();
        if (name != null && !name.isEmpty()) simProvider = name;
        if (sdk >= 28) carrierId = sim.getSimCarrierId();
        // The roaming flag stays -1 without the permission or below API 29.
        if (sdk >= 29 && permissionGranted) dataRoamingFlag = sim.isDataRoamingEnabled() ? 1 : 0;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    /** Valid: the network details (a non-negative MNC) are known. */
    public boolean isValid() {
        // The -32768 marker parses as negative, so unread records are invalid; simMnc must hold
        // digits or the marker, since parseInt throws on anything else.
        return Integer.parseInt(simMnc) >= 0;
    }

    /** The same SIM: same slot and operator codes. */
    public boolean isSameSim(SimRecord other) {
        // other must not be null; subscription, names and state are ignored, so two unread records
        // in one slot match.
        return slotIndex == other.slotIndex && simMcc.equals(other.simMcc) && simMnc.equals(other.simMnc);
    }

    /** Calls receiver's method name() of cls for an int; -1 when it is missing or fails. */
    public static int callIntMethod(Class<?> cls, String name, Object receiver) {
        try {
            // A null or non-number result throws inside the try and also gives -1, which cannot be
            // told apart from a method that itself returns -1.
            return ((Number) cls.getMethod(name).invoke(receiver)).intValue();
        } catch (Exception e) {
            return -1;
        }
    }
}
