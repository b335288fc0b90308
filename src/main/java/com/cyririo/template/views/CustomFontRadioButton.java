/*
 * RadioButton whose setTypeface(Typeface) drops the typeface it is given and applies the monospace
 * typeface instead; the three constructors only pass through to RadioButton.
 */
package com.cyririo.template.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CustomFontRadioButton extends RadioButton {
    public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontRadioButton(Context context) {
        super(context);
    }

    /**
     * The tf argument is never used, so any call through this method ends in Typeface.MONOSPACE.
     */
    public void setTypeface(Typeface tf) {
        super.setTypeface(Typeface.MONOSPACE);
    }
}
