/*
 * Client side of the offer web protocol. It builds request paths whose parameters travel as one
 * encrypted JSON value, downloads and decrypts text responses, fetches images, and reads JSON
 * fields with defaults instead of exceptions. Two shared static ciphers, one for requests and one
 * for responses, are created when the class loads and are used only inside synchronized blocks. A
 * typical flow is fetchAction or buildAccessUrl, then parseJsonOrEmpty on the result, then
 * isSuccess or checkResponse and the getJson accessors. Network and parse failures are logged and
 * become null, default or empty values rather than being thrown.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.papaya.offer.PPYOffers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfferWebUtils {
    private OfferWebUtils() {}

    private static final byte[] requestCipherIv = new byte[8];
    private static final byte[] responseCipherIv = new byte[8];
    private static Crypto requestCipher;
    private static Crypto responseCipher;

    static {
        // Both IV arrays are filled before either cipher is constructed.
        for (int n = 0; n < 8; ++n) {
            requestCipherIv[n] = 0;
            responseCipherIv[n] = 0;
        }
        // There is a separate instance for each direction. Each one is locked on itself when used,
        // because these static instances are shared across threads.
        requestCipher = new Crypto("<offer-cipher-key>", requestCipherIv, Base64.NO_PADDING);
        responseCipher = new Crypto("<offer-cipher-key>", responseCipherIv, Base64.NO_PADDING);
    }

    public static String fetchAction(String action) {
        // The action is resolved against the offers base URL. If the action is bad, the URL is
        // null, and fetchContent fails, logs and returns null.
        URL url = OfferWebUtils.resolveUrl(action, OfferUrls.OFFERS_URL);
        return fetchContent(url, true);
    }

    public static String buildAccessUrl(String action, Map<?, ?> params) {
        return buildAccessQuery(action, params, true);
    }

    private static String buildAccessQuery(String action, Map<?, ?> params, boolean encrypt) {
        // Parameters travel only inside the encrypted value, so an action carrying its own query
        // string is rejected.
        if (action.contains("?")) {
            throw new IllegalArgumentException();
        }
        JSONObject queryParams = new JSONObject();
        // Example: action "list" with params {page=2} yields "access?api_version=…&x=" followed by
        // the URL-encoded encryption of {"action":"list","page":2,…}. The result is a relative
        // path.
        StringBuilder query = new StringBuilder("access?");
        try {
            queryParams.put("action", action);
            if (params != null) {
                for (Map.Entry<?, ?> entry : params.entrySet()) {
                    // Keys must be Strings. Any other key type throws ClassCastException, which
                    // the catch below logs, and the partly built query is returned.
                    queryParams.put((String) entry.getKey(), entry.getValue());
                }
            }
            // These entries are put last, so on a shared key, "action" included, they override the
            // caller's values.
            for (Map.Entry<?, ?> entry : PPYOffers.d.entrySet()) {
                queryParams.put((String) entry.getKey(), entry.getValue());
            }
            // The text up to "&x=" is appended before encryption runs, so an encryption failure
            // returns a query ending in "&x=".
            synchronized (requestCipher) {
                query.append("api_version=")
                        .append("0.5.1")
                        .append("&x=")
                        .append(urlEncode(requestCipher.encrypt(queryParams.toString())));
            }
        } catch (Exception e) {
            Logger.e("web utils internal error, %s", e);
        }
        return query.toString();
    }

    private static String fetchContent(URL url, boolean decrypt) {
        InputStreamReader in = null;
        String result = null;
        try {
            HttpURLConnection httpUrl = (HttpURLConnection) url.openConnection();
            httpUrl.connect();
            // Any status other than 200 returns null without reading the body.
            if (httpUrl.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("error code %d", httpUrl.getResponseCode());
                return null;
            }
            in = new InputStreamReader(httpUrl.getInputStream(), "utf-8");
            // Reads the whole body as UTF-8 in 1024-character chunks.
            StringBuilder content = new StringBuilder();
            int count = 0;
            char[] buffer = new char[1024];
            while ((count = in.read(buffer)) != -1) {
                content.append(buffer, 0, count);
            }
            // if decryption fails, the raw content is returned
            result = content.toString();
            synchronized (responseCipher) {
                // Done under the lock because all threads share the one response cipher.
                result = responseCipher.decrypt(result);
            }
        } catch (Exception e) {
            Logger.e("failed to get content from url: %s", e);
        } finally {
            Crypto.closeQuietly(in);
        }
        return result;
    }

    public static URL resolveUrl(String url, URL baseUrl) {
        URL result = null;
        try {
            // A null url returns the base as it is, and a null base needs an absolute url.
            // Otherwise the url is resolved against the base: a base path ending in '/' gets
            // "list" appended, while a base without the slash has its last segment replaced. Any
            // parse failure yields null.
            if (url == null) {
                result = baseUrl;
            } else if (baseUrl == null) {
                result = new URL(url);
            } else {
                result = new URL(baseUrl, url);
            }
        } catch (Exception e) { /* Do nothing */}
        return result;
    }

    public static String urlEncode(String s) {
        // Uri.encode escapes every character outside the unreserved set, including '&', '=' and
        // '+', so the encrypted value stays one query parameter.
        return Uri.encode(s);
    }

    public static int getJsonInt(JSONObject json, String field, int default_value) {
        // The default is kept when json is null, the field is missing, or its value can't be
        // converted. org.json also converts numeric strings, so "3" reads as 3.
        int result = default_value;
        if (json != null) {
            if (json.has(field)) {
                try {
                    result = json.getInt(field);
                } catch (JSONException e) {
                    Logger.e("Failed to getJsonInt %s", e);
                }
            }
        }
        return result;
    }

    public static int getJsonIntOrMinusOne(JSONObject json, String field) {
        return getJsonInt(json, field, -1);
    }

    public static String getJsonString(JSONObject json, String field) {
        return getJsonStringOrDefault(json, field, null);
    }

    public static String getJsonStringOrDefault(JSONObject json, String field, String default_value) {
        // A null json or a missing field gives the default; a JSONException is logged and also
        // leaves the default.
        String result = default_value;
        if (json == null) {
            return default_value;
        }
        try {
            if (json.has(field)) {
                result = json.getString(field);
                if (result == null) {
                    return default_value;
                }
            }
        } catch (JSONException e) {
            Logger.e("Failed to get JsonString: %s", e);
        }
        return result;
    }

    public static JSONObject getJsonObject(JSONObject json, String field) {
        JSONObject result = null;
        if (json == null) {
            return result;
        }
        try {
            // Null when the field is missing or is not an object; errors are logged.
            if (json.has(field))
                result = json.getJSONObject(field);
        } catch (JSONException e) {
            Logger.e("Failed to getJsonObject %s", e);
        }
        return result;
    }

    public static JSONArray getJsonArray(JSONObject json, String field) {
        JSONArray result = null;
        if (json == null) {
            return result;
        }
        try {
            // Same as getJsonObject, but JSONExceptions are swallowed without logging.
            if (json.has(field))
                result = json.getJSONArray(field);
        } catch (JSONException e) {
        }
        return result;
    }

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        JSONObject result = null;
        try {
            // Null for a null array or on any JSONException, such as a non-object element.
            result = array == null ? null : array.getJSONObject(index);
        } catch (JSONException e) {
        }
        return result;
    }

    public static JSONObject parseJsonOrEmpty(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            // Malformed text gives an empty object, so the getJson accessors return their defaults
            // and isSuccess reports failure.
            json = new JSONObject();
        }
        return json;
    }

    public static boolean checkResponse(Activity activity, JSONObject response, String title) {
        // On failure an alert shows the response's "error" text, which is null when that field is
        // absent.
        if (!isSuccess(response)) {
            String error = getJsonString(response, "error");
            AlertHelper.showAlert(activity, android.R.drawable.ic_dialog_alert, title, error);
            return false;
        }
        return true;
    }

    public static boolean isSuccess(JSONObject response) {
        // A missing or non-integer status counts as 0, which means failure. Example: {"status":1}
        // succeeds, while {"status":0,"error":"x"} fails and logs "x". An error field is logged
        // even when the status is positive.
        int status = getJsonInt(response, "status", 0);
        String error = getJsonString(response, "error");
        if (error != null) {
            Logger.w("failed to get response for query: %s", error);
        }
        return status > 0;
    }

    public static Bitmap fetchBitmap(URL url) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            // A null url, a non-200 status or any exception yields null, and BitmapFactory also
            // returns null for data it can't decode.
            if (url == null) {
                return null;
            }
            HttpURLConnection httpUrl = (HttpURLConnection) url.openConnection();
            httpUrl.connect();
            if (httpUrl.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w("bitmap error code %d", httpUrl.getResponseCode());
                return null;
            }
            in = httpUrl.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            Logger.w("failed to decode bitmap, %s", ex);
        } finally {
            Crypto.closeQuietly(in);
        }
        return bitmap;
    }
}
