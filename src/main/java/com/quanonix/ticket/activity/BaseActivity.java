package com.quanonix.ticket.activity;

import android.app.Activity;

/**
 * 类说明：所有页面的基类
 */
public class BaseActivity extends Activity {
}
