package com.cyririo.template.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {
    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontTextView(Context context) {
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
