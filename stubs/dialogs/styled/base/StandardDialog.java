// Stand-in for the styled dialog library's standard dialog (not served here): the styled header
// with a positive and a negative button that call their listeners and close the dialog.
package dialogs.styled.base;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

public class StandardDialog extends StyledDialog<StandardDialog> {
    public enum ButtonLayout {
        HORIZONTAL, VERTICAL
    }

    private int buttonsColor;

    public StandardDialog(Context context, ButtonLayout layout) {
        super(context, 0);
    }

    public StandardDialog setButtonsColorRes(int colorRes) {
        buttonsColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    private void call(View.OnClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(dialog.getButton(which));
        }
    }

    public StandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        builder.setPositiveButton(textRes, (d, w) -> call(listener, AlertDialog.BUTTON_POSITIVE));
        return this;
    }

    public StandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        builder.setNegativeButton(textRes, (d, w) -> call(listener, AlertDialog.BUTTON_NEGATIVE));
        return this;
    }

    @Override
    public AlertDialog show() {
        AlertDialog shown = super.show();
        if (buttonsColor != 0) {
            shown.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonsColor);
            shown.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonsColor);
        }
        return shown;
    }
}
