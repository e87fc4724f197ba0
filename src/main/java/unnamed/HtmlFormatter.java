/*
 * Converts HTML text into a styled Spanned for display, with format simply delegating to fromHtml.
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;

public final class HtmlFormatter {
    public static Spanned format(String text) {
        return fromHtml(text);
    }

    /**
     * The combined flags amount to compact mode, because legacy mode is zero and each listed
     * separator flag is already part of compact mode; block elements get single line breaks.
     */
    public static Spanned fromHtml(String title) {
        // Null input gives null rather than an empty Spanned.
        if (title == null)
            return null;
        else
            return Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT
                    | Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
    }
}
