// placeholder until #15
package com.android.mltcode.happymoving.activity;

import com.android.mltcode.happymoving.BaseActivity;

public class SyncThirdListActivity extends BaseActivity {
}
