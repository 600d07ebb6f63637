// Stand-in for the header dialog library (not served here): an AlertDialog with a coloured header
// holding the title, the description below it and up to three buttons that call their callbacks.
package dialogs.header.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dialogs.action.base.ActionDialog;
import dialogs.action.base.DialogAction;
import dialogs.header.base.style.HeaderStyle;

public class HeaderDialog {

    public static class Builder {
        private final Context context;
        private final AlertDialog.Builder builder;
        private ActionDialog shown;
        private String title;
        private String description;
        private int headerColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setStyle(HeaderStyle style) {
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            headerColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        private DialogInterface.OnClickListener call(ActionDialog.ButtonCallback callback, DialogAction which) {
            return (dialog, button) -> callback.onClick(shown, which);
        }

        public Builder setPositiveButton(String text, ActionDialog.ButtonCallback callback) {
            builder.setPositiveButton(text, call(callback, DialogAction.POSITIVE));
            return this;
        }

        public Builder setNegativeButton(String text, ActionDialog.ButtonCallback callback) {
            builder.setNegativeButton(text, call(callback, DialogAction.NEGATIVE));
            return this;
        }

        public Builder setNeutralButton(String text, ActionDialog.ButtonCallback callback) {
            builder.setNeutralButton(text, call(callback, DialogAction.NEUTRAL));
            return this;
        }

        public ActionDialog show() {
            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(20);
            titleView.setTextColor(Color.WHITE);
            titleView.setBackgroundColor(headerColor);
            titleView.setPadding(32, 32, 32, 32);
            header.addView(titleView);
            builder.setCustomTitle(header);
            builder.setMessage(description);
            shown = new ActionDialog(builder.create());
            shown.getDialog().show();
            return shown;
        }
    }
}
