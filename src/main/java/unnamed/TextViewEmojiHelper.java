/*
 * Connects a TextView to the emoji2 EmojiTextViewHelper. Input filters and the all-caps setting
 * pass straight through to the helper. loadFromAttributes reads emojiCompatEnabled from the
 * AppCompatTextView styleable and enables or disables the helper to match.
 */
package unnamed;

import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public final class TextViewEmojiHelper {
    public final EmojiTextViewHelper helper;
    public final TextView textView;

    public TextViewEmojiHelper(TextView view) {
        textView = view;
        // The helper is bound to the view once, here, and is used by every method below.
        helper = new EmojiTextViewHelper(view);
    }

    public final InputFilter[] getFilters(InputFilter[] filters) {
        return helper.getFilters(filters);
    }

    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // Stays true when the attribute is set neither in attrs nor in the style.
        boolean enabled = true;
        TypedArray typedArray = textView.getContext().obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.AppCompatTextView, defStyleAttr, 0);
        try {
            // the emojiCompatEnabled index holds the enabled flag passed to setEnabledState
            boolean stateSet = typedArray.hasValue(androidx.appcompat.R.styleable.AppCompatTextView_emojiCompatEnabled);
            if (stateSet) {
                enabled = typedArray.getBoolean(androidx.appcompat.R.styleable.AppCompatTextView_emojiCompatEnabled, true);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            typedArray.recycle();
        }
        // Runs after recycle, because it only needs the local flag.
        setEnabledState(enabled);
    }

    public final void setAllCapsEnabled(boolean allCapsEnabled) {
        helper.setAllCaps(allCapsEnabled);
    }

    public final void setEnabledState(boolean enabled) {
        helper.setEnabled(enabled);
    }
}
