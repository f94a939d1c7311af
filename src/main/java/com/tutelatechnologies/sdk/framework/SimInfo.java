/*
 * Holds one SIM slot's readings with marker defaults, so a field nobody filled still reads as
 * unknown, and offers a reflective call for TelephonyManager methods that take one int.
 */
package com.tutelatechnologies.sdk.framework;

import android.telephony.TelephonyManager;

/**
 * One SIM slot: its slot, operator codes, state and subscription. "-32768" marks an unknown code
 * and slot -1 no slot. SimManager builds them as {@link SimRecord}s.
 */
public class SimInfo {
    public int slotIndex = -1;
    /**
     * Codes are kept as strings, so leading zeros such as an MNC of 01 survive.
     */
    public String simMcc = "-32768";
    public String simMnc = "-32768";
    public int simState = TelephonyManager.SIM_STATE_UNKNOWN;
    public int subscriptionId = -1;
    /** True when subscriptionId names a subscription, so per-subscription calls are used. */
    public boolean useSubscriptionId;
    /** 1 when data roaming is on, 0 when off, -1 when it cannot be read. */
    public int dataRoamingFlag = -1;
    public String simProvider = "-32768";

    public String getSimProvider() {
        return simProvider;
    }

    /**
     * Calls tm's method name(int), such as the per-slot getters TelephonyManager hides from the
     * SDK, and returns its result as text: null when the method is missing, fails or returns null.
     */
    public static String callSubscriptionMethod(TelephonyManager tm, String name, int arg) {
        try {
            // getMethod finds public methods only; any exception, from a missing method to a
            // failing call, lands in the catch. An Integer result of 310 comes back as "310".
            Object result = tm.getClass().getMethod(name, int.class).invoke(tm, arg);
            return result == null ? null : result.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
