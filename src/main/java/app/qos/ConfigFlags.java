/*
 * Holds process-wide static flags; setMode stores 1 in locationMode when allowed is true and 2
 * otherwise.
 */
package app.qos;

public class ConfigFlags {
   public ConfigFlags() {
   }

   public static int locationMode;
   public static boolean dataUsageAllowed;
   public static boolean collectionEnabled;
   public static boolean debugEnabled;
   public static boolean restricted;

   public static void setMode(boolean allowed) {
      locationMode = allowed ? 1 : 2;
   }


}
