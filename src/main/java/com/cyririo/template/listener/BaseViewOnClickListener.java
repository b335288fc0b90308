package com.cyririo.template.listener;

import android.view.View;

/**
 * Passes a click on to onClickOnce, except one that comes within 500 ms of the previous click on
 * this listener. A dropped click still resets the timer. last_time starts at 0, so the first click
 * always goes through.
 */
public abstract class BaseViewOnClickListener implements View.OnClickListener {
    private long last_time;

    @Override
    public void onClick(View v) {
        long current_time = System.currentTimeMillis();
        long d_time = current_time - last_time;
        if (d_time < 500) {
            last_time = current_time;
        } else {
            last_time = current_time;
            onClickOnce(v);
        }
    }

    public abstract void onClickOnce(View v);
}
