package com.tutelatechnologies.sdk.framework;

/** The signal details a NetworkSnapshot can carry; nothing fills them yet. */
public class SignalDetails {
}
