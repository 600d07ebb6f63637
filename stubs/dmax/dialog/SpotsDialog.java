// Stand-in for the SpotsDialog library (the served version has no Builder): a progress
// AlertDialog that shows the message.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog {

    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable = true;
        private int theme;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public AlertDialog build() {
            // A plain ProgressBar stands in for the library's row of animated spots, so the dialog
            // shows a standard spinner next to the message.
            return new AlertDialog.Builder(context, theme)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setView(new ProgressBar(context))
                    .create();
        }
    }
}
