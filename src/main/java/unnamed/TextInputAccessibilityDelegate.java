/*
 * Accessibility delegate that, after the default node setup, marks the node as labeled by the text
 * input layout's EditText, so accessibility services can relate the view to that field.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

public final class TextInputAccessibilityDelegate extends View.AccessibilityDelegate {

    public final TextFieldIconDelegate iconDelegate;

    public TextInputAccessibilityDelegate(TextFieldIconDelegate iconDelegate) {
        super();
        this.iconDelegate = iconDelegate;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        // The layout may hold no EditText; in that case no label is set.
        EditText editText = this.iconDelegate.textInputLayout.getEditText();
        if (editText != null) {
            accessibilityNodeInfo.setLabeledBy(editText);
        }
    }
}
