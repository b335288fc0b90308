package com.cyririo.template.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomFontButton extends Button {
    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontButton(Context context) {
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
