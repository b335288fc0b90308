/*
 * Stand-in for the Umeng update SDK, which no registry serves: the listener SettingActivity sets to
 * hear the result of an update check (0 a newer version, 1 none, 3 timeout).
 */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
