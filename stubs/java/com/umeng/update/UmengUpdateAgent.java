/*
 * Stand-in for the Umeng update SDK, which no registry serves. Written from HomeFragmentActivity
 * and SettingActivity: update() checks for a newer version and reports to the listener. There is
 * no update server here, so every check finds no newer version: update() posts status 1 (none) with
 * no response to the registered listener on the main thread. The other setters keep their values.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static boolean updateAutoPopup = true;
    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener updateListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(1, null);
            }
        });
    }

    // Only reached with status 0, which never comes: there is no newer version to show.
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
