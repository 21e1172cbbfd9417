// placeholder until #11
package com.android.mltcode.happymoving.activity;

import com.android.mltcode.happymoving.BaseActivity;

public class SettingsActivity extends BaseActivity {
}
