// Stand-in for the styled dialog library's info dialog (not served here): the styled header with
// a confirm button and, when given an id, a "don't show again" box whose choice is kept.
package dialogs.styled.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

public class InfoDialog extends StyledDialog<InfoDialog> {
    private int notShowAgainId = -1;
    private boolean notShowAgainChecked;
    private int confirmColor;

    public InfoDialog(Context context, int theme) {
        super(context, theme);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("info_dialogs", Context.MODE_PRIVATE);
    }

    public InfoDialog setNotShowAgainOptionEnabled(int id) {
        notShowAgainId = id;
        return this;
    }

    public InfoDialog setNotShowAgainOptionChecked(boolean checked) {
        notShowAgainChecked = checked;
        return this;
    }

    public InfoDialog setConfirmButtonColor(int color) {
        confirmColor = color;
        return this;
    }

    @Override
    public AlertDialog show() {
        if (notShowAgainId != -1 && preferences().getBoolean("hide_" + notShowAgainId, false)) {
            return null;
        }
        final CheckBox notShowAgain = new CheckBox(context);
        notShowAgain.setText("Don't show again");
        notShowAgain.setChecked(notShowAgainChecked);
        builder.setPositiveButton(android.R.string.ok, (d, w) -> {
            if (notShowAgainId != -1) {
                preferences().edit().putBoolean("hide_" + notShowAgainId, notShowAgain.isChecked()).apply();
            }
        });
        if (notShowAgainId != -1) {
            builder.setView(notShowAgain);
        }
        AlertDialog shown = super.show();
        if (confirmColor != 0) {
            shown.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(confirmColor);
        }
        return shown;
    }
}
