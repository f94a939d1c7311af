/*
 * Reads a binder out of a bundle by its key and passes the lookup straight to Bundle.getBinder.
 */
package androidx.appcompat;

import android.os.Bundle;
import android.os.IBinder;

/** This app's merged helper under a borrowed name (not the library's R). */
public final class R$id {
    /** The binder stored under {@code key}, or null. */
    public static IBinder getBinder(Bundle bundle, String key) {
        return bundle.getBinder(key);
    }
}
