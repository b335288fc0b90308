/*
 * Stand-in for the Umeng social SDK's WeChat callback screen, which no registry serves. The app's
 * WXEntryActivity extends it unchanged. WeChat would start it to hand back a share or login
 * result; there is no WeChat here, so it has nothing to handle and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
