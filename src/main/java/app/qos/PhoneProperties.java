package app.qos;

import android.os.Build;

import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.SimInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Retrieves properties about the phone using the Build object and the system properties.
 */
public final class PhoneProperties {
    // Cache the value to be easily accessible if already defined.
    public static int multiSimCache = -1;
    /**
     * -1 means not yet checked. The coding here is inverted: 0 caches a multi-SIM result (true)
     * and 1 caches single (false), whereas multiSimCache uses 1 for multi-SIM.
     */
    public static int multiSimStateCache = -1;

    /**
     * This method gets the operator code from a SIM card slot, in a format String[] {MCC, MNC},using its
     * slot properties.
     *
     * @param simSlot SimInfo of of queried slot.
     * @return MCC and MNC, or -32768 values if it can't be recognized.
     */
    public static String[] getOperatorCodes(SimInfo simSlot, boolean isDualSim) {
        // In dual-SIM mode the property holds a comma list indexed by slot, e.g. "310260,23415"
        // for slot 1 gives 234 and 15. Otherwise slot 1 is read from the property with 2 appended.
        String codeMCC = "-32768";
        String codeMNC = "-32768";
        String error = "-32768";
        String[] errorResults = {error, error};
        // A negative slot means no SIM slot, so the -32768 pair is returned without reading
        // properties.
        if (simSlot.slotIndex < 0) {
            return errorResults;
        }
        try {
            String property = "gsm.operator.numeric";
            String operatorNumeric = PhoneProperties.getSystemProperty(property);
            if (isDualSim) {
                // Without a comma, the whole value is used for any slot.
                if (operatorNumeric.contains(",")) {
                    String[] operatorSplit = operatorNumeric.split(",");
                    // Guards the index. A short list yields "", which the length check below
                    // rejects.
                    if (operatorSplit.length >= simSlot.slotIndex + 1) {
                        operatorNumeric = operatorSplit[simSlot.slotIndex];
                    } else {
                        operatorNumeric = "";
                    }
                }
            } else {
                if (simSlot.slotIndex != 0) {
                    // Appends the digit 2, giving gsm.operator.numeric2.
                    property += 2;
                    operatorNumeric = PhoneProperties.getSystemProperty(property);
                }
            }
            if (operatorNumeric == null) {
                return errorResults;
            }
            // this isn't any given length so long as we make it past a minimum length we might
            // have a value
            int minimum = 4;// length would be in the range of [4 - 6]
            // Also rejects the literal text "null".
            if (operatorNumeric.length() < minimum || operatorNumeric.equals("null")) {
                return errorResults;
            }
            // The first three digits are the MCC and the rest the MNC: "310260" gives 310 and 260.
            codeMCC = operatorNumeric.substring(0, 3);
            codeMNC = operatorNumeric.substring(3);
            if (!(codeMCC.equals(simSlot.simMcc) == false || codeMCC.equals(simSlot.simMcc) == true && codeMNC.equals(simSlot.simMnc) == true)) {
                errorResults = new String[]{error, error};
                return errorResults;
            }
        } catch (Exception e) {
            ReportLogger.log(LogLevel.INFO.priority, "TUPhoneProperty", "Exception in get properties #5", e);
            return errorResults;
        }
        return new String[]{codeMCC, codeMNC};
    }

    /**
     * This method retrieves the operator codes from SIM card slots, using the system properties.
     *
     * @return Array with SIM card MCC and MNC codes. The array has the following format: String[]
     *         {Sim1MCC, Sim1MNC, Sim2MCC, Sim2MNC}, or values of -32768 if that information could not
     *         be retrieved.
     */
    public static String[] getSimOperatorCodes(boolean oldAPI, int simState[]) {
        // simState must hold at least two entries, as getSimStates returns. It is read only on the
        // old-API path.
        String codeMCC1 = "-32768";
        String codeMNC1 = "-32768";
        String codeMCC2 = "-32768";
        String codeMNC2 = "-32768";
        try {
            String property = "gsm.sim.operator.numeric";
            String sim1OperatorNumeric = null;
            String sim2OperatorNumeric = null;
            String systemOperator = PhoneProperties.getSystemProperty(property);
            if (oldAPI) {
                // The old API packs both SIMs into one comma list. Only a list of exactly two
                // entries is used.
                if (systemOperator.contains(",")) {
                    String[] splitOperators = systemOperator.split(",");
                    if (splitOperators.length == 2) {
                        sim1OperatorNumeric = splitOperators[0];
                        sim2OperatorNumeric = splitOperators[1];
                    }
                } else {
                    // the single value belongs to the slot whose SIM is not absent
                    if (simState[0] == 1 && simState[1] != 1) {
                        sim2OperatorNumeric = systemOperator;
                    }
                    // State 1 means absent. If both or neither slot is absent, the value goes to
                    // neither slot and both stay -32768.
                    if (simState[0] != 1 && simState[1] == 1) {
                        sim1OperatorNumeric = systemOperator;
                    }
                }
            } else {
                // The newer API keeps SIM 2 in gsm.sim.operator.numeric2.
                property += 2;
                sim1OperatorNumeric = systemOperator;
                sim2OperatorNumeric = PhoneProperties.getSystemProperty(property);
            }
            // Accepts 4 to 6 characters, a 3-digit MCC plus a 1- to 3-digit MNC. A remaining comma
            // means the value was not split.
            if (sim1OperatorNumeric != null
                    && sim1OperatorNumeric.length() > 3
                    && sim1OperatorNumeric.length() < 7
                    && !sim1OperatorNumeric.contains(",")) {
                codeMCC1 = sim1OperatorNumeric.substring(0, 3);
                codeMNC1 = sim1OperatorNumeric.substring(3);
            }
            if (sim2OperatorNumeric != null
                    && sim2OperatorNumeric.length() > 3
                    && sim2OperatorNumeric.length() < 7
                    && !sim2OperatorNumeric.contains(",")) {
                codeMCC2 = sim2OperatorNumeric.substring(0, 3);
                codeMNC2 = sim2OperatorNumeric.substring(3);
            }
        } catch (Exception e) {
            ReportLogger.log(LogLevel.INFO.priority, "TUPhoneProperty", "Exception in get properties #1", e);
        }
        return new String[]{codeMCC1, codeMNC1, codeMCC2, codeMNC2};
    }

    /**
     * This method returns the current SIM cards states.
     *
     * @return Integer array with the state codes for SIM card 1 and SIM card 2. The values
     *         correspond to the values shown below, but if the information could not be obtained
     *         values will be 0.
     *
     *         1 : Absent<br>
     *         2 : Pin Required<br>
     *         3 : Puk Required<br>
     *         4 : Network Locked<br>
     *         5 : Ready/Loaded<br>
     *         6 : Not Ready<br>
     */
    public static int[] getSimStates(boolean oldAPI) {
        // A slot that is not parsed, or whose read fails, keeps 0 (unknown).
        int simState1 = 0;
        int simState2 = 0;
        try {
            // The labeled block lets the old-API path skip the per-slot reads below.
            low_level:
            {
                final String property = "gsm.sim.state";
                final String state = getSystemProperty(property);
                if (oldAPI) {// Android API 21 and below
                    // The old API uses one comma list. Anything other than exactly two entries
                    // leaves both slots at 0.
                    String[] splitState = state.split(",");
                    if (splitState.length == 2) {
                        simState1 = parseSimState(splitState[0]);
                        simState2 = parseSimState(splitState[1]);
                        break low_level;
                    }
                    break low_level;
                }
                simState1 = parseSimState(state);
                // The newer API keeps slot 2 in gsm.sim.state2.
                simState2 = parseSimState(getSystemProperty(property + 2));
            }
        } catch (Exception e) {
            ReportLogger.log(LogLevel.ERROR.priority, "TUPhoneProperty", "Error trying to getSimState.", e);
        }
        return new int[]{simState1, simState2};
    }

    /**
     * This method invokes an Android system property method.
     *
     * @return System property result.
     */
    public static String getSystemProperty(String property) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // SystemProperties is hidden from the public SDK, so it is reached by reflection.
        // get(String) is static, so the receiver argument is ignored. This method never returns
        // null: a null value becomes "", which callers rely on when calling contains or split
        // directly.
        String result = "";
        Class systemProperties = Class.forName("android.os.SystemProperties");
        final Method get = systemProperties.getMethod("get", String.class);
        Object[] objects = new Object[]{property};
        if (get != null) {
            Object value = get.invoke(systemProperties, objects);
            if (value != null) {
                result = value.toString();
            }
        }
        return result;
    }

    /**
     * This method translates the System Property returned value for SimState into an integer.
     *
     * @return Integer representing the SIM card state as follows.<br>
     *         1 : Absent<br>
     *         2 : Pin Required<br>
     *         3 : Puk Required<br>
     *         4 : Network Locked<br>
     *         5 : Ready/Loaded<br>
     *         6 : Not Ready<br>
     *         0 : Unknown<br>
     */
    public static int parseSimState(String state) {
        // Matching is a case-insensitive substring test where the first hit wins, e.g.
        // "pin_required" gives 2 and "" gives 0. A null state throws.
        if (state.toUpperCase().contains("ABSENT")) {
            return 1;
        }
        if (state.toUpperCase().contains("PIN_REQUIRED")) {
            return 2;
        }
        if (state.toUpperCase().contains("PUK_REQUIRED")) {
            return 3;
        }
        if (state.toUpperCase().contains("NETWORK_LOCKED")) {
            return 4;
        }
        if (state.toUpperCase().contains("READY") && !state.toUpperCase().contains("NOT_READY")) {
            return 5;
        }
        if (state.toUpperCase().contains("LOADED")) {
            return 5;
        }
        if (state.toUpperCase().contains("NOT_READY")) {
            return 6;
        }
        return 0;
    }

    /**
     * This method returns an integer representation for the possible network types used by the
     * phone.
     *
     * @param type String for the network type retrieved from the System Properties.
     * @return Integer value with the following mapping.<br>
     *         1 : GPRS<br>
     *         2 : EDGE<br>
     *         3 : UMTS<br>
     *         4 : CDMA<br>
     *         5 : EVDO Rev 0 <br>
     *         6 : EVDO Rev A <br>
     *         7 : 1xRTT<br>
     *         8 : HSDPA<br>
     *         9 : HSUPA<br>
     *         10 : HSPA<br>
     *         11 : iDEN<br>
     *         12 : EVDO Rev B <br>
     *         13 : LTE<br>
     *         14 : eHRPD<br>
     *         15 : HSPA+<br>
     *         16 : GSM<BR>
     *         17 : TD_SCDMA<br>
     *         18 : IWLAN<br>
     *         19 : LTE_CA<br>
     *         20 : NR<br>
     *         0 : Unknown<br>
     */
    public static int parseNetworkType(String type) {
        // Exact match after upper-casing. Codes 16 to 20 are recognized only on API 25 and up, and
        // below that those names give 0. A null type throws.
        int toReturn = 0;
        type = type.toUpperCase();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {// Android API 25
            switch (type) {
                case "GSM":
                    return 16;
                case "TD_SCDMA":
                    return 17;
                case "IWLAN":
                    return 18;
                case "LTE_CA":
                    return 19;
                case "NR":
                // Both NR and NR_SA map to 20.
                case "NR_SA":
                    return 20;
            }
        }
        switch (type) {
            case "GPRS":
                toReturn = 1;
                break;
            case "EDGE":
                toReturn = 2;
                break;
            case "UMTS":
                toReturn = 3;
                break;
            case "CDMA":
            case "CDMA-IS95A":
            case "CDMA-IS95B":
                toReturn = 4;
                break;
            case "1XRTT":
            case "XRTT":
                toReturn = 7;
                break;
            case "HSUPA":
                toReturn = 9;
                break;
            case "HSPA":
                toReturn = 10;
                break;
            case "IDEN":
                toReturn = 11;
                break;
            case "LTE":
                toReturn = 13;
                break;
            case "HSPAP":
                toReturn = 15;
                break;
            case "HSDPA":
                toReturn = 8;
                break;
            case "EVDO_0":
            case "EVDO-REV.0":
                toReturn = 5;
                break;
            case "EVDO_A":
            case "EVDO-REV.A":
                toReturn = 6;
                break;
            case "EVDO_B":
            case "EVDO-REV.B":
                toReturn = 12;
                break;
            case "EHRPD":
                toReturn = 14;
                break;
        }
        return toReturn;
    }

    /**
     * This method returns the current SIM cards States.
     *
     * @return Integer array with the network type codes for SIM card 1 and SIM card 2. The values
     *         are as shown below, but if the information could not be obtained values will be 0.
     *
     *         1 : GPRS<br>
     *         2 : EDGE<br>
     *         3 : UMTS<br>
     *         4 : CDMA<br>
     *         5 : EVDO Rev 0 <br>
     *         6 : EVDO Rev A <br>
     *         7 : 1xRTT<br>
     *         8 : HSDPA<br>
     *         9 : HSUPA<br>
     *         10 : HSPA<br>
     *         11 : iDEN<br>
     *         12 : EVDO Rev B <br>
     *         13 : LTE<br>
     *         14 : eHRPD<br>
     *         15 : HSPA+<br>
     *         16 : GSM<BR>
     *         17 : TD_SCDMA<br>
     *         18 : IWLAN<br>
     *         19 : LTE_CA<br>
     *         20 : NR<br>
     *         0 : Unknown<br>
     */
    public static int getNetworkType(int slotIndex, boolean isDualSim) {
        // A value may carry a ':' suffix, and only the part before it is parsed, e.g. "LTE:1"
        // gives 13.
        int toReturn = 0;
        try {
            String networkType = "";
            final String property = "gsm.network.type";
            // A negative slot means no SIM, so 0 is returned without reading properties.
            if (slotIndex < 0) {
                return toReturn;
            }
            networkType = getSystemProperty(property);
            if (isDualSim) {
                // Dual SIM needs exactly two comma entries, and a value without a comma gives 0. A
                // slot above 1 indexes past the array, and the catch returns 0.
                if (networkType.contains(",")) {
                    String[] splitTypes = networkType.split(",");
                    if (splitTypes.length == 2) {
                        if (splitTypes[slotIndex].contains(":")) {
                            toReturn = parseNetworkType(splitTypes[slotIndex].split(":")[0]);
                        } else {
                            toReturn = parseNetworkType(splitTypes[slotIndex]);
                        }
                    }
                }
            } else {
                if (slotIndex != 0) {
                    // Slot 2 on single-property devices is read from gsm.network.type2.
                    networkType = getSystemProperty(property + 2);
                }
                if (networkType.contains(":")) {
                    toReturn = parseNetworkType(networkType.split(":")[0]);
                } else {
                    toReturn = parseNetworkType(networkType);
                }
            }
        } catch (Exception e) {
            ReportLogger.log(LogLevel.INFO.priority, "TUPhoneProperty", "Exception in get properties #4", e);
        }
        return toReturn;
    }

    /**
     * This method returns a boolean informing whether the phone has more than one sIM slot.
     *
     * @return true if multISIM, false otherwise.
     */
    public static boolean isMultiSimPreApi22() {
        // A cached answer is returned without reading properties. -1 means not yet decided.
        if (multiSimCache == 0) {
            return false;
        }
        if (multiSimCache == 1) {
            return true;
        }
        // Properties are tried in order, and the first that indicates two slots caches 1. If none
        // does, 0 is cached.
        try {
            String multiSIM = getSystemProperty("ro.multisim.simslotcount");
            if (multiSIM.equals("2")) {
                multiSimCache = 1;
                return true;
            }
            multiSIM = getSystemProperty("ro.telephony.sim.count");
            if (multiSIM.equals("2")) {
                multiSimCache = 1;
                return true;
            }
            // Any non-empty value but the single-SIM "ssss" counts here, not only 2.
            multiSIM = getSystemProperty("persist.radio.multisim.config");
            if (!multiSIM.equals("") && !multiSIM.equals("ssss")) {
                multiSimCache = 1;
                return true;
            }
            multiSIM = getSystemProperty("persist.gemini.sim_num");
            if (multiSIM.equals("2")) {
                multiSimCache = 1;
                return true;
            }
            multiSIM = getSystemProperty("gsm.sim.state");
            if (multiSIM.contains(",")) {
                multiSimCache = 1;
                return true;
            }
            multiSIM = getSystemProperty("ro.hw.dualsim");
            if (multiSIM.equals("true")) {
                multiSimCache = 1;
                return true;
            }
            multiSIM = getSystemProperty("gsm.current.phone-type2");
            if (!multiSIM.equals("")) {
                multiSimCache = 1;
                return true;
            }
        } catch (Exception e) {
            // false is returned but not cached, so the next call reads the properties again.
            ReportLogger.log(LogLevel.ERROR.priority, "TUPhoneProperty", "Error trying to define pre API22 multi SIM phone.", e);
            return false;
        }
        multiSimCache = 0;
        return false;
    }

    /**
     * This method is to check the internal state of this device:
     *      using this will return us Dual SIM Devices and No SIM (in device that is single or dual)
     * @return true if Dual SIM, false for 0 SIM or Single SIM
     */
    public static boolean isMultiSimByState() {
        // Cached 0 means a comma was seen, i.e. two slot states were reported. 1 means only one
        // was.
        if (multiSimStateCache == 0) {
            return true;
        }
        if (multiSimStateCache == 1) {
            return false;
        }
        try {
            String state = getSystemProperty("gsm.sim.state");
            if (state.contains(",")) {
                multiSimStateCache = 0;
                return true;
            }
            multiSimStateCache = 1;
            return false;
        } catch (Exception e) {
            // An error answers true and is not cached.
            return true;
        }
    }
}
