package unnamed;

import android.content.Context;
import android.provider.Settings;

import java.util.Formatter;

/**
 * Small string helpers: formatting in the default locale through a reused per-thread buffer, an
 * identity cast, and a device id with a fallback.
 */
public final class OfferStrings {
    private OfferStrings() {}

    /**
     * Returns its argument unchanged.
     */
    public static Object cast(Object obj) {
        return obj;
    }

    static final class FormatBuffer {
        StringBuilder text;
        Formatter formatter;

        FormatBuffer() {
            text = new StringBuilder();
            formatter = new Formatter(text);
        }
    }

    /**
     * Each thread gets its own StringBuilder and Formatter, so format needs no locking and does
     * not allocate a Formatter on every call.
     */
    private static ThreadLocal<FormatBuffer> formatBuffers = new ThreadLocal<FormatBuffer>();

    public static String format(String format, Object... args) {
        FormatBuffer b = formatBuffers.get();
        if (b == null) {
            b = new FormatBuffer();
            formatBuffers.set(b);
        }
        b.formatter.format(format, args);
        String result = b.text.toString();
        // Clearing the builder after copying it lets the next call on this thread start from
        // empty.
        b.text.setLength(0);
        return result;
    }

    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID becomes the fixed value "emulator", so callers never get null
        // or empty.
        if (deviceId == null || deviceId.length() == 0) {
            Logger.w("duid is empty, may be running in emulator?");
            deviceId = "emulator";
        }
        return deviceId;
    }

}
