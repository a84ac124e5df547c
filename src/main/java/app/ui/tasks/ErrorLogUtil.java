/*
 * Appends an exception's message to the caller's prefix builder and logs the result at debug level
 * under the tag.
 */
package app.ui.tasks;

import android.util.Log;

public final class ErrorLogUtil {

    public static void logException(Exception exception, StringBuilder stringBuilder, String tag) {
        String message = stringBuilder.append(exception.getMessage()).toString();
        Log.d(tag, message);
    }
}
