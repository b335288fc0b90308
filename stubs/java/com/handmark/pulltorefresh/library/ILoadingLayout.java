/*
 * Stand-in for the Android-PullToRefresh library, which no registry serves: the texts of the
 * refresh header, as the list screens set them (a typeface, and a "last updated" label).
 */
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setTextTypeface(Typeface tf);
}
