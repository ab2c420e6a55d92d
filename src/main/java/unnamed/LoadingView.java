/*
 * Builds a horizontal row with an indeterminate progress spinner beside a localized loading label,
 * shown as a placeholder while content loads.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class LoadingView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView loadingText;

    public LoadingView(Context context) {
        super(context);

        progressBar = new ProgressBar(context);
        // The medium text appearance comes from the style attribute. The label text comes from the
        // message table, so a missing key shows up as a marked key.
        loadingText = new TextView(context, null, android.R.attr.textAppearanceMedium);
        loadingText.setBackgroundColor(Color.TRANSPARENT);
        loadingText.setText(Messages.getString("LoadingView.loading"));
        loadingText.setGravity(Gravity.CENTER);

        // Sizes and margins are raw pixels and are not scaled for screen density.
        LinearLayout.LayoutParams indicatorLayout = new LinearLayout.LayoutParams(28, 28);
        indicatorLayout.setMargins(5, 5, 5, 5);
        addView(progressBar, indicatorLayout);
        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);
        textLayout.rightMargin = 5;
        addView(loadingText, textLayout);
    }
}
