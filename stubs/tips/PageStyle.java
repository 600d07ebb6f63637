// Stand-in for a help-tips library's page style (not identified, so not served).
package tips;

public enum PageStyle {
    ONE
}
