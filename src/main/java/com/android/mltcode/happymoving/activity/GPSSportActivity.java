/*
 * Controls a GPS sport session held by the LocationManager singleton and shows its elapsed time
 * and progress figures. The start, pause/resume and stop buttons call the manager and swap which
 * buttons are visible. A self-rescheduling Runnable redraws the elapsed time once a second while
 * the activity is resumed and a session has started. Distance, steps, calories and pace arrive as
 * SportProcessMessage events delivered on the main thread. When the screen reopens during a
 * session, onCreate restores the button state from the manager.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.event.SportProcessMessage;
import com.android.mltcode.happymoving.location.LocationManager;
import com.android.mltcode.happymoving.utils.ContextUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GPSSportActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvDistance;
    private TextView tvTime;
    private TextView tvCalorie;
    private TextView tvPace;
    private TextView tvStep;
    private Button btnStart;
    private Button btnResume;
    private Button btnStop;

    /**
     * True while mTicker is scheduled; startTimer and stopTimer check it so that only one tick
     * chain ever runs.
     */
    private boolean mShouldRunTicker;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpssport);
        initTitleBar(R.string.gps_running);
        // Registered here and unregistered in onDestroy, so events still update the fields while
        // the activity is paused.
        EventBus.getDefault().register(this);

        ImageView mImageView = (ImageView) findViewById(R.id.menu_iv);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageResource(R.mipmap.calendar_icon);
        mImageView.setOnClickListener(this);

        btnStart = (Button) findViewById(R.id.btn_start);
        btnResume = (Button) findViewById(R.id.btn_resume);
        btnStop = (Button) findViewById(R.id.btn_stop);
        btnStart.setOnClickListener(this);
        btnResume.setOnClickListener(this);
        btnStop.setOnClickListener(this);

        tvDistance = ((TextView)findViewById(R.id.distance_tv));
        tvTime = (TextView) findViewById(R.id.time_tv);
        tvCalorie = (TextView) findViewById(R.id.calorie_tv);
        tvPace = (TextView) findViewById(R.id.pace_tv);
        tvStep = (TextView) findViewById(R.id.step_tv);

        // Reopening during a session shows the resume/pause and stop buttons. The label is
        // switched to resume only when the session is paused; otherwise the layout's text stays.
        if(LocationManager.getManager().isPause() || LocationManager.getManager().isStart()){
            btnResume.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.GONE);
            if(LocationManager.getManager().isPause()){
                btnResume.setText(R.string.resume_spost);
            }

            onTimeChanged();
            LocationManager.getManager().refreshProcessData(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu_iv:
                startActivity(new Intent(GPSSportActivity.this, SportsRecorderActivity.class));
                break;

            case R.id.btn_start:
                btnResume.setVisibility(View.VISIBLE);
                btnStop.setVisibility(View.VISIBLE);
                btnStart.setVisibility(View.GONE);
                tvDistance.setText("0");
                tvStep.setText("0");
                tvCalorie.setText("0");
                // This placeholder uses the same minutes'seconds'' pattern that onProcessDataEvent
                // writes.
                tvPace.setText("0'0''");

                // The session has to be started before startTimer, because startTimer only ticks
                // when isStart is true.
                LocationManager.getManager().startSports();
                startTimer();

                break;
            case R.id.btn_resume:
                // One button toggles the session, and the manager's pause state decides which way
                // it goes.
                if(LocationManager.getManager().isPause()){
                    LocationManager.getManager().resumeSports();
                    btnResume.setText(R.string.pause_spost);
                    startTimer();
                }else {
                    LocationManager.getManager().pauseSports();
                    btnResume.setText(R.string.resume_spost);
                    stopTimer();
                }
                break;
            case R.id.btn_stop:
                btnResume.setVisibility(View.GONE);
                btnStop.setVisibility(View.GONE);
                btnStart.setVisibility(View.VISIBLE);
                LocationManager.getManager().stopSports();
                stopTimer();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessDataEvent(SportProcessMessage message){
        // The event array holds distance, steps, calories and pace, in that order. Distance is
        // divided by 1000, so 2500 shows as 2.50 via getTwoDecimalString.
        float distance = (float)message.getObjects()[0] / 1000f;
        tvDistance.setText(ContextUtil.getTwoDecimalString(distance));
        tvStep.setText(String.valueOf((int) message.getObjects()[1]));
        tvCalorie.setText(String.valueOf((int) message.getObjects()[2]));
        int paceSeconds = (int) message.getObjects()[3];
        // Pace is given in seconds; 330 shows as 5'30''.
        tvPace.setText(String.format("%d'%02d''", paceSeconds / 60 , paceSeconds % 60));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the time display after the screen returns; startTimer does nothing if no
        // session is started.
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void startTimer(){
        // The flag check stops a second call, for example the start click followed by onResume,
        // from running two chains.
        if(!mShouldRunTicker  && LocationManager.getManager().isStart()){
            mShouldRunTicker = true;
            mTicker.run();
        }
    }

    private void stopTimer(){
        if(mShouldRunTicker){
            mShouldRunTicker = false;
            mHandler.removeCallbacks(mTicker);
            // shows the time the session stopped or paused at, which the last tick may not have
            onTimeChanged();
        }
    }

    // refreshes the time display and reschedules itself on the next full second
    private final Runnable mTicker = new Runnable() {
        public void run() {
            onTimeChanged();
            long start = SystemClock.uptimeMillis();
            // Rounds up to the next whole second of uptime: a start of 12345 ms schedules the next
            // tick at 13000.
            long next = start + (1000 - start % 1000);
            mHandler.postAtTime(mTicker, next);
        }
    };

    private void onTimeChanged(){
        // Duration is in whole seconds; 3725 shows as 01:02:05.
        int duration = LocationManager.getManager().getDuration();
        int hours = duration / (60 * 60);
        int minutes = (duration / 60) % 60;
        int seconds = duration % 60;
        tvTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
    }

}
