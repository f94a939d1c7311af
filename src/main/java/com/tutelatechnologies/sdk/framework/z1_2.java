package com.tutelatechnologies.sdk.framework;

/** The configuration state under its short name; see {@link ConfigHolder}. */
public class z1_2 extends ConfigHolder {

    public static DefaultValues b() {
        return Defaults.values;
    }
}
