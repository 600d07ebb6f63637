// Stand-in for a help-tips library's tip (not identified, so not served): a title, a text and an icon.
package tips;

public class TipItem {
    final String title;
    final String text;
    final int icon;

    public TipItem(String title, String text, int icon) {
        this.title = title;
        this.text = text;
        this.icon = icon;
    }
}
