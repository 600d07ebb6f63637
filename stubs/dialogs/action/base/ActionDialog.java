// Stand-in for the action dialog library's dialog (not served here): the shown dialog that button
// callbacks receive.
package dialogs.action.base;

import android.app.AlertDialog;

public class ActionDialog {
    public interface ButtonCallback {
        void onClick(ActionDialog dialog, DialogAction which);
    }

    private final AlertDialog dialog;

    public ActionDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
