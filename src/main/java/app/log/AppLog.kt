/*
 * Writes errors to the Android log at error priority together with the throwable's stack trace;
 * logException uses the exception's own message as the text.
 */
package app.log

import android.util.Log

/** The app's log. */
object AppLog {
    @JvmStatic
    fun logException(tag: String, e: Throwable) {
        Log.e(tag, e.message, e)
    }

    @JvmStatic
    fun logError(tag: String, message: String, e: Throwable?) {
        Log.e(tag, message, e)
    }
}
