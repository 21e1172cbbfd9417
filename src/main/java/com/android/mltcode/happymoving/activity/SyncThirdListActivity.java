/*
 * Builds the sync-targets screen: after the layout and title bar are set up, the strava_tv row is
 * wired to open SyncStravaActivity. No result comes back, and no other view on the screen reacts
 * to taps.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;

/**
 * The third parties the runs can be synced to (Strava), each opening its link screen.
 */
public class SyncThirdListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_third_list);
        initTitleBar(R.string.sync_third);
        findViewById(R.id.strava_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SyncThirdListActivity.this, SyncStravaActivity.class));
            }
        });
    }
}
