// placeholder until #15
package com.android.mltcode.happymoving.activity;

import com.android.mltcode.happymoving.BaseActivity;

public class SyncStravaActivity extends BaseActivity {
}
