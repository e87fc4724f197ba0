/*
 * A plain AppCompatTextView subclass with the code and XML-inflation constructors; it adds no
 * behaviour of its own.
 */
package com.ibm.security.verifyapp.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The tab labels of the account screen. */
public class AccountTextView extends AppCompatTextView {
    public AccountTextView(Context context) {
        super(context);
    }

    public AccountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
