package com.cyririo.template.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes an item click on to onItemClickOnce, except one that comes within 500 ms of the previous
 * item click on this listener. A dropped click still resets the timer.
 */
public abstract class BaseOnItemClickListener implements AdapterView.OnItemClickListener {
    private long last_time;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long current_time = System.currentTimeMillis();
        long d_time = current_time - last_time;
        if (d_time < 500) {
            last_time = current_time;
        } else {
            last_time = current_time;
            onItemClickOnce(parent, view, position, id);
        }
    }

    public abstract void onItemClickOnce(AdapterView<?> parent, View view, int position, long id);
}
