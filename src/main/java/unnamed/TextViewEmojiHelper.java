package unnamed;

import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public final class TextViewEmojiHelper {
    public final EmojiTextHelper helper;
    public final TextView textView;

    public TextViewEmojiHelper(TextView view) {
        textView = view;
        helper = new EmojiTextHelper(view);
    }

    public final InputFilter[] getFilters(InputFilter[] filters) {
        return helper.impl.getFilters(filters);
    }

    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // Stays true when the attribute is absent, so an unset attribute enables the helper.
        boolean enabled = true;
        TypedArray typedArray = textView.getContext().obtainStyledAttributes(attrs, Styleable.textViewAttrs, defStyleAttr, 0);
        try {
            // index 14 holds the enabled flag passed to setEnabledState
            boolean stateSet = typedArray.hasValue(14);
            if (stateSet) {
                enabled = typedArray.getBoolean(14, true);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading it throws.
            typedArray.recycle();
        }
        // Applied on every call, including the default when the attribute was missing.
        setEnabledState(enabled);
    }

    public final void setAllCapsEnabled(boolean allCapsEnabled) {
        helper.impl.setAllCaps(allCapsEnabled);
    }

    public final void setEnabledState(boolean enabled) {
        helper.impl.setEnabled(enabled);
    }
}
