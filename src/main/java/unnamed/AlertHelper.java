/*
 * Shows a simple alert with an icon, a title, a message and one OK button; the null listener means
 * the button only dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

public final class AlertHelper {
    private AlertHelper() {}

    public static void showAlert(Activity activity, int iconId, String title, String message) {
        new AlertDialog.Builder(activity)
                .setIcon(iconId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
