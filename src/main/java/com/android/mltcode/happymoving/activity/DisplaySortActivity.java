// placeholder until #13
package com.android.mltcode.happymoving.activity;

import com.android.mltcode.happymoving.BaseActivity;

public class DisplaySortActivity extends BaseActivity {
}
