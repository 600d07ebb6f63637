// Stand-in for the KProgressHUD library (not served here): a progress dialog with a label and a
// details line that can change while it shows.
package com.kaopiz.kprogresshud;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final AlertDialog dialog;
    private final TextView label;
    private final TextView details;

    private KProgressHUD(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(48, 48, 48, 48);
        content.addView(new ProgressBar(context));
        label = new TextView(context);
        details = new TextView(context);
        content.addView(label);
        content.addView(details);
        dialog = new AlertDialog.Builder(context).setView(content).create();
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * Ignores the style, unlike KProgressHUD, which swaps the indicator; here it is always a plain
     * ProgressBar.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        return this;
    }

    public KProgressHUD setDetailsLabel(String text) {
        details.setText(text);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /**
     * Ignores the speed, unlike KProgressHUD, which changes how fast the spinner turns.
     */
    public KProgressHUD setAnimationSpeed(int speed) {
        return this;
    }

    public KProgressHUD setDimAmount(float amount) {
        dialog.getWindow().setDimAmount(amount);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
