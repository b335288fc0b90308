package com.cyririo.template;

import android.support.v4.app.FragmentActivity;

/**
 * 所有二级页面的基类
 *
 */
public class BaseActivity extends FragmentActivity {
}
