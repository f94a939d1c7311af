/*
 * Declares an empty public class with no fields or methods.
 */
package app.qos;

public class EnumSwitchMaps {
}
