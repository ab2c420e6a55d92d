/*
 * Loads key=value text lines from a classpath resource into a static map once, when the class is
 * first used. Lookups return the value by key, or a visible marker when the key is missing.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Messages {
    
    private Messages() {}
    
    private static final HashMap<String, String> messageTable;
    
    static {
        messageTable = new HashMap<String, String>();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(Messages.class.getResourceAsStream("/com/papaya/offer/messages"), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                // Splits at the first '=', so values may contain '='. Lines without one are
                // skipped, and a repeated key keeps its last value.
                int eq = line.indexOf('=');
                if (eq >= 0) {
                    messageTable.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        } catch (Exception e) {
            Logger.e("Failed to load messages: %s", e);
        } finally {
            Crypto.closeQuietly(in);
        }
    }
    
    public static String getString(String key) {
        String result;
        try {
            result = messageTable.get(key);
            if (result == null) {
                Logger.e("Failed to find message for key: %s", key);
                // Example: an unknown key "a.b" yields "!!a.b!!", so gaps show up in the UI.
                result = "!!" + key + "!!";
            }
        } catch (Exception e) {
            result = "!" + key + "!";
        }
        return result;
    }
}
