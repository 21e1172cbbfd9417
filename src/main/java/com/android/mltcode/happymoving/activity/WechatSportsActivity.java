// placeholder until #12
package com.android.mltcode.happymoving.activity;

import com.android.mltcode.happymoving.BaseActivity;

public class WechatSportsActivity extends BaseActivity {
}
