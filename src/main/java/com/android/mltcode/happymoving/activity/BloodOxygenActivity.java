// placeholder until #9
package com.android.mltcode.happymoving.activity;

import com.android.mltcode.happymoving.BaseActivity;

public class BloodOxygenActivity extends BaseActivity {
}
