/*
 * Holds the base URL for offer requests, built once in a static block, and logs a debug banner
 * when the class loads.
 */
package unnamed;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public final class OfferUrls {
    
    private OfferUrls() {}

    public static final URL OFFERS_URL;

    static {
        URL url = null;
        try {
            url = new URL("http://papayamobile.com/offer/");
        } catch (MalformedURLException e) {
            // Do nothing
        }
        Log.d("PPY Offers", OfferStrings.format("Papaya Offers, %s version %s, ", "dist", "0.5.1"));
        // Null if the literal failed to parse; resolveUrl then parses each action on its own.
        OFFERS_URL = url;
    }
}
