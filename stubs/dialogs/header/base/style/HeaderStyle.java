// Stand-in for the header dialog library's HeaderStyle (not served here).
package dialogs.header.base.style;

public enum HeaderStyle {
    HEADER_WITH_TITLE
}
