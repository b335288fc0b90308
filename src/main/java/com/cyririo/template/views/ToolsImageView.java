package com.cyririo.template.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A banner ImageView for the tools list rows: its height is 5/16 of its width, the same ratio as
 * the app's other banner images.
 */
public class ToolsImageView extends ImageView {

    public ToolsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 5 / 16);
    }
}
