// Stand-in for a help-tips library's show mode (not identified, so not served).
package tips;

public enum ShowMode {
    DEBUG
}
