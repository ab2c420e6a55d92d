/*
 * Calls the offers library's static helpers against a local HttpServer whose handler records the
 * request URI and answers with mStatus and mAnswer. Through the proxy setting, plain-HTTP requests
 * to any host land in that handler. CIPHER encrypts the server's answers and decrypts the URLs the
 * library builds, so the tests can read what those URLs carry. tearDown clears the proxy, so later
 * tests do not route to a stopped server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.papaya.offer.PPYOffers;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The library as a caller uses it; its server is a loopback one that OFFERS_URL reaches through a proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class OffersLibraryTest {

    /**
     * Decrypts URLs the library builds and encrypts answers the library reads, so its key, IV and
     * Base64 flags must match the library's own.
     */
    private static final Crypto CIPHER = new Crypto("<offer-cipher-key>", new byte[8], 1);

    private HttpServer mServer;
    private int mStatus;
    private byte[] mAnswer;
    private String mRequested;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which setUp reads back for the proxy setting.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // Through a proxy the request line holds the absolute URL, so this is the whole
            // address and not just the path.
            mRequested = exchange.getRequestURI().toString();
            // mStatus and mAnswer must be set before the library makes a request. An empty mAnswer
            // gives length 0, which HttpServer sends as a chunked body with no data.
            exchange.sendResponseHeaders(mStatus, mAnswer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mAnswer);
            }
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    private void answer(int status, String text) {
        mStatus = status;
        mAnswer = text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void theAccessUrlCarriesTheEncryptedActionParamsAndCommonParams() throws Exception {
        PPYOffers.d.put("uid", "device-1");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", 2);
        String url = OfferWebUtils.buildAccessUrl("list", params);

        String prefix = "access?api_version=0.5.1&x=";
        assertTrue(url, url.startsWith(prefix));
        // The text after x= is URL-encoded Base64 cipher text; decoding it, decrypting it and
        // parsing it yields the JSON query with the action, the params and the uid.
        JSONObject query = new JSONObject(CIPHER.decrypt(Uri.decode(url.substring(prefix.length()))));
        assertEquals("list", query.getString("action"));
        assertEquals(2, query.getInt("page"));
        assertEquals("device-1", query.getString("uid"));

        try {
            // An action that already holds a query is refused with IllegalArgumentException.
            OfferWebUtils.buildAccessUrl("list?page=2", params);
            fail("an action with a query is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void fetchActionGivesTheAnswerDecryptedOrAsItCameAndNullOnAnError() throws Exception {
        // null params are allowed.
        String url = OfferWebUtils.buildAccessUrl("list", null);
        answer(200, CIPHER.encrypt("{\"status\":1}"));
        // An encrypted answer comes back decrypted, and the request went to the built URL resolved
        // against OFFERS_URL.
        assertEquals("{\"status\":1}", OfferWebUtils.fetchAction(url));
        assertEquals(new URL(OfferUrls.OFFERS_URL, url).toString(), mRequested);

        answer(200, "{\"status\":2}");
        // A plain answer is returned as it came.
        assertEquals("{\"status\":2}", OfferWebUtils.fetchAction(url));

        answer(500, "{}");
        // A 500 status gives null.
        assertNull(OfferWebUtils.fetchAction(url));
    }

    @Test
    public void fetchBitmapDecodesTheImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 PNG written by ImageIO; the decoded Bitmap must keep that size.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        mStatus = 200;
        mAnswer = png.toByteArray();

        Bitmap bitmap = OfferWebUtils.fetchBitmap(OfferWebUtils.resolveUrl("logo.png", OfferUrls.OFFERS_URL));
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());

        answer(404, "");
        // A 404 with an empty body gives null.
        assertNull(OfferWebUtils.fetchBitmap(OfferWebUtils.resolveUrl("logo.png", OfferUrls.OFFERS_URL)));
    }

    @Test
    public void checkResponseShowsTheErrorOfAFailedAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(OfferWebUtils.checkResponse(activity, OfferWebUtils.parseJsonOrEmpty("{\"status\":1}"), "Offers"));
        // A status of 1 passes and shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertFalse(OfferWebUtils.checkResponse(activity,
                OfferWebUtils.parseJsonOrEmpty("{\"status\":0,\"error\":\"no offers\"}"), "Offers"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // A status of 0 fails and shows the error text as the alert's message.
        assertEquals("no offers", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void messagesGiveTheirTextAndMarkAnUnknownKey() {
        assertEquals("Loading...", Messages.getString("LoadingView.loading"));
        // An unknown key comes back wrapped in !!.
        assertEquals("!!nothing!!", Messages.getString("nothing"));
        LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
        // The second child of LoadingView is the TextView with the loading text.
        assertEquals("Loading...", ((TextView) view.getChildAt(1)).getText().toString());
    }

    @Test
    public void theDeviceIdIsAndroidIdOrEmulator() {
        // With no ANDROID_ID set, the id is "emulator"; once ANDROID_ID is set, the id is that
        // value.
        assertEquals("emulator", OfferStrings.getDeviceId(RuntimeEnvironment.getApplication()));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", OfferStrings.getDeviceId(RuntimeEnvironment.getApplication()));
    }
}
