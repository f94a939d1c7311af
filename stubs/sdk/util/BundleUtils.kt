// Stand-in for the primary data-collection SDK (outside code): enum values in bundles.
package sdk.util

import android.os.Bundle

object BundleUtils {
    @JvmStatic
    fun putEnum(bundle: Bundle, key: String, value: Enum<*>) {
        bundle.putString(key, value.name)
    }

    @JvmStatic
    fun <E : Enum<E>> getEnum(bundle: Bundle, key: String, type: Class<E>): E? =
        bundle.getString(key)?.let { java.lang.Enum.valueOf(type, it) }
}
