// Stand-in for the action popup library's item (not served here): an id and a title; getTitle
// returns the very String it was given.
package ui.popup.action;

public class PopupItem {
    private final int id;
    private final String title;

    public PopupItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
