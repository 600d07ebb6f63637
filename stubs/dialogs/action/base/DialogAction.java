// Stand-in for the action dialog library's DialogAction (not served here): which button was pressed.
package dialogs.action.base;

public enum DialogAction {
    POSITIVE, NEGATIVE, NEUTRAL
}
