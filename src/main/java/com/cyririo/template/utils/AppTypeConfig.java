package com.cyririo.template.utils;

import android.os.Environment;

/**
 * The app's folders on external storage. Both folder constants end with "/".
 */
public class AppTypeConfig {
    public static final String STORAGEPATH = getNormalSDCardPath() + "/MoeGr_GF/";
    public static final String APPTEMPIMAGE = STORAGEPATH + "temp_images/";

    /**
     * The external storage root, without a trailing "/".
     */
    public static String getNormalSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The current time in milliseconds as text, used as part of a file name.
     */
    public static String getPhoneCurrentTime() {
        return System.currentTimeMillis() + "";
    }
}
