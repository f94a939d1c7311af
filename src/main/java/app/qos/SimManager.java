/*
 * Collects the device's SIM and subscription state from the Android telephony APIs and condenses
 * it into SimRecord entries, a count of valid SIMs, the record for the default data SIM
 * (currentSim) and a bracketed summary string. The constructor calls refresh only when a
 * TelephonyManager with a phone type is available. refresh resets the counters, reads the
 * phone-state permission and the phone count, then picks a path by API level: a single record for
 * one phone, loadDefaultPhoneIds followed by collectSimsModern or collectSubscriptionSims, or
 * loadLegacyProperties on API 21 and below. Each path ends in buildSimSummary. The collectors read
 * the default IDs, phoneCount and permissionGranted fields that refresh and loadDefaultPhoneIds
 * set first, so that order of calls must be kept.
 */
package app.qos;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.tutelatechnologies.sdk.framework.SimInfo;
import com.tutelatechnologies.sdk.framework.SimRecord;
import com.tutelatechnologies.sdk.framework.SdkUtils;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A class for managing data about the current sim card state of the device. 
 */
@SuppressLint("InlinedApi")
public class SimManager {

	/**
	 * 
	 * SIM status summary string for the current state of the SIM.
	 *
	 */
	public String simSummary;

	/**
	 * The SIM info of the default data SIM.
	 */
	public SimRecord currentSim;

	/**
	 * The number of phones on the device. Normally this is 1 but can be greater for dual SIM devices.
	 */
	public int phoneCount;
	/**
	 * The default phone ID for calls.
	 */
	public int defaultVoicePhoneId;
	/**
	 * The default phone ID for data i.e. packet data over the cellular network.
	 */
	public int defaultDataPhoneId;
	/**
	 * The default phone ID for SMS usage
	 */
	public int defaultSmsPhoneId;

	/**
	 * The default subscription ID for calls.
	 */
	public int defaultVoiceSubscriptionId;
	/**
	 * The default subscription ID for data i.e. packet data over the cellular network.
	 */
	public int defaultDataSubscriptionId;
	/**
	 * The default subscription ID for SMS usage
	 */
	public int defaultSmsSubscriptionId;
	/**
	 * The count of valid SIM cards. Valid means that we know network details about the SIM.
	 */
	public int validSimCount;
	/**
	 * Read once when the class loads; every API-level branch in this class compares against this
	 * value.
	 */
	public static final int sdkVersion = Build.VERSION.SDK_INT;
	public Context context;
	public boolean supportsSubscriptionApi;
	/**
	 * Set again at the start of each refresh, and cleared if the active subscription list cannot
	 * be read. The collectors use SubscriptionInfo data only while it is true.
	 */
	public boolean permissionGranted;

	/**
	 * Resets every field before telephony is queried. If TelephonyMonitor throws
	 * SecurityCheckFailure or the phone type is NONE, refresh is never called: phoneCount becomes
	 * 0 and simSummary stays null.
	 */
	public SimManager(Context c) {
		context = null;
		validSimCount = 0;
		// computeSimScore checks for this same marker and scores 0 while the phone count is
		// unknown; refresh resets it on every run.
		phoneCount = -32768;
		defaultDataPhoneId = 0;
		defaultVoicePhoneId = 0;
		defaultSmsPhoneId = 0;
		defaultDataSubscriptionId = -1;
		defaultVoiceSubscriptionId = -1;
		defaultSmsSubscriptionId = -1;
		// True from API 22 upward.
		supportsSubscriptionApi = sdkVersion > 21;
		permissionGranted = false;
		currentSim = new SimRecord();
		simSummary = null;
		context = c;
		TelephonyManager tm = null;
		try {
			tm = TelephonyMonitor.getInstance().getTelephonyManager();
		} catch (SecurityCheckFailure sFail) {
			// Telephony details are unavailable
		}
		// The null test comes first so getPhoneType is never called on a missing manager.
		if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			refresh(tm);
		} else {
			// With zero phones the padding loops in both collectors add no entries.
			phoneCount = 0;
		}
	}

	/**
	 * Weights a SIM by which defaults it holds: data 4, SMS 2, voice 1, so 7 means all three. An
	 * unknown phone count scores 0, and a single phone always scores 7. Any other count, including
	 * 0, compares IDs. For example, currSubId -16384 with currPhoneId 1, default data phone 0 and
	 * voice and SMS phone 1 gives 1 + 2 = 3. With a known currSubId of 3, data sub 3, voice sub 5
	 * and SMS sub 3, the result is 4 + 2 = 6.
	 */
	public final int computeSimScore(int currPhoneId, int currSubId, int defDataPhoneId, int defVoicePhoneId,
			int defSmsPhoneId, int defDataSubId, int defVoiceSubId, int defSmsSubId) {
		int score = 0;
		if (this.phoneCount == -32768) {
			score = 0;
		} else if (this.phoneCount == 1) {
			score = 7;
		} else {
			// -16384 marks an unknown subscription ID, so compare phone IDs instead
			if (currSubId == -16384) {
				if (currPhoneId == defDataPhoneId) {
					score += 4;
				}
				if (currPhoneId == defVoicePhoneId) {
					score += 1;
				}
				if (currPhoneId == defSmsPhoneId) {
					score += 2;
				}
			} else {
				if (currSubId == defDataSubId) {
					score += 4;
				}
				if (currSubId == defVoiceSubId) {
					score += 1;
				}
				if (currSubId == defSmsSubId) {
					score += 2;
				}
			}
		}

		return score;
	}

	/**
	 * Returns a TelephonyManager SIM_STATE_* value for one slot.
	 */
	public final int querySimState(TelephonyManager tm, int simSlot) {
		int simState;
		// The per-slot getSimState overload is called directly only from API 26, the first level
		// where this branch is taken.
		if (sdkVersion > 25) {
			simState = tm.getSimState(simSlot);
		} else {
			// Below API 26, the state comes back as a string from SimInfo.callSubscriptionMethod. Null maps to
			// SIM_STATE_UNKNOWN. A non-numeric string throws NumberFormatException, which refresh
			// catches before resetting currentSim.
			String simStateStr = SimInfo.callSubscriptionMethod(tm, "getSimState", simSlot);
			if (simStateStr != null) {
				simState = Integer.parseInt(simStateStr);
			} else {
				simState = TelephonyManager.SIM_STATE_UNKNOWN;
			}
		}
		return simState;
	}

	/**
	 * Setup a SIM info structure using data collected from the subscription manager.
	 * @param tm Telephony manager
	 * @param subscriptionInfoList A List object of SubscriptionInfo information gathered from the subscription manager.
	 */
	@TargetApi(22)
	public final void collectSubscriptionSims(TelephonyManager tm, List<?> subscriptionInfoList) {
		// Entries are collected locally and reach callers only through simSummary. currentSim is
		// replaced only when a slot matches the default data phone ID.
		List<SimRecord> sims = new ArrayList<SimRecord>();
		if (tm != null) {
			// SubscriptionInfo data is used only with permission and a non-empty list. Otherwise
			// each slot index from 0 up to phoneCount is probed directly.
			if (permissionGranted && subscriptionInfoList != null && subscriptionInfoList.size() != 0) {
				for (SubscriptionInfo sub : (List<SubscriptionInfo>) subscriptionInfoList) {
					int simSlot = sub.getSimSlotIndex();
					// Matching is by slot index against the default data phone ID. If no slot
					// matches, currentSim keeps the value it had before this call.
					if (simSlot == defaultDataPhoneId) {
						// Passing -16384 as the subscription ID makes computeSimScore compare slot
						// indexes with the default phone IDs, even though the real subscription ID
						// is stored in the record.
						currentSim = new SimRecord(context, tm, sub, simSlot, sub.getSubscriptionId(),
								querySimState(tm, simSlot),
								computeSimScore(simSlot, -16384, defaultDataPhoneId,
										defaultVoicePhoneId, defaultSmsPhoneId, defaultDataSubscriptionId,
										defaultVoiceSubscriptionId, defaultSmsSubscriptionId),
								permissionGranted);
						sims.add(currentSim);
					} else {
						SimRecord tmSim = new SimRecord(context, tm, sub, simSlot, sub.getSubscriptionId(),
								querySimState(tm, simSlot),
								computeSimScore(simSlot, -16384, defaultDataPhoneId,
										defaultVoicePhoneId, defaultSmsPhoneId,
										defaultDataSubscriptionId, defaultVoiceSubscriptionId, defaultSmsSubscriptionId),
								permissionGranted);
						sims.add(tmSim);
					}

					// Only subscriptions whose MNC is non-negative are counted as valid.
					if (sub.getMnc() >= 0) {
						validSimCount++;
					}
				}

			} else {
				// If phoneCount is still the unknown marker or 0, this loop runs no times and only
				// padding logic follows.
				for (int simSlot = 0; simSlot < phoneCount; simSlot++) {
					int simState = querySimState(tm, simSlot);
					if (simSlot == defaultDataPhoneId) {
						currentSim = new SimRecord(context, tm, null, simSlot, defaultDataSubscriptionId, simState,
								computeSimScore(simSlot, -16384, defaultDataPhoneId,
										defaultVoicePhoneId, defaultSmsPhoneId, defaultDataSubscriptionId,
										defaultVoiceSubscriptionId, defaultSmsSubscriptionId),
								permissionGranted);
						sims.add(currentSim);
						if (currentSim.isValid()) {

							validSimCount++;
						}
					} else {
						// Slots other than the data slot get subscription ID -1 because no
						// SubscriptionInfo identifies them.
						SimRecord tmSim = new SimRecord(context, tm, null, simSlot, -1, simState,
								computeSimScore(simSlot, -16384, defaultDataPhoneId,
										defaultVoicePhoneId, defaultSmsPhoneId,
										defaultDataSubscriptionId, defaultVoiceSubscriptionId, defaultSmsSubscriptionId),
								permissionGranted);
						sims.add(tmSim);
						if (tmSim.isValid()) {

							validSimCount++;
						}
					}
				}
			}
			// Pads the list to phoneCount entries. For example, two phones with one active
			// subscription gain one SimRecord(1, -1).
			for (int i = sims.size(); i < phoneCount; i++) {
				sims.add(new SimRecord(1, -1));
			}
		} else {
			// Without a TelephonyManager, every entry, including currentSim, is a default record.
			currentSim = new SimRecord();
			for (int i = 0; i < phoneCount; i++) {
				sims.add(new SimRecord());
			}
		}
		buildSimSummary(sims);
	}

	/**
	 * From API 24 it reads the default subscription IDs. Below API 28 it also reads the default
	 * phone IDs, by reflection when a class is supplied and otherwise from a system property.
	 */
	public final void loadDefaultPhoneIds(Class<?> subManClass, SubscriptionManager subMan) {
		if (sdkVersion > 23) {
			if (sdkVersion > 29) {
				// On API 30 and above the active data subscription takes precedence over the
				// default one.
				defaultDataSubscriptionId = SubscriptionManager.getActiveDataSubscriptionId();
			}
			// A negative or Integer.MAX_VALUE result falls back to the default data subscription.
			// On API 24–29 this test sees the -1 that refresh stored, so the default is always
			// read there.
			if ((defaultDataSubscriptionId < 0) || (defaultDataSubscriptionId == Integer.MAX_VALUE)) {
				defaultDataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
			}
			defaultVoiceSubscriptionId = SubscriptionManager.getDefaultVoiceSubscriptionId();
			defaultSmsSubscriptionId = SubscriptionManager.getDefaultSmsSubscriptionId();
		}
		// Default phone IDs are only read below API level 28
		if (sdkVersion > 27) {
			return;
		}

		// The reflection calls run only when the caller passes a class. loadLegacyProperties
		// passes one only on API 21, and refresh always passes SubscriptionManager.class.
		if (subManClass != null && sdkVersion >= 21) {
			defaultDataPhoneId = SimRecord.callIntMethod(subManClass, "getDefaultDataPhoneId", subMan);

			defaultVoicePhoneId = SimRecord.callIntMethod(subManClass, "getDefaultVoicePhoneId", subMan);

			defaultSmsPhoneId = SimRecord.callIntMethod(subManClass, "getDefaultSmsPhoneId", subMan);
		} else {
			try {
				// An empty property gives -1. A non-numeric value throws during parsing and also
				// ends as -1.
				String val = PhoneProperties.getSystemProperty("persist.sys.dataprefer.simid") ;
				if (val.equals("")) {
					defaultDataPhoneId = -1;
				} else {
					defaultDataPhoneId = Integer.parseInt(val);
				}
			} catch (Exception ex) {
				defaultDataPhoneId = -1;

			}

		}
	}

	/**
	 * Builds the SIM info entries on API level 28 and above.
	 * @param tm Telephony manager
	 * @param subInfoList SubscriptionInfo results collected from subscription manager
	 */
	@TargetApi(28)
	public final void collectSimsModern(TelephonyManager tm, List<?> subInfoList) {
		List<SimRecord> sims = new ArrayList<SimRecord>();
		if (tm != null) {
			// The subscription path needs permission and a non-empty list. Otherwise entries are
			// synthesised from the default subscription IDs alone.
			if (permissionGranted && subInfoList != null && subInfoList.size() != 0) {
				// The slot check below compares with this refresh's data SIM, not the last one.
				currentSim = new SimRecord();
				for (SubscriptionInfo si : (List<SubscriptionInfo>) subInfoList) {
					int subId = si.getSubscriptionId();
					int simSlot = si.getSimSlotIndex();
					// Here the data SIM is matched by subscription ID, not by slot as in
					// collectSubscriptionSims.
					if (subId == defaultDataSubscriptionId) {
						currentSim = new SimRecord(context, permissionGranted, tm, si, simSlot, subId,
								tm.getSimState(simSlot), computeSimScore(simSlot, subId,
										defaultDataPhoneId, defaultVoicePhoneId,
										defaultSmsPhoneId, defaultDataSubscriptionId,
										defaultVoiceSubscriptionId,
										defaultSmsSubscriptionId));
						sims.add(currentSim);
						// Sims with valid subscription source data only!
						if (si.getMnc() >= 0) {
							validSimCount++;
						}
					} else {
						// Skips other subscriptions in the data SIM's slot. Because currentSim was
						// just reset, this only takes effect for entries listed after the data
						// subscription.
						if (currentSim.slotIndex != simSlot) {
							SimRecord simInfo = new SimRecord(context, permissionGranted, tm, si, simSlot, subId,
									tm.getSimState(simSlot), computeSimScore(simSlot, subId,
											defaultDataPhoneId, defaultVoicePhoneId,
											defaultSmsPhoneId, defaultDataSubscriptionId,
											defaultVoiceSubscriptionId,
											defaultSmsSubscriptionId));
							sims.add(simInfo);
							if (si.getMnc() >= 0) {
								validSimCount++;
							}
						}
					}
				}
			} else {
				// Without subscription info, build entries from the default subscription IDs
				int defaultDataSlot;
				int defaultVoiceSlot;
				int defaultSmsSlot;
				try {
					// Maps each default subscription ID to its slot. If the call is unavailable
					// (NoSuchMethodError) or throws, all three slots become -16384.
					defaultDataSlot = SubscriptionManager.getSlotIndex(defaultDataSubscriptionId);
					defaultVoiceSlot = SubscriptionManager.getSlotIndex(defaultVoiceSubscriptionId);
					defaultSmsSlot = SubscriptionManager.getSlotIndex(defaultSmsSubscriptionId);
				} catch (Exception | NoSuchMethodError ex) {
					defaultDataSlot = -16384;
					defaultVoiceSlot = -16384;
					defaultSmsSlot = -16384;
				}

				// The SIM state is passed as -16384 because no per-slot state is queried on this
				// path.
				currentSim = new SimRecord(context, permissionGranted, tm, null, defaultDataSlot,
						defaultDataSubscriptionId, -16384,
						computeSimScore(defaultDataSlot, defaultDataSubscriptionId,
								defaultDataPhoneId, defaultVoicePhoneId, defaultSmsPhoneId,
								defaultDataSubscriptionId, defaultVoiceSubscriptionId,
								defaultSmsSubscriptionId));
				sims.add(currentSim);

				if (currentSim.isValid()) {
					validSimCount++;
				}
				SimRecord voiceSimInfo = null;
				// A voice entry is built only when a voice subscription is set and differs from
				// the data subscription.
				if (defaultVoiceSubscriptionId != -1 && defaultDataSubscriptionId != defaultVoiceSubscriptionId) {
					voiceSimInfo = new SimRecord(context, permissionGranted, tm, null, defaultVoiceSlot,
							defaultVoiceSubscriptionId, -16384,
							computeSimScore(defaultVoiceSlot, defaultVoiceSubscriptionId,
									defaultDataPhoneId, defaultVoicePhoneId, defaultSmsPhoneId,
									defaultDataSubscriptionId,
									defaultVoiceSubscriptionId, defaultSmsSubscriptionId));
				}
				SimRecord smsSimInfo = null;
				// An SMS entry is built only when its subscription differs from both the data and
				// the voice subscriptions.
				if (defaultSmsSubscriptionId != -1 && defaultDataSubscriptionId != defaultSmsSubscriptionId
						&& defaultVoiceSubscriptionId != defaultSmsSubscriptionId) {
					smsSimInfo = new SimRecord(context, permissionGranted, tm, null, defaultSmsSlot,
							defaultSmsSubscriptionId, -16384,
							computeSimScore(defaultSmsSlot, defaultSmsSubscriptionId,
									defaultDataPhoneId, defaultVoicePhoneId, defaultSmsPhoneId,
									defaultDataSubscriptionId, defaultVoiceSubscriptionId, defaultSmsSubscriptionId));
				}

				// With two phones, pick the best candidate for the second entry
				if (phoneCount == 2) {
					// The preference order for the second entry is: voice differing from the data
					// SIM, then SMS differing from it, then a valid voice entry, then a valid SMS
					// entry, then any voice entry, then a SimRecord(0, -1) placeholder.
					if (voiceSimInfo != null && !currentSim.isSameSim(voiceSimInfo)) {
						sims.add(voiceSimInfo);
					} else if (smsSimInfo != null && !currentSim.isSameSim(smsSimInfo)) {
						sims.add(smsSimInfo);
					} else if (voiceSimInfo != null && voiceSimInfo.isValid()) {
						sims.add(voiceSimInfo);
					} else if (smsSimInfo != null && smsSimInfo.isValid()) {
						sims.add(smsSimInfo);
					} else if (voiceSimInfo != null) {
						sims.add(voiceSimInfo);
					} else {
						sims.add(new SimRecord(0, -1));
					}
					
					// Per-slot states; only indexes 0 and 1 are read, matching the two-phone case.
					int[] simStatus = PhoneProperties.getSimStates(true);
					if(simStatus[0] == TelephonyManager.SIM_STATE_READY
							&& simStatus[1] == TelephonyManager.SIM_STATE_READY) {
										// both sims report ready
						String[] simData = PhoneProperties.getSimOperatorCodes(true, simStatus);
						String newMnc = "-32768";
						String newMcc = "-32768";
						int newSlot = -1;
						// When currentSim carries one slot's operator codes from simData and the
						// second entry does not already carry the other slot's code, the second
						// entry is rebuilt from the other slot's codes with state READY.
						if(currentSim.simMcc.equals(simData[0])
								&& currentSim.simMnc.equals(simData[1])) {
							if(!sims.get(1).simMnc.equals(simData[3])) {
								newMnc = simData[2];
								newMcc = simData[3];
								newSlot = 1;
							}
						} else if(currentSim.simMcc.equals(simData[2])
								&& currentSim.simMnc.equals(simData[3])) {
							if(!sims.get(1).simMnc.equals(simData[1])) {
								newMnc = simData[0];
								newMcc = simData[1];
								newSlot = 0;
							}
						}
						// newSlot stays -1 when currentSim matches neither slot's codes, and then
						// the list is left unchanged.
						if (newSlot != -1) {						
							sims.remove(1);	
							sims.add(new SimRecord("-32768", newMnc, newMcc, newSlot, TelephonyManager.SIM_STATE_READY, 0));
						}
					}
					// Validity is checked after any replacement, so a rebuilt entry is what gets
					// counted.
					if (sims.get(1).isValid()) {
						validSimCount++;
					}
				} else {
					// When reached from refresh, phoneCount is above 2 here. Two entries are
					// always added, so the get(2) below has an element to read.
					if (voiceSimInfo != null) {
						sims.add(voiceSimInfo);
					} else {
						sims.add(new SimRecord(0, -1));
					}

					if (smsSimInfo != null) {
						sims.add(smsSimInfo);
					} else {
						sims.add(new SimRecord(0, -1));
					}
					if (sims.get(1).isValid()) {
						validSimCount++;
					}
					if (sims.get(2).isValid()) {
						validSimCount++;
					}
				}
			}
			// Pads up to phoneCount before sorting, as in collectSubscriptionSims.
			for (int i = sims.size(); i < phoneCount; i++) {
				sims.add(new SimRecord(1, -1));
			}
		} else {
			currentSim = new SimRecord();
			for (int i = 0; i < phoneCount; i++) {
				sims.add(new SimRecord());
			}
		}
		// Orders entries by slotIndex, ascending, so -16384 slots from the fallback branch come
		// first. Sorting happens after padding, so placeholder entries are ordered too.
		Collections.sort(sims, new Comparator<Object>() {
			@Override
			public int compare(Object arg0, Object arg1) {
				// Subtraction cannot overflow for the small slot indexes and markers used here.
				return ((SimRecord) arg0).slotIndex - ((SimRecord) arg1).slotIndex;
			}
		});
		buildSimSummary(sims);

	}

	/**
	 * Takes data collected by the system with various API calls and transforms it into a simple summary string.
	 */
	public void refresh(TelephonyManager tm) {
		try {
			// Counters are reset on each refresh, so counts never accumulate across calls.
			validSimCount = 0;
			phoneCount = -32768;
			defaultDataSubscriptionId = -1;
			permissionGranted = FeatureFlags.hasPhoneStatePermission(context);
			if (sdkVersion > 21) {
				if (tm != null) {
					loadPhoneCount(tm);
				}
				List<SubscriptionInfo> subInfoList = null;

				// Unknown, zero and single phone counts all take the single-record path and return
				// early, which skips the default ID lookup.
				if (phoneCount < 2) {
					currentSim = new SimRecord(context, permissionGranted);
					// simMnc must parse as an int. A parse failure falls through to the outer
					// catch.
					if (Integer.parseInt(currentSim.simMnc) >= 0) {
						// For example, an MNC string of "10" gives a count of 1, while a negative
						// value leaves it at 0.
						validSimCount = 1;
					}
					List<SimRecord> sims = new ArrayList<SimRecord>(Arrays.asList(currentSim));
					buildSimSummary(sims);
					return;
				} else {
					SubscriptionManager subMan = (SubscriptionManager) context
							.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
					// Default IDs must be loaded before the collectors run, because they score and
					// match against these fields.
					loadDefaultPhoneIds(SubscriptionManager.class, subMan);

					if (permissionGranted && subMan != null) {
						try {
							subInfoList = subMan.getActiveSubscriptionInfoList();
						} catch (Exception ex) {
							AppLogger.log(LogLevel.INFO.priority, "TUSimManager",
									"GetActiveSubscriptionInfoList threw exception: ", ex);
							// Clearing the flag sends the collectors down their fallback branches
							// for the rest of this refresh.
							permissionGranted = false;
						}
					}
				}

				// Above 27 means API 28 and newer.
				if (sdkVersion > 27) {
					collectSimsModern(tm, subInfoList);
				} else {
					collectSubscriptionSims(tm, subInfoList);
				}
			} else {
				// This branch covers API 21 and below.
				if (PhoneProperties.isMultiSimPreApi22()) {
					// Set to 2 before loading, so computeSimScore does not take its single-phone
					// shortcut.
					phoneCount = 2;
					loadLegacyProperties();
				}  else {
					currentSim = new SimRecord(context, permissionGranted);
					phoneCount = 1;
					if (Integer.parseInt(currentSim.simMnc) >= 0) {
					validSimCount = 1;
					}
					List<SimRecord> sims = new ArrayList<SimRecord>(Arrays.asList(currentSim));
					buildSimSummary(sims);
				}
			}

		} catch (Exception e) {
			// After any failure currentSim is a default record, and simSummary keeps whatever the
			// last successful build stored.
			AppLogger.log(LogLevel.ERROR.priority, "TUSimManager", "Error trying to refresh SIM information.", e);
			currentSim = new SimRecord();
		}
	}

	/**
	 * Uses getActiveModemCount from API 30, getPhoneCount from API 26, and otherwise a reflective
	 * getPhoneCount with getSimCount as a fallback. A final -1 becomes the unknown marker -32768.
	 */
	public final void loadPhoneCount(TelephonyManager tm) {
		if (sdkVersion > 29) {
			phoneCount = tm.getActiveModemCount();
		} else if (sdkVersion > 25) {
			phoneCount = tm.getPhoneCount();
		} else {
			phoneCount = SimRecord.callIntMethod(tm.getClass(), "getPhoneCount", tm);
			if (phoneCount == -1) {
				phoneCount = SimRecord.callIntMethod(tm.getClass(), "getSimCount", tm);
			}
		}
		if (phoneCount == -1) {
			phoneCount = -32768;
		}

	}

	/**
	 * Take the currently collected SIM data and create a simple summary string 
	 * from it.
	 */
	public final void buildSimSummary(List<SimRecord> sims) {
		// An empty list yields "[]".
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (SimRecord s : sims) {
			// Commas in the display name and provider are replaced with underscores so they cannot
			// be confused with the field separators.
			builder.append(SdkUtils.arrayToString(new Object[] {s.getSlotIndex(), s.simMcc, s.simMnc, s.subscriptionId,
					s.simState, s.score, s.carrierId, s.embeddedFlag, s.displayName.replaceAll(",", "_"),
					s.simProvider.replaceAll(",", "_"), s.permissionFlag}));
		}
		builder.append("]");
		// Inserts a comma wherever one rendered record's closing bracket meets the next record's
		// opening bracket.
		simSummary = builder.toString().replaceAll("]\\[", "],[");
	}

	/**
	 * Builds exactly two records from system properties for multi-SIM devices on API 21 and below,
	 * then picks currentSim by the default data phone ID.
	 */
	public final void loadLegacyProperties () {
		defaultVoicePhoneId = -1;
		defaultSmsPhoneId = -1;
		defaultDataPhoneId = -1;
		validSimCount = 2;
		Class<?> subManClass = null;
		boolean multiSIMDevice = PhoneProperties.isMultiSimByState();
		int[] readyState = PhoneProperties.getSimStates(multiSIMDevice);
		// The SubscriptionManager class is looked up only on API 21. Below that, a null class
		// sends loadDefaultPhoneIds to the system property.
		if (sdkVersion == 21) {
			try {
				subManClass = Class.forName("android.telephony.SubscriptionManager");
			} catch (Exception ex) {
				subManClass = null;
			}
		}
		loadDefaultPhoneIds(subManClass, null);

		String[] simData = PhoneProperties.getSimOperatorCodes(multiSIMDevice, readyState);
		String sim1Name = "-32768";
		String sim2Name = "-32768";
		try {
			String alpha = PhoneProperties.getSystemProperty("gsm.sim.operator.alpha");
			if (multiSIMDevice) {
				// A comma-separated value holds one operator name per slot.
				if (alpha.contains(",")) {
					String[] names = alpha.split(",");
					if (names.length == 2) {
						sim1Name = names[0];
						sim2Name = names[1];
					} else if (names.length == 1) {
						// A single name with a comma means the comma was trailing. For example,
						// "Op," splits to ["Op"], and dropping the last character yields "Op" for
						// the first slot.
						sim1Name = alpha.substring(0, alpha.length() - 1);
					}
				} else {
					// A single operator name belongs to the SIM that is not absent
					if (readyState[0] != TelephonyManager.SIM_STATE_ABSENT
							&& readyState[1] == TelephonyManager.SIM_STATE_ABSENT) {
						sim1Name = alpha;
					} else if (readyState[0] == TelephonyManager.SIM_STATE_ABSENT
							&& readyState[1] != TelephonyManager.SIM_STATE_ABSENT) {
						sim2Name = alpha;
					}
				}
			} else {
				// Without multi-SIM detection, the second name is read from a separate property
				// with the suffix 2 appended.
				sim1Name = alpha;
				sim2Name = PhoneProperties.getSystemProperty("gsm.sim.operator.alpha" + 2);
			}

			// Empty operator names are treated as unknown
			if (sim1Name.equals("")) {
				sim1Name = "-32768";
			}
			if (sim2Name.equals("")) {
				sim2Name = "-32768";
			}
		} catch (Exception e) {
			// On failure each name keeps what was assigned before the exception.
			AppLogger.log(LogLevel.INFO.priority, "TUPhoneProperty", "Exception in get properties #2", e);
		}

		String simNames[] = new String[] {
				sim1Name,
				sim2Name
		};
		List<SimRecord> sims = new ArrayList<SimRecord>();
		// Slot 0 takes simData[0] and [1], and slot 1 takes [2] and [3]. Subscription IDs are
		// passed as -1, so scoring compares phone IDs.
		sims.add(new SimRecord(simNames[0], simData[0], simData[1], 0, readyState[0],
				computeSimScore(0, -16384, defaultDataPhoneId, defaultVoicePhoneId, 
						defaultSmsPhoneId, -1, -1, -1)));
		sims.add(new SimRecord(simNames[1], simData[2], simData[3], 1, readyState[1],
				computeSimScore(1, -16384, defaultDataPhoneId, defaultVoicePhoneId, 
						defaultSmsPhoneId, -1, -1, -1)));
		if (validSimCount == 0 && defaultDataPhoneId == Integer.MAX_VALUE) {
			defaultDataPhoneId = 0;
		}
		// The last record whose slot equals defaultDataPhoneId becomes currentSim. If none
		// matches, for example when the ID is -1, currentSim is left unchanged.
		for (SimRecord s : sims) {
			if (s.slotIndex == defaultDataPhoneId) {
				currentSim = s;
			}
		}
		buildSimSummary(sims);
	}
}
