/*
 * Stand-in for the Tencent X5 browser engine SDK, which no registry serves. MyApplication only
 * asks it to preload its engine; there is no X5 engine here, so there is nothing to preload.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public static void preInit(Context context) {
    }
}
