/*
 * Runs the home screen of a wristband companion app. It shows today's steps, heart rate, sleep,
 * blood pressure, blood oxygen, next alarm and the bracelet link state, reading them from the
 * LitePal database whenever the screen resumes. Bracelet data reaches public methods registered by
 * name with BraceletManager, and connection events arrive as EventBus posts. Each data method
 * stores rows, queues new readings on DataUploader and refreshes its view on the main thread. A
 * Handler drives bind retries and a connection timeout, and a broadcast receiver reacts to
 * Bluetooth power and bond changes; all of these are registered in onCreate and released in
 * onDestroy.
 */
package com.android.mltcode.happymoving.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.SportResultState;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.bean.SprotProcessBean;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SexMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.BaseMainActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.BloodORowItem;
import com.android.mltcode.happymoving.database.BloodPRowItem;
import com.android.mltcode.happymoving.database.ClockRowItem;
import com.android.mltcode.happymoving.database.HeartrateRowItem;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.database.SleepRowItem;
import com.android.mltcode.happymoving.database.SportsResultItem;
import com.android.mltcode.happymoving.database.SportsRowItem;
import com.android.mltcode.happymoving.database.StepRowItem;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.event.RefreshMessage;
import com.android.mltcode.happymoving.event.EventMessageType;
import com.android.mltcode.happymoving.notice.NotificationService;
import com.android.mltcode.happymoving.process.Service1;
import com.android.mltcode.happymoving.protocol.WristbandProtocol;
import com.android.mltcode.happymoving.protocol.model.BloodOxygenModel;
import com.android.mltcode.happymoving.protocol.model.BloodPressureModel;
import com.android.mltcode.happymoving.protocol.model.HeartRateModel;
import com.android.mltcode.happymoving.protocol.model.SleepModel;
import com.android.mltcode.happymoving.protocol.model.SportsResultModel;
import com.android.mltcode.happymoving.protocol.model.StepModel;
import com.android.mltcode.happymoving.service.DataUploader;
import com.android.mltcode.happymoving.service.MainService;
import com.android.mltcode.happymoving.update.AppUpdater;
import com.android.mltcode.happymoving.utils.ActivityCollector;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.utils.DateUtils;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.android.mltcode.happymoving.utils.TimeUtils;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.android.mltcode.happymoving.view.CircleProgressBar;
import com.android.mltcode.happymoving.view.HomeItemView;
import com.android.mltcode.happymoving.view.PullToRefreshLayout;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * Home activity and click listener for its tiles. The strings passed to addCallback match the
 * names of public methods in this class, so a rename on one side must be made on the other as
 * well.
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener {

    /**
     * What codes for myHandler. Code 0 has no constant: it is the connection timeout posted by
     * initConnectStatus.
     */
    private final int MSG_BIND_DEVICE = 1;
    private final int MSG_REFRESH_TIMEOUT = 2;

    private TextView tvCalorie;
    private TextView tvDistance;
    private TextView tvStep;
    private CircleProgressBar stepProgress;
    private TextView tvTarget;
    private View btnShare;
    private ImageView btnRun;
    /**
     * Static, so the last reported percentage outlives this activity instance. 0 means nothing has
     * been received yet, and initConnectStatus replays any positive value.
     */
    private static int battery;
    private HomeItemView hvBattery;
    private HomeItemView hvHeartrate;
    private HomeItemView hvBloodP;
    private HomeItemView hvBloodO;
    private HomeItemView hvSleep;
    private HomeItemView hvClock;
    private TextView tvBattery;
    private View mBloodMidLine;
    /**
     * Main-thread handler for three delayed messages: 0 is the 2-minute connection timeout from
     * initConnectStatus, MSG_BIND_DEVICE is the 15-second bind retry scheduled by sendBindCmd, and
     * MSG_REFRESH_TIMEOUT closes the pull-to-refresh spinner.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The state is checked again when the message fires, so a connection made during
                // the wait leaves the label alone. The isFinishing guard keeps a closing
                // activity's views untouched.
                if (!BraceletManager.getManager().isConnected() && !MainActivity.this.isFinishing()) {
                    hvBattery.setValue(getResources().getString(R.string.disconnected));
                }
            } else if (msg.what == MSG_BIND_DEVICE) {
                // Resending here and rescheduling inside sendBindCmd form a retry loop every 15
                // seconds. The loop ends once the bracelet reports bonded or the link drops.
                if (BraceletManager.getManager().isConnected() && !BraceletManager.getManager().isBonded()) {
                    sendBindCmd();//发送 绑定设备
                }
            } else if (msg.what == MSG_REFRESH_TIMEOUT) {
                // Closes the spinner with the same code that the REFRESH_FAIL event uses.
                refreshLayout.refreshFinish(1);
            }
        }
    };
    /**
     * Clock text of the last finished sync, set in onSyncStatusReceived. It is null until then and
     * is passed to DeviceSettingsActivity as the sync_time extra.
     */
    private String syncTimes;
    /**
     * Parses the yyyy-MM-dd date strings of bracelet records. Every use in this class runs on the
     * main thread, so this one shared instance is never used by two threads at once.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Action of the broadcast that startAlarm schedules for the next alarm time.
     */
    private static final String ACTION_CLOCK_CLEAN = "com.android.mltcode.action.CLOCK_CLEAN";
    /**
     * Set when the profile-completion screen is launched, so completeMaterial opens it at most
     * once per activity instance.
     */
    private boolean isCompleteMaterial;
    private boolean isAgree;

    /**
     * Returns false at the first permission in authComArr that the package does not hold. An empty
     * array counts as complete.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String permission : this.authComArr) {
            if (pm.checkPermission(permission, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requstPermissions() {
        // Runtime permissions exist only from API 23. Below that, or when every permission is
        // already held, the notice services start at once; otherwise they start from
        // onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= 23
                && !hasCompletePhoneAuth()) {
            requestPermissions(this.authComArr, REQUEST_CODE_PERMISSION);
        } else {
            startNoticeServices();
        }
    }

    /**
     * 当请求权限被允许以后
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // The notice services start whatever the user chose, so they also run when some
            // permissions were denied.
            startNoticeServices();
            for (int i = 0; i < permissions.length; i++) {
                // Device-id login and the config init need READ_PHONE_STATE, so they run only when
                // that permission was granted in this round.
                if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        App.mHoinIOT.loginByDeviceId();
                        App.initUMConfigure(this.getApplicationContext());
                        CommCenterLog.e(TAG, "PERMISSION_GRANTED READ_PHONE_STATE");
                    }
                }
            }
        } else if (requestCode == AppUpdater.REQUEST_CODE) {
            // Results for the updater's own permission request are handed back to it.
            AppUpdater.getAppUpdater().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the results of screens that the updater launched with its request code.
        if (requestCode == AppUpdater.REQUEST_CODE) {
            AppUpdater.getAppUpdater().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBarHeight();

        // BraceletManager must be initialised before bindService below calls getManager to
        // register callbacks and connect.
        BraceletManager.init(this.getApplicationContext());

        // Service1 is started only when the primary ABI is neither arm64-v8a nor x86_64.
        if(!(Build.CPU_ABI.equals("arm64-v8a") || Build.CPU_ABI.equals("x86_64"))){//Service1 只在非 arm64-v8a / x86_64 上启动
            startService(new Intent(this, Service1.class));
        }

        // Registered before bindService starts a connection, so the connect events that follow
        // find this subscriber.
        EventBus.getDefault().register(this);

        hvBattery = (HomeItemView) findViewById(R.id.battery_hv);
        hvSleep = (HomeItemView) findViewById(R.id.sleep_hv);
        hvHeartrate = (HomeItemView) findViewById(R.id.heartrate_hv);
        hvClock = (HomeItemView) findViewById(R.id.clock_hv);
        hvBloodP = (HomeItemView) findViewById(R.id.blood_p_hv);
        hvBloodO = (HomeItemView) findViewById(R.id.blood_o_hv);

//步数
        tvStep = (TextView) findViewById(R.id.step_tv);
//距离
        tvDistance = (TextView) findViewById(R.id.distance_tv);
//卡路里
        tvCalorie = (TextView) findViewById(R.id.calorie_tv);
//分享
        btnShare = findViewById(R.id.iv_share);
        btnShare.setOnClickListener(this);
//步数进度环
        stepProgress = (CircleProgressBar) findViewById(R.id.step_progress);
//目标
        tvTarget = (TextView) findViewById(R.id.target_tv);
//跑步图片按钮  点击事件
        btnRun = (ImageView) findViewById(R.id.run_btn);
        btnRun.setOnClickListener(this);
//电量
        tvBattery = (TextView) findViewById(R.id.battery_tv);
        //下拉刷新
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh starts an upload. The spinner is closed either right away by uploadData
        // or later by onRefreshMessageEvent.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                uploadData();
            }
        });
        mBloodMidLine = findViewById(R.id.blood_line);

        // Adds the bracelet callbacks, then starts auto-connect to the saved device.
        bindService();

        requstPermissions();

        // Draws the device tile for the connection state that exists at this moment.
        initConnectStatus();

        // Listens for Bluetooth power, bond and pairing changes and for the user-info change
        // action until onDestroy.
        registerReceiver();
        //隐私协议  是否同意是全局的，做个标记就 ok
        isAgree = Settings.bracelet().getBoolean("key_privacy_policy", false);
        //完善资料
        completeMaterial();//这个会弹一个新页面出来

        // Shows a dialog when notification access is missing; otherwise keeps the collector
        // service running.
        checkNotification();
    }

    private PullToRefreshLayout refreshLayout;
    /**
     * Last sports result received, kept only in memory. It stops the same session from being
     * queued for upload twice in a row.
     */
    private SportsReult lastSportsResult;

    private void completeMaterial() {//完善个人资料
        // Opens the profile screen only for a logged-in user whose birthday is empty, and only
        // once per instance. The receiver calls this again after a user-info change.
        if (MainService.getLoginState() && (!isCompleteMaterial) &&
                TextUtils.isEmpty(UserBean.getInstance().birthday)) {
            isCompleteMaterial = true;
            Intent intent = new Intent(this, CompleteMaterialActivity.class);
            startActivity(intent);
        }
    }

    private void updateUI() {
        // Every query below filters on today's yyyy-MM-dd date. Those ordered by timestamps
        // descending put today's latest record at index 0.
        String curDate = DateUtils.getTodayYMD();
        List<SportsRowItem> sports = DataSupport.order("timestamps desc").where("date=?", curDate).find(SportsRowItem.class);//步数结果 同步步数时，就存在数据库
        if (sports != null && sports.size() > 0) {//当天的，最新的一条
            initStep(sports.get(0));
        } else {
            initStep(null);
        }


        List<HeartrateRowItem> heartrates = DataSupport.order("timestamps desc").where("date=?", curDate).find(HeartrateRowItem.class);
        if (heartrates != null && heartrates.size() > 0) {
            initHeartRate(heartrates.get(0));
        } else {
            initHeartRate(null);
        }

        initSleep();

        List<BloodPRowItem> bloodPressures = DataSupport.order("timestamps desc").where("date=?", curDate).find(BloodPRowItem.class);
        if (bloodPressures != null && bloodPressures.size() > 0) {
            // Example: high 120 and low 80 show as 120/80 mmHg.
            hvBloodP.setValue(String.format("%d/%d mmHg", bloodPressures.get(0).getHigh(), bloodPressures.get(0).getLow()));
        } else {
            hvBloodP.setValue("--");
        }
        List<BloodORowItem> bloodOxygens = DataSupport.order("timestamps desc").where("date=?", curDate).find(BloodORowItem.class);
        if (bloodOxygens != null && bloodOxygens.size() > 0) {
            // The percent sign is appended outside String.format, so 98 shows as 98% Hb without
            // needing an escape.
            hvBloodO.setValue(String.format("%d", bloodOxygens.get(0).getValue()) + "% Hb");
        } else {
            hvBloodO.setValue("--%");
        }
        initClock();

    }

    /**
     * Starts an upload only when the network is up, the bracelet serial number is known and the
     * IoT client is connected. Otherwise the spinner is closed at once with the failure code, so
     * it does not keep spinning.
     */
    private void uploadData() {
        if (ContextUtil.isNetworkAvailable(getApplicationContext()) &&
                !TextUtils.isEmpty(WristbandProtocol.getBraceletSN())
                && HoinIOT.getInstance(getApplicationContext()).isConnect()) {
            DataUploader.getInstance(App.getContext()).start();
        } else {
            refreshLayout.refreshFinish(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMessageEvent(RefreshMessage event) {
        // Any pending refresh timeout is dropped first, so it cannot close a later refresh.
        myHandler.removeMessages(MSG_REFRESH_TIMEOUT);
        if (event.getType() == EventMessageType.REFRESH_FINISH) {
            refreshLayout.refreshFinish(0);
            // Only a successful finish records the upload time.
            Settings.bracelet().putLong("key_last_upload_timemillis",
                    System.currentTimeMillis());
        } else if (event.getType() == EventMessageType.REFRESH_FAIL) {
            refreshLayout.refreshFinish(1);
        }
    }

    private void initConnectStatus() {
        // The percentage stays hidden until onBatteryReceived, or the replay below, shows it.
        tvBattery.setVisibility(View.INVISIBLE);//电量TextView 不显示
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//蓝牙默认适配器
        String address = Settings.bracelet().getString("key_latst_connected_mac", "");//保存的蓝牙mac地址
        // Cancels any earlier connection timeout, so repeated calls keep at most one pending.
        myHandler.removeMessages(0);//删除 原来的连接超时msg
        if (BraceletManager.getManager().isConnected()) {
            hvBattery.setValue(getResources().getString(R.string.connected));  //连接状态是 连接
            //电量 在0-100之间
            if (battery > 0) //battery 是静态变量，默认值是0
                onBatteryReceived(BatteryMode.CHARGING, battery);//显示上次收到的电量
            // The blood tiles depend on the functions the connected bracelet reports. The divider
            // is hidden only when neither function is available.
            hvBloodO.setVisibility(isAvailableBloodOxygen() ? View.VISIBLE : View.INVISIBLE);//血氧，蓝牙功能
            hvBloodP.setVisibility(isAvailableBloodPressure() ? View.VISIBLE : View.INVISIBLE);
            if (!isAvailableBloodPressure() && !isAvailableBloodOxygen()) {
                mBloodMidLine.setVisibility(View.INVISIBLE);
            }
        } else if (TextUtils.isEmpty(address)) {//没有保存的连接过的 地址
            // With no saved device the tile asks the user to bind, and the method returns early so
            // the saved-name step below does not overwrite the name.
            hvBattery.setName(getString(R.string.device));
            hvBattery.setValue(getResources().getString(R.string.click_bind_device));
            hvBattery.setDetail(getResources().getString(R.string.click_bind_device));
            return;
        } else if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {//蓝牙打开状态
            hvBattery.setValue(getResources().getString(R.string.connecting1));
            // 120 * 1000 ms is 2 minutes. If the bracelet is still not connected then, message 0
            // switches the label to disconnected.
            myHandler.sendEmptyMessageDelayed(0, 120 * 1000);//延时msg
        } else {
            hvBattery.setValue(getResources().getString(R.string.disconnected));//蓝牙关闭时 显示 手环已断开连接
        }
        String name = Settings.bracelet().getString("key_latst_connected_name", "");  //最近连接的蓝牙设备的名字
        // An empty saved name falls back to the generic device label.
        hvBattery.setName(TextUtils.isEmpty(name) ? getString(R.string.device) : name); //设备名字
    }

    private void checkNotification() {//检测App是否允许通知访问，需要使用系统权限，该方法判断是否授权
        if (!NotificationService.isEnabled(this)) {//如果没有，则弹框提示，并且跳转到 设置界面
            DialogUtil.showMsgDialog(this, R.string.tips_title, R.string.need_notification_access,
                    R.string.known, new DialogUtil.DialogClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            // Only the positive button opens the system access settings; the other
                            // two buttons just close the dialog.
                            NotificationService.openNotificationAccess(mContext);
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClickEd(Dialog dialog, String text) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        } else {
            NotificationService.ensureCollectorRunning(this);//保证通知服务的正常运行
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads today's values from the database each time the screen returns. It then asks the
        // bracelet for a full sync, whose callbacks refresh the views again.
        updateUI();
        syncBraceletData(SyncDataMode.ALL);
        NotificationService.ensureCollectorRunning(getApplicationContext());
        // Also tries an upload on each resume. When its conditions fail, uploadData only closes
        // the spinner.
        uploadData();
        if (BraceletManager.getManager().isConnected()) {
            // updateWeather itself limits requests to one every 3 hours.
            updateWeather();
        }
    }

    /**
     * Shows the first stored alarm, in findAll order, that is switched on, repeats on today's
     * weekday and falls later today. The first match wins even if another match stored after it
     * rings sooner.
     */
    private void initClock() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). week - 1 gives 0 for Sunday, the form
        // compareWeek expects.
        int week = cal.get(Calendar.DAY_OF_WEEK);
        DebugLogger.d(TAG, "week=" + (week - 1) + "," + "HOUR:" + hour + "," + minute);
        ClockRowItem clockRowItem = null;
        List<ClockRowItem> clocks = DataSupport.findAll(ClockRowItem.class);
        if (clocks != null || clocks.size() > 0) {
            for (int i = 0; i < clocks.size(); i++) {
                ClockRowItem clock = clocks.get(i);
                if (clock.getOpened() == SwithMode.ON.ordinal() &&
                        compareWeek((byte) clock.getRepeat(), week - 1)) {
                    // Compares minutes since midnight. Example: now 08:30 is 510 and an alarm at
                    // 09:15 is 555, so the alarm qualifies; an alarm at exactly 08:30 does not.
                    if ((clock.getHour() * 60 + clock.getMinute())
                            > (hour * 60 + minute)) {
                        clockRowItem = clock;
                        break;
                    }
                }
            }
        }
        if (clockRowItem != null) {
            showClock(clockRowItem);
        } else {
            hvClock.setValue(getString(R.string.today_no_alarm));
        }
    }

    /**
     * Splits a byte into 8 flags, least significant bit first. Example: 5 (binary 00000101) gives
     * [1,0,1,0,0,0,0,0].
     */
    private byte[] getBit(byte value) {
        byte[] array = new byte[8];
        for (int i = 0; i < 8; ++i) {
            array[i] = (byte) (value >> i & 0b1);
        }
        return array;
    }

    /**
     * Maps the day to a bit of the repeat mask, with Monday at bit 0 and Sunday at bit 6. Example:
     * Wednesday gives week 3 and index 2; repeat 5 has bit 2 set, so it matches.
     */
    private boolean compareWeek(byte repeat, int week) {
        byte[] bit = getBit(repeat);
        int index = week == 0 ? 6 : (week - 1);
        // Guards against an index past the 8 flags. For week values 0 to 6 the index is always 0
        // to 6.
        if (index < bit.length) {
            return bit[index] == 1;
        }
        return false;
    }

    private void showClock(ClockRowItem clock) {
        // Example: an alarm at 7:05 shows 07:05 followed by the alarm label.
        hvClock.setValue(String.format("%02d:%02d %s", clock.getHour(), clock.getMinute(), getString(R.string.alarm)));
        startAlarm(clock);
    }

    //在闹钟时间点（RTC_WAKEUP）发送 ACTION_CLOCK_CLEAN 广播
    private void startAlarm(ClockRowItem clock) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_CLOCK_CLEAN);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // action, so each call leaves one scheduled broadcast.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Only hour and minute are replaced; the date, seconds and milliseconds stay those of the
        // current moment.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, clock.getHour());
        c.set(Calendar.MINUTE, clock.getMinute());
        // setExactAndAllowWhileIdle exists from API 23 and can fire while the device is idle;
        // older releases use setExact.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
        }
    }

    /**
     * Request code for the startup permission request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;

    @Override
    protected void onPause() {
        super.onPause();
        // Sends CLOSE, which syncBraceletData forwards only when the previous mode it sent was
        // ALL.
        syncBraceletData(SyncDataMode.CLOSE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate: bracelet callbacks, notice services, the
        // broadcast receiver and EventBus.
        unbindService();
        stopNoticeServices();
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Callbacks are registered before connecting, so data produced right after the connection is
     * delivered here.
     */
    private void bindService() {
        addCallbacks();
        startAutoConnect();
    }

    private void startAutoConnect() {
        String address = Settings.bracelet().getString("key_latst_connected_mac", "");//手机最后一次绑定的设备MAC
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();//获取蓝牙适配器
        // Nothing happens without a saved address or with Bluetooth off. The receiver calls this
        // again when Bluetooth turns on.
        if (TextUtils.isEmpty(address) || !defaultAdapter.isEnabled()) {//地址为空，蓝牙没有打开，那什么都不用做了
            return;
        }
        //能够进行自动连接
        Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();//返回已经绑定的设备
        BluetoothDevice device = null;
        for (BluetoothDevice dev : bondedDevices) {//从已经绑定的设备中，匹配需要连接的设备
            if (address.equals(dev.getAddress())) {
                device = dev;
                break;
            }
        }
        // A device found in the system bond list is passed as the object; otherwise the manager is
        // given the raw address.
        if (device != null) {
            BraceletManager.getManager().connect(device);//已配对的设备，直接连接
        } else {
            BraceletManager.getManager().connect(address);//按地址连接
        }
    }

    private void unbindService() {
        removeCallbacks();
    }

    /*
    * 注意想收到消息，必须注册给BraceletManager
    * */
    private void addCallbacks() {
        // removeCallbacks lists these same eleven names, so any name added here must be removed
        // there as well.
        BraceletManager.getManager().addCallback("onSportsDataReceived", this);
        BraceletManager.getManager().addCallback("onSleepDataReceived", this);
        BraceletManager.getManager().addCallback("onHeartrateReceived", this);
        BraceletManager.getManager().addCallback("onBloodPressureReceived", this);
        BraceletManager.getManager().addCallback("onBloodOxygenReceived", this);
        BraceletManager.getManager().addCallback("onBatteryReceived", this);
        BraceletManager.getManager().addCallback("onSyncStatusReceived", this);

        BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);

        BraceletManager.getManager().addCallback("onTargetReceived", this);
        BraceletManager.getManager().addCallback("onSportsResultReceiver", this);
        BraceletManager.getManager().addCallback("onSportsStateChangeReceive", this);
    }

    private void removeCallbacks() {
        BraceletManager.getManager().removeCallback("onSportsDataReceived", this);
        BraceletManager.getManager().removeCallback("onSleepDataReceived", this);
        BraceletManager.getManager().removeCallback("onHeartrateReceived", this);
        BraceletManager.getManager().removeCallback("onBloodPressureReceived", this);
        BraceletManager.getManager().removeCallback("onBloodOxygenReceived", this);
        BraceletManager.getManager().removeCallback("onBatteryReceived", this);
        BraceletManager.getManager().removeCallback("onSyncStatusReceived", this);

        BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);

        BraceletManager.getManager().removeCallback("onTargetReceived", this);
        BraceletManager.getManager().removeCallback("onSportsResultReceiver", this);
        BraceletManager.getManager().removeCallback("onSportsStateChangeReceive", this);
    }

    @Override
    public void onClick(View v) {
        DebugLogger.d(TAG, "Device connect status isConnected=" + BraceletManager.getManager().isConnected()
                + "  isBond=" + BraceletManager.getManager().isBonded());
        boolean noBandSaved;
        switch (v.getId()) {
            case R.id.battery_hv:
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) //主页的蓝牙  没有  打开，直接点击这个强制打开蓝牙
                    BluetoothAdapter.getDefaultAdapter().enable();
                else {//打开蓝牙
                    noBandSaved = TextUtils.isEmpty(Settings.bracelet().getString("key_latst_connected_mac", ""));//没有保存的绑定设备
                    if (noBandSaved && !BraceletManager.getManager().isConnected())//没有连接也没有绑定设备，启动绑定设备界面
                        startActivity(new Intent(this, BindDeviceActivity.class));
                    else//设备设置界面
                        startActivity(new Intent(this, DeviceSettingsActivity.class).putExtra("sync_time", syncTimes));
                }
                break;
            case R.id.sleep_hv://弹出 睡眠 界面
                startActivity(new Intent(this, SleepActivity.class));
                break;
            case R.id.heartrate_hv://同步心率数据，弹出 心率 界面
                // Requests a heart-rate sync before opening the screen, so fresh readings can
                // arrive through onHeartrateReceived.
                syncBraceletData(SyncDataMode.HEARTRATE);
                startActivity(new Intent(this, HeartRateActivity.class));
                break;
            case R.id.clock_hv://闹钟界面
                if (BraceletManager.getManager().isConnected())
                    startActivity(new Intent(this, ClockActivity.class));
                else ToastUtils.showShort(getApplicationContext(), getString(R.string.disconnected_band));
                break;
            case R.id.blood_p_hv://血压界面
                // This uses return rather than break: the tap does nothing when the bracelet has
                // not reported the function.
                if (!isAvailableBloodPressure()) return;
                syncBraceletData(SyncDataMode.BLOODPRESSURE);
                startActivity(new Intent(this, BloodPressureActivity.class));
                break;
            case R.id.blood_o_hv://血氧界面
                if (!isAvailableBloodOxygen()) return;
                syncBraceletData(SyncDataMode.BLOODOXYGEN);
                startActivity(new Intent(this, BloodOxygenActivity.class));
                break;
            case R.id.step_ll://步数界面
                startActivity(new Intent(this, StepActivity.class));
                break;
            case R.id.head_iv:
                startActivity(new Intent(this, MyActivity.class));
                break;
            case R.id.iv_share:
                if (!isBandDevice()) return;//判断是否 绑定过手环设备
                startActivity(new Intent(this, GPSSportActivity.class));
                break;
            case R.id.run_btn://跑步事件
                if (!isBandDevice()) return;
                // Needs a reported sports capability. Each link of the chain is null-checked
                // because the command sender and its function list may not exist yet.
                if (BraceletManager.getManager().getCmdSender() != null &&
                        BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null
                        && BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableSports()) {
                    // The tag and image are set to the start state before the recorder screen
                    // opens.
                    btnRun.setTag("start");
                    btnRun.setImageResource(R.mipmap.ic_run_start);
                    startActivity(new Intent(this, SportsRecorderActivity2.class));
                }
                break;
        }
    }

    /**
     * True when a bracelet MAC is saved; otherwise shows a toast and returns false.
     */
    private boolean isBandDevice() {
        String address = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort(getApplicationContext(), R.string.please_band_device);
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Moving the task to the back keeps this activity, its bracelet callbacks and its receiver
        // alive instead of finishing it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键只把应用退到后台
            moveTaskToBack(true);
            return true;//其他事件不受影响
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Step count currently shown. onTargetReceived reapplies it after changing the ring's maximum,
     * and showDisConnectedView resets it to 0.
     */
    private int curStep;

    private void initStep(SportsRowItem stepItem) {
        // The target defaults to 5000 until the bracelet reports one through onTargetReceived.
        int targetStep = Settings.bracelet().getInt("key_target", 5000);//从配置文件获取目标
        stepProgress.setMaxProgress(targetStep);
        tvTarget.setText(String.format("%s %d", getString(R.string.target), targetStep));//还是 要 配置文件获取的
        // null clears the display to zeros but leaves curStep unchanged.
        if (stepItem == null) {
            tvDistance.setText(ContextUtil.getDistanceString(0));//单位问题
            tvCalorie.setText("0kcal");
            tvStep.setText("0");
            stepProgress.setProgress(0);
        } else {
            curStep = stepItem.getStep();//当前步数
            stepProgress.setProgress(curStep);//当前步数改进度条
            tvStep.setText(String.valueOf(curStep));//当前步数
            tvDistance.setText(ContextUtil.getDistanceString(stepItem.getDistance()));
            // Calories are divided by 1000 to show kcal. Any value under 1000, such as 800, shows
            // 0kcal.
            if (stepItem.getCalorie() < 1000) {
                tvCalorie.setText("0kcal");
            } else {
                tvCalorie.setText(stepItem.getCalorie() / 1000 + "kcal");
            }
        }
    }

    /**
     * Shows the first stored row for today. The duration is split into hours and minutes, so 455
     * shows as 07 and 35.
     */
    private void initSleep() {
        String curDate = DateUtils.getTodayYMD();//年月日
        // A null date from getTodayYMD also shows the placeholder.
        if (curDate != null) {//直接 从数据库查
            List<SleepRowItem> sleeps = DataSupport.where("date=?", curDate).find(SleepRowItem.class);
            if (sleeps != null && sleeps.size() > 0) {
                SleepRowItem sleep = sleeps.get(0);
                hvSleep.setValue(String.format("%02d %s %02d %s", (sleep.getSleepDuration() / 60),
                        getString(R.string.hour), sleep.getSleepDuration() % 60, getString(R.string.minite)));//当前的日期的睡眠数据的展示，包括小时与分钟
            } else {
                hvSleep.setValue("--");
            }
        } else {
            hvSleep.setValue("--");
        }
    }


    /**
     * null shows 0 with the unit rather than a dash.
     */
    private void initHeartRate(HeartrateRowItem heartrate) {
        if (heartrate == null) {
            hvHeartrate.setValue(String.format("%d %s", 0, getString(R.string.heartrate_unit)));
        } else {
            hvHeartrate.setValue(String.format("%d %s", heartrate.getHeartrate(), getString(R.string.heartrate_unit)));
        }
    }

    /**
     * Runs on connect as well as on each failure event. It returns to the home screen unless the
     * bind screen is on top, resets curStep and redraws the device tile for the current state.
     */
    private void showDisConnectedView() {
        if (!(ActivityCollector.getActivity() instanceof BindDeviceActivity)) {
            ActivityCollector.forwardToHome();
        }
        curStep = 0;
        initConnectStatus();
    }

    /**
     * 蓝牙连接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(EvenMessage.BLEConnect.Connected event) {
        // Without a command sender nothing can be sent, so the event is only logged.
        if (BraceletManager.getManager().getCmdSender() != null) {
            DebugLogger.e("onConnectionStateChange", "BluetoothGatt status=2 onDeviceConnected !!!!");
            BluetoothDevice mDevice = BraceletManager.getManager().getConnectedDevice();//获得设备信息

            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();//蓝牙默认适配器
            Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();//返回已经绑定的设备
            boolean isPaired = false;
            // 该设备之前是否配对过
            if (bondedDevices != null) {
                // Bonded here means the system has already paired with this device.
                isPaired = bondedDevices.contains(mDevice);
            }

            //是否需要系统配对  默认配置是false
            boolean needPair = Settings.bracelet().getBoolean("key_is_need_pair", false);
            String lastconnName = Settings.bracelet().getString("key_latst_connected_name", "");//上次连接设备的名字

            // When key_is_need_pair is set and the device is not yet paired, system pairing starts
            // and the bind command waits for the BOND_BONDED broadcast handled by mReceiver.
            // Otherwise the bind command is sent now.
            if (needPair && !isPaired) {
                mDevice.createBond();//调用系统创建配对
            } else {
                sendBindCmd();//发送 绑定设备的命令
            }

            // Redraws the device tile, which now takes the connected branch of initConnectStatus.
            showDisConnectedView();
        } else {
            DebugLogger.e("onConnectionStateChange", "cmdsender is null");
        }
    }


    /**
     * Sends the bind request with the 24-hour flag (!is12H), the phone id, the local MAC, the
     * language and the saved bracelet MAC. It then schedules a check in 15 seconds that sends it
     * again while the bracelet is connected but not bonded.
     */
    private void sendBindCmd() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().initCommands();
            LanguageMode language;
            // Any locale whose language is zh gets CH; every other language gets EN.
            if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {//繁体没有考虑
                language = LanguageMode.CH;
            } else {
                language = LanguageMode.EN;
            }
            String imei = com.lanvofen.commcenter.utils.ContextUtil.getDeviceId(mContext);//手机信息
            boolean is12H = Settings.bracelet().getBoolean("key_is12hour", false);
            BraceletManager.getManager().getCmdSender().bindDevice(!is12H, imei,
                    com.android.mltcode.blecorelib.utils.ContextUtil.getLocalMacAddress(), language,
                    Settings.bracelet().getString("key_latst_connected_mac", ""));
        }
        // Clearing first keeps at most one retry pending, however often this runs.
        myHandler.removeMessages(MSG_BIND_DEVICE);
        myHandler.sendEmptyMessageDelayed(MSG_BIND_DEVICE, 15 * 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(EvenMessage.BLEConnect.Disconnected event) {
        showDisConnectedView();
        // Steps and heart rate are zeroed only on a clean disconnect. Link loss, errors and
        // unsupported devices keep the last values shown.
        initStep(null);
        initHeartRate(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinklossOccur(EvenMessage.BLEConnect.LinkLoss event) {
        showDisConnectedView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(EvenMessage.BLEConnect.Error event) {
        showDisConnectedView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotSupported(EvenMessage.BLEConnect.NotSupported event) {
        showDisConnectedView();
    }

    /**
     * All work runs through runOnUiThread, so database writes and view updates happen on the main
     * thread in the order batches arrive. Rows are keyed by date plus a minutes-since-midnight
     * timestamp, the form getDate reads.
     */
    public void onSportsDataReceived(final List<Sports> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StepModel stepModel;
                SportsRowItem sportsRowItem = null;
                for (Sports sport : list) {
                    List<SportsRowItem> items = DataSupport.where("date=? AND timestamps=?",
                            sport.getDate(), String.valueOf(sport.getTimestamps())).find(SportsRowItem.class);
                    //比保存中的大才上传（对于保存在手机数据库中的数据，步数一直保存的是最大值 ）
                    if (items.size() == 0 || items.get(0).getStep() < sport.getStep()) {
                        // The slot is queued for upload only when it is new or its step count
                        // rose. Example: stored 1200 and incoming 1500 is uploaded; incoming 1000
                        // is not.
                        stepModel = new StepModel();
                        stepModel.calories = sport.getCalorie();
                        stepModel.distance = sport.getDistance();
                        stepModel.stepCount = sport.getStep();
                        Date date = getDate(sport.getDate(), sport.getTimestamps());
                        stepModel.date = date;
                        DataUploader.getInstance(MainActivity.this.getApplicationContext()).addProtocolModel(stepModel);
                    }
                    // The per-slot row is written whatever the upload decision was, replacing the
                    // stored values for that date and timestamp.
                    sportsRowItem = new SportsRowItem();//保存每天实时数据
                    sportsRowItem.initSports(sport);
                    sportsRowItem.saveOrUpdate("date=? AND timestamps=?", sport.getDate(),
                            String.valueOf(sport.getTimestamps()));

                    try {
                        // The per-day summary row only grows: an existing row is updated only when
                        // the incoming step count is higher.
                        List<StepRowItem> steps = DataSupport.where("date=?", sport.getDate()).find(StepRowItem.class);
                        if (steps != null && steps.size() > 0) {
                            StepRowItem step = steps.get(0);
                            if (step.getStep() < sport.getStep()) {
                                step.setStep(sport.getStep());
                                step.setCalorie(sport.getCalorie());
                                step.setDistance(sport.getDistance());
                                step.update(step.getId());
                            }
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            // Calendar.MONTH is zero-based, hence the +1 below. A bad date string
                            // lands in the catch and skips the summary.
                            calendar.setTime(dateFormat.parse(sport.getDate()));

                            StepRowItem stepRowItem = new StepRowItem();//保存单天步数 汇总结果
                            stepRowItem.setDate(sport.getDate());
                            stepRowItem.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                            stepRowItem.setYear(calendar.get(Calendar.YEAR));
                            stepRowItem.setMonth(calendar.get(Calendar.MONTH) + 1);
                            stepRowItem.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                            stepRowItem.setStep(sport.getStep());
                            stepRowItem.setCalorie(sport.getCalorie());
                            stepRowItem.setDistance(sport.getDistance());
                            stepRowItem.setDuration(sport.getSportsTime());
                            stepRowItem.save();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Shows the last item of the list. An empty list passes null and zeroes the
                // display.
                initStep(sportsRowItem);//最后一条数据
            }
        });
    }

    public void onSleepDataReceived(final SleepBean bean) {//返回一段时间内的  详细睡眠数据；包括 睡眠时间, 详细睡眠状态表
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignores null beans and beans with no sleep segments.
                if (bean != null && bean.getSleepList().size() > 0) {
                    SleepRowItem sleepRowItem = new SleepRowItem();
                    sleepRowItem.setDate(bean.getDate());
                    sleepRowItem.setDeepSleep(bean.getDeepSleepTime());
                    sleepRowItem.setLightSleep(bean.getLightSleepTime());
                    sleepRowItem.setWakeSleep(bean.getWakeupTime());
                    // The total duration counts deep and light sleep, not wake time.
                    sleepRowItem.setSleepDuration(bean.getDeepSleepTime() + bean.getLightSleepTime());

                    List<Sleep> sleepList = bean.getSleepList();//bean里面有  sleepList
                    if (sleepList.size() > 0) {
                        // The start time comes from the first segment and the end time from the
                        // last; all segments are stored as JSON.
                        sleepRowItem.setStartTime(sleepList.get(0).getStartTimestamps());//起始时间
                        sleepRowItem.setEndTime(sleepList.get(sleepList.size() - 1).getEndTimestamps());//结束时间
                        sleepRowItem.setDetail(new Gson().toJson(sleepList));

                        // This lookup runs before saveOrUpdate below, so it sees whether the date
                        // was stored earlier. It uploads when no row for the date is found; later
                        // reports for the same date are saved but not uploaded again.
                        List<SleepRowItem> items = DataSupport.where("date=?", sleepRowItem.getDate()).find(SleepRowItem.class);
                        if (items.size() == 0 || !sleepRowItem.getDate().equals(items.get(0).getDate())) {//当天还没有保存的睡眠数据时
                            //上传睡眠数据
                            SleepModel sleepModel = new SleepModel();
                            sleepModel.sleepList = sleepList;
                            sleepModel.sleepStartTime = MainActivity.this.getDate(bean.getDate(), bean.getsTime()).getTime();
                            sleepModel.sleepEndTime = MainActivity.this.getDate(bean.getDate(), bean.geteTime()).getTime();
                            DataUploader.getInstance(MainActivity.this.getApplicationContext()).addProtocolModel(sleepModel);
                        }
                    }

                    try {
                        Calendar calendar = Calendar.getInstance();
                        // A date that fails to parse skips the save entirely, and initSleep then
                        // shows whatever was stored before.
                        calendar.setTime(dateFormat.parse(sleepRowItem.getDate()));
                        sleepRowItem.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                        sleepRowItem.setYear(calendar.get(Calendar.YEAR));
                        sleepRowItem.setMonth(calendar.get(Calendar.MONTH) + 1);
                        sleepRowItem.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                        sleepRowItem.saveOrUpdate("date=?", sleepRowItem.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //显示 当天的 睡眠数据
                    initSleep();

                }
            }
        });
    }

    public void onBloodPressureReceived(List<BloodPressure> list) {
        // Returns before posting to the UI thread when there is nothing to process.
        if (list == null || list.size() == 0) return;
        final List<BloodPressure> bloodPressures = list;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bloodPressures.size(); i++) {
                    BloodPressure bloodPressure = bloodPressures.get(i);//血压
                    // Readings with a non-positive high or low value are skipped.
                    if (bloodPressure == null || bloodPressure.getLow() <= 0 || bloodPressure.getHigh() <= 0) continue;
                    try {
                        List<BloodPRowItem> items = DataSupport.where("date=? AND timestamps=?"
                                , bloodPressure.getDate(), String.valueOf(bloodPressure.getTimestamps())).find(BloodPRowItem.class);
                        boolean isUpdate = false;
                        BloodPRowItem bloodPRowItem = null;
                        // An existing slot is overwritten in place. Only a newly created row is
                        // uploaded, so resending the same readings queues nothing new.
                        if (!items.isEmpty()) {
                            bloodPRowItem = items.get(0);
                            isUpdate = true;
                        } else {
                            bloodPRowItem = new BloodPRowItem();
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateFormat.parse(bloodPressure.getDate()));

                        bloodPRowItem.setDate(bloodPressure.getDate());//日期血压一起
                        bloodPRowItem.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                        bloodPRowItem.setYear(calendar.get(Calendar.YEAR));
                        bloodPRowItem.setMonth(calendar.get(Calendar.MONTH) + 1);
                        bloodPRowItem.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                        bloodPRowItem.setLow(bloodPressure.getLow());
                        bloodPRowItem.setHigh(bloodPressure.getHigh());
                        bloodPRowItem.setTimestamps(bloodPressure.getTimestamps());
                        if (isUpdate) {
                            bloodPRowItem.update(bloodPRowItem.getId());
                        } else {
                            bloodPRowItem.save();
                            BloodPressureModel model = new BloodPressureModel();
                            // The values are narrowed to byte for the upload model.
                            model.hBloodPressure = (byte)bloodPressure.getHigh();
                            model.lBloodPressure = (byte)bloodPressure.getLow();
                            model.date = MainActivity.this.getDate(bloodPressure.getDate(), bloodPressure.getTimestamps());
                            DataUploader.getInstance(MainActivity.this.getApplicationContext()).addProtocolModel(model);
                        }
                    } catch (ParseException p) {
                        p.printStackTrace();
                    }

                }

                // Shows the latest of today's readings, even when this batch held only older days.
                // If today has none, the tile keeps its text.
                List<BloodPRowItem> items = DataSupport.order("timestamps desc").where("date=?"
                        , DateUtils.getTodayYMD()).find(BloodPRowItem.class);//最后一个血压数据，
                if (items != null && items.size() > 0) {
                    hvBloodP.setValue(String.format("%d/%d mmHg", items.get(0).getHigh(), items.get(0).getLow()));
                }
                // The broadcast lets other screens reload blood-pressure data.
                sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE"));
            }
        });
    }

    public void onBloodOxygenReceived(List<BloodOxygen> list) {//血氧  这里
        if (list == null || list.size() == 0) return;
        final List<BloodOxygen> bloodOxygens = list;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bloodOxygens.size(); i++) {
                    BloodOxygen bloodOxygen = bloodOxygens.get(i);
                    // Non-positive oxygen values are skipped.
                    if (bloodOxygen == null || bloodOxygen.getValue() <= 0) continue;
                    try {
                        List<BloodORowItem> items = DataSupport.where("date=? AND timestamps=?"
                                , bloodOxygen.getDate(), String.valueOf(bloodOxygen.getTimestamps())).find(BloodORowItem.class);
                        BloodORowItem bloodORowItem = null;
                        boolean isUpdate = false;
                        if (!items.isEmpty()) {
                            bloodORowItem = items.get(0);
                            isUpdate = true;
                        } else {
                            bloodORowItem = new BloodORowItem();
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateFormat.parse(bloodOxygen.getDate()));

                        bloodORowItem.setDate(bloodOxygen.getDate());
                        bloodORowItem.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                        bloodORowItem.setYear(calendar.get(Calendar.YEAR));
                        bloodORowItem.setMonth(calendar.get(Calendar.MONTH) + 1);
                        bloodORowItem.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                        bloodORowItem.setValue(bloodOxygen.getValue());
                        bloodORowItem.setTimestamps(bloodOxygen.getTimestamps());
                        if (isUpdate) {
                            bloodORowItem.update(bloodORowItem.getId());
                        } else {
                            // As with blood pressure, only new rows are queued for upload.
                            bloodORowItem.save();
                            BloodOxygenModel oxygenModel = new BloodOxygenModel();
                            oxygenModel.bloodOxygen = (byte)bloodOxygen.getValue();
                            oxygenModel.date = MainActivity.this.getDate(bloodOxygen.getDate(), bloodOxygen.getTimestamps());
                            DataUploader.getInstance(MainActivity.this.getApplicationContext()).addProtocolModel(oxygenModel);
                        }
                    } catch (ParseException p) {
                        p.printStackTrace();
                    }

                }

                List<BloodORowItem> items = DataSupport.order("timestamps desc").where("date=?"
                        , DateUtils.getTodayYMD()).find(BloodORowItem.class);
                if (items != null && items.size() > 0) {
                    hvBloodO.setValue(String.format("%d", items.get(0).getValue()) + "% Hb");
                }
                sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_BLOODOXYGEN"));
            }
        });
    }

    public void onHeartrateReceived(final List<Heartrate> list) {//返回 心率数据
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeartRateModel heartRateModel;
                HeartrateRowItem heartrateRowItem = null;
                for (Heartrate heartrate : list) {
                    // Zero readings are neither stored nor uploaded.
                    if (heartrate.getHeartrate() == 0) continue;

                    List<HeartrateRowItem> items = DataSupport.where("date=? AND timestamps=?"
                            , heartrate.getDate(), String.valueOf(heartrate.getTimestamps()))
                            .find(HeartrateRowItem.class);
                    // Uploads only slots not yet stored, so this check must run before
                    // saveOrUpdate below.
                    if (items.isEmpty()) {
                        heartRateModel = new HeartRateModel();
                        heartRateModel.date = MainActivity.this.getDate(heartrate.getDate(), heartrate.getTimestamps());
                        heartRateModel.heartRate = (short)heartrate.getHeartrate();
                        DataUploader.getInstance(MainActivity.this.getApplicationContext()).addProtocolModel(heartRateModel);
                    }
                    heartrateRowItem = new HeartrateRowItem();
                    heartrateRowItem.initHeartRate(heartrate);
                    heartrateRowItem.saveOrUpdate("date=? AND timestamps=?", heartrate.getDate(),
                            String.valueOf(heartrate.getTimestamps()));
                }
                // null here means the list was empty or held only zeros, so neither the tile nor
                // other screens are refreshed.
                if (heartrateRowItem == null) return;
                initHeartRate(heartrateRowItem);
                sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_HEARTRATE"));
            }
        });
    }

    public void onSportsPeiSpeedReceive(SportsUnitMode unitMode, long millisUTC, List<Integer> speedList) {

    }

    public void onSportsProcessDataReceive(final SprotProcessBean dataBean) {//返回实时运动数据
    }

    public void onBatteryReceived(BatteryMode mode, int percent) {//电池百分比
        // Stored before the UI post, so initConnectStatus can replay it on a later call.
        battery = percent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvBattery.setVisibility(View.VISIBLE);
                // 10% or less uses the red icon: 10 shows red and 11 shows green.
                if (percent <= 10) {//电量小于等于10%时的颜色
                    tvBattery.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_battery_red), null, null, null);
                } else {
                    tvBattery.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.c_battery_green), null, null, null);
                }
                tvBattery.setText(String.valueOf(percent) + "%");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindReceived(EvenMessage.BLEConnect.BindSucc event) {
        // WAIT results are ignored. Any other non-success result disconnects and starts
        // auto-connect again.
        if (event.result == ResultMode.SUCCESS) {//绑定成功返回
            Settings.bracelet().putString("key_soft_version", event.softVersion);//软件版本
            Settings.bracelet().putString("key_ui_version", event.uiVersion);
            // Function availability is known only after binding, so the blood tiles are set here
            // the same way initConnectStatus sets them.
            hvBloodO.setVisibility(isAvailableBloodOxygen() ? View.VISIBLE : View.INVISIBLE);//血氧
            hvBloodP.setVisibility(isAvailableBloodPressure() ? View.VISIBLE : View.INVISIBLE);//血压
            if (!isAvailableBloodPressure() && !isAvailableBloodOxygen()) {//血氧，血压都不可用，血压血氧中间分割线不显示
                mBloodMidLine.setVisibility(View.INVISIBLE);
            }
            // The MAC is saved only after a successful bind; isBandDevice and auto-connect depend
            // on it.
            Settings.bracelet().putString("key_latst_connected_mac",//保存绑定的设备地址
                    BraceletManager.getManager().getDeviceAddress());

            // The replies are handled by onMessageSwitchReceived and onTargetReceived.
            BraceletManager.getManager().getCmdSender().readMessageSwitch();//读取 消息开关
            BraceletManager.getManager().getCmdSender().readSportTarget();//读取运动目标
            App.getAPP().checkFirmware();//检查固件版本
            // syncPerson sends profile data from UserBean. A parse failure there skips only that
            // send.
            syncPerson();//下发个人信息
            syncBraceletData(SyncDataMode.ALL);//同步数据
            BraceletManager.getManager().getCmdSender().setLanguage(ContextUtil.getLanguageMode(getApplicationContext()));
            //同步  运动结果  数据
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BraceletManager.getManager().getCmdSender().syncSportResultData(SportResultState.SPORTS_RESULT_DATA
                            | SportResultState.SPORTS_HEART_DATA | SportResultState.SPORTS_GONGZHI_SPEED);
                }
            }, 5000);

            updateWeather();//这个方法要 连接成功 才会 调用，因为 要使用cms sender 来判断可用功能
        } else if (ResultMode.WAIT != event.result) {//绑定失败，断开后重新连接
            BraceletManager.getManager().disconnect();
            startAutoConnect();
        }
    }

    //天气 3小时更新一次就好了
    private void updateWeather() {
        long weatherLastUpdate = Settings.bracelet().getLong("key_weather_last_update_time", 0);
        // 3 * 60 * 60 * 1000 is 10,800,000 ms. A stored value of 0 always passes this check.
        if (System.currentTimeMillis() - weatherLastUpdate < 3 * 60 * 60 * 1000L) {//更新天气 3h更新一次
            DebugLogger.d(TAG, "queryWeather last tme < 3小时");
            return;
        }

        // Fetches only when the bracelet reports weather support; the request goes through
        // DeviceSettingsActivity.getWeather with the city name.
        if (BraceletManager.getManager().getCmdSender() != null &&
                BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null
                && BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableWeather()) {
            DebugLogger.d(TAG, "updateWeather");
            String cityName = ContextUtil.getCityZH(getApplicationContext());//获得城市信息
            DeviceSettingsActivity.getWeather(cityName);
        }
    }

    public void onSyncStatusReceived(final SyncStatusMode mode) {//同步状态返回
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // START shows a syncing label and FINISH stores and shows the HH:mm time, for
                // example 12:44. Other modes change nothing.
                if (mode == SyncStatusMode.START) {
                    hvBattery.setDetail(getResources().getString(R.string.start_sync));
                } else if (mode == SyncStatusMode.FINISH) {
                    syncTimes = TimeUtils.getTimeHHmm();//记录同步时间，时间格式 12:44
                    hvBattery.setDetail(getResources().getString(R.string.sync_time, syncTimes));
                }
            }
        });
    }

    public void onMessageSwitchReceived(List<MsgSwith> list) {//消息开关  返回
        // Saved as received under key_msg_switch; nothing on this screen changes.
        Settings.bracelet().putObject("key_msg_switch", list);
    }

    public void onTargetReceived(final int target) {
        // initStep reads key_target, so later redraws keep this target.
        Settings.bracelet().putInt("key_target", target);//保存运动目标
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTarget.setText(String.format("%s %d", getString(R.string.target), target));//目标显示
                stepProgress.setMaxProgress(target);
                // Reapplies curStep because the ring's maximum has just changed.
                stepProgress.setProgress(curStep);
            }
        });
    }

    public void onSportsResultReceiver(SportsReult reult) {//返回  运动结果数据
        // Filters only consecutive duplicates: a result with the same start time as the previous
        // one is not queued again, but it is still saved below.
        if (lastSportsResult == null || lastSportsResult.getStartTime() != reult.getStartTime()) {
            SportsResultModel model = new SportsResultModel();
            model.result = reult;
            DataUploader.getInstance(App.getContext()).addProtocolModel(model);
            lastSportsResult = reult;
        }
        SportsResultItem item = new SportsResultItem();
        item.setSn(WristbandProtocol.getBraceletSN());
        item.setAverageHeartRate(reult.getAvgHeart());
        item.setAveragePace(reult.getPace());
        item.setAverageSpeed(reult.getSpeed());
        item.setCalorie(reult.getCalorie());
        item.setDistance(reult.getDistance());
        item.setEndTime(reult.getEndTime());
        item.setMaxHeartRate(reult.getMaxHeart());
        item.setMinit(reult.getDuration());
        item.setMode(reult.getSportsState().ordinal());
        item.setSportMinit(reult.getSportsTime());
        item.setStartTime(reult.getStartTime());
        item.setStepNum(reult.getStep());
        // Keyed by start time plus bracelet serial number, so a repeated result overwrites its
        // row.
        item.saveOrUpdate("starttime=? AND sn=?", String.valueOf(reult.getStartTime()), item.getSn());
    }

    public void onSportsStateChangeReceive(SportsMode mode, SportsState state) {//运动状态变化，结束时同步运动结果
        // A STOP requests the result, heart and speed data for the session that just ended.
        if (state == SportsState.STOP) {
            BraceletManager.getManager().getCmdSender().syncSportResultData(SportResultState.SPORTS_RESULT_DATA
                    | SportResultState.SPORTS_HEART_DATA | SportResultState.SPORTS_GONGZHI_SPEED);
        }
    }

    /**
     * 发送  消息  推送通知  到 手环
     */
    public void sendMessageNotice(MessageMode mode, String content) {
        // Does nothing when no bracelet is connected or no sender exists.
        if (BraceletManager.getManager().isConnected() &&
                BraceletManager.getManager().getCmdSender() != null) {

            BraceletManager.getManager().getCmdSender().sendMessage(mode, content);
        }
    }

    /**
     * 接听或挂断  来电  通知 手环
     */
    public void sendHangupCall(CallStatusMode status) {
        // Like sendMessageNotice, this is dropped when there is no connected bracelet or sender.
        if (BraceletManager.getManager().isConnected() &&
                BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().answerOrHangupCall(status);
        }
    }

    /**
     * Last mode passed to syncData; it is used only to decide whether CLOSE is sent.
     */
    private SyncDataMode mSyncMode;

    private void syncBraceletData(SyncDataMode mode) {
        if (BraceletManager.getManager() != null && BraceletManager.getManager().isConnected()
                && BraceletManager.getManager().getCmdSender() != null) {
            // Example: onResume sends ALL, so the next onPause sends CLOSE. After a heart-rate tap
            // sends HEARTRATE, the following CLOSE is skipped, and a second CLOSE in a row is
            // skipped too.
            if (mode == SyncDataMode.CLOSE && mSyncMode != SyncDataMode.ALL) {
                return;
            }
            mSyncMode = mode;
            BraceletManager.getManager().getCmdSender().syncData(mode);//同步数据
        }
    }

    private void syncPerson() {//发送 下个人信息
        Person person = new Person();
        // Only "1" maps to male; null, empty or other values map to female.
        person.setSex("1".equals(UserBean.getInstance().sex) ? SexMode.MALE : SexMode.FEMALE);
        try {
            // Empty fields are sent as 0. A number that fails to parse throws, and the catch then
            // skips setPersonInfo entirely.
            person.setAge(TextUtils.isEmpty(UserBean.getInstance().birthday)
                    ? 0 : DateUtils.getAge(DateUtils.parseYMDToDate(UserBean.getInstance().birthday)));
            person.setWeight(TextUtils.isEmpty(UserBean.getInstance().weight) ? 0 : Integer.parseInt(UserBean.getInstance().weight));
            person.setWalkUnit(TextUtils.isEmpty(UserBean.getInstance().stepLen) ? 0 : Integer.parseInt(UserBean.getInstance().stepLen));
            person.setHeight(TextUtils.isEmpty(UserBean.getInstance().height) ? 0 : Integer.parseInt(UserBean.getInstance().height));
            BraceletManager.getManager().getCmdSender().setPersonInfo(person);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Combines a yyyy-MM-dd date with minutes since midnight: 615 becomes 10:15 on that date. A
     * string that fails to parse yields the current time instead.
     */
    private Date getDate(String date, int timestamps) {
        Date d;
        try {
            d = dateFormat.parse(date);
            int hh = timestamps / 60;
            int mm = timestamps % 60;
            d.setHours(hh);
            d.setMinutes(mm);
        } catch (ParseException e) {
            d = new Date();
        }
        return d;
    }

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.hoin.action.WAKE_UP_BLE");
        filter.addAction("ferace_action_user_info_change");
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
        // send it the custom actions in the filter.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Returns false whenever no sender or function list exists yet, such as before binding.
     */
    private boolean isAvailableBloodOxygen() {
        return BraceletManager.getManager().getCmdSender() != null &&
                BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null
                && BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableBloodOxygen();
    }

    private boolean isAvailableBloodPressure() {
        return BraceletManager.getManager().getCmdSender() != null &&
                BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null
                && BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableBloodPress();
    }


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Only the settled ON and OFF states redraw the tile; the turning states pass
                // through.
                if (blueState == BluetoothAdapter.STATE_ON || blueState == BluetoothAdapter.STATE_OFF) {
                    initConnectStatus();//更新连接状态
                }
                if (blueState == BluetoothAdapter.STATE_ON) {
                    startAutoConnect();
                } else if (blueState == BluetoothAdapter.STATE_OFF) {
                    // Turning Bluetooth off also drops the bracelet link.
                    BraceletManager.getManager().disconnect();
                }
            } else if ("ferace_action_user_info_change".equals(action)) {
                // Checks the profile again after a user-info change; isCompleteMaterial still
                // limits the screen to one launch.
                completeMaterial();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = device.getName();
                DebugLogger.d("aaa", "device name: " + deviceName);
                // Only BOND_BONDED acts: it sends the bind command that onDeviceConnected held
                // back when it started system pairing. The other states are only logged.
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                    case BluetoothDevice.BOND_NONE:
                        DebugLogger.d("aaa", "BOND_NONE 删除配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        DebugLogger.d("aaa", "BOND_BONDING 正在配对");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        DebugLogger.d("aaa", "BOND_BONDED 配对成功");
                        sendBindCmd();//发送 绑定设备的命令
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
