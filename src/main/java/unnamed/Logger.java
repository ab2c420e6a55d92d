/*
 * Writes error and warning lines to the Android log under one fixed tag, with the message built by
 * OfferStrings.format from format and args.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    private static final String TAG = "PPY Offers";

    private Logger() {}

    public static void e(String format, Object... args) {
        Log.e(TAG, OfferStrings.format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, OfferStrings.format(format, args));
    }
}
