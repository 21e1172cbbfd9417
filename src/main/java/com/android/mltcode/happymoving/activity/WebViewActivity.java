// placeholder until #16
package com.android.mltcode.happymoving.activity;

import com.android.mltcode.happymoving.BaseActivity;

public class WebViewActivity extends BaseActivity {
}
