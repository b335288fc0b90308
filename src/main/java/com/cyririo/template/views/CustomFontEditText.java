package com.cyririo.template.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomFontEditText extends EditText {
    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontEditText(Context context) {
        super(context);
    }

    /**
     * Ignores the typeface it is given, including any from XML or styles, so the view always
     * draws in monospace.
     */
    public void setTypeface(Typeface tf) {
        super.setTypeface(Typeface.MONOSPACE);
    }
}
