// Stand-in for the action popup library's item (not served here): an id and a title; getTitle
// returns the very String it was given.
package ui.popup.action;

public class PopupItem {
    private final String title;

    public PopupItem(int id, String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
