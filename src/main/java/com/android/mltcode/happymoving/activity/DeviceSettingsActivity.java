/*
 * Builds the settings screen for the paired band and keeps it in step with the band. onCreate
 * registers this activity's public methods with BraceletManager by name and then asks the band for
 * its current settings. Each reply arrives through one of those methods, which mostly store it in
 * Settings.bracelet() or the database and update the matching widget on the main thread. A click
 * either opens a sub-screen or sends a command to the band and writes the new value to the same
 * store; every click except back and unbind needs a connected band. Unbind and factory reset wipe
 * the local history tables and stored settings, getWeather fetches a forecast from the server and
 * passes it to the band, and onDestroy removes the callbacks added in onCreate.
 */
package com.android.mltcode.happymoving.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.bean.WeatherBean;
import com.android.mltcode.blecorelib.cmd.AvailableFunctions;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.ResetMode;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.BloodORowItem;
import com.android.mltcode.happymoving.database.BloodPRowItem;
import com.android.mltcode.happymoving.database.ClockRowItem;
import com.android.mltcode.happymoving.database.HeartrateRowItem;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.database.SleepRowItem;
import com.android.mltcode.happymoving.database.SportsRowItem;
import com.android.mltcode.happymoving.database.StepRowItem;
import com.android.mltcode.happymoving.database.ThemeBackgroundItem;
import com.android.mltcode.happymoving.entity.DeviceModelBean;
import com.android.mltcode.happymoving.entity.DeviceSortBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.android.mltcode.happymoving.utils.TimeUtils;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.android.mltcode.happymoving.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Widget clicks go through the single onClick below, chosen by view id; each dialog sets its own
 * listeners on its buttons.
 */
public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes matched in onActivityResult; the weather code is the one passed when
     * CountryListActivity is opened from the weather row.
     */
    private final int REQUEST_TIME_STYLE = 1;
    private final int REQUEST_WEATHER_CITY = 2;

    private TextView tvConnStatus;
    private TextView tvMacAdrress;
    private TextView tvOtaVersion;
    private TextView tvHeartRate;
    private TextView tvNotremind;
    private TextView tvUiVersion;
    private TextView tvTarget;
    private TextView tvLongsitStatus;
    private TextView tvStrava, tvSyncTime;
    private TextView tvTmall;
    private CheckBox switchHandup;
    private CheckBox switchGYzhi, switchHourMode;
    private TextView tvWechatSports, tvGYzhi, tvBandName, tvWeatherCity, tvHourMode;
    private TextView tvDrinkWater;
    /**
     * Row containers whose visibility initViewStatus sets from the band's AvailableFunctions, so a
     * feature the band lacks has no row.
     */
    private View timStyleRootView, displayItemRootView, longSitRootView, allDayHeartRootView, notRemindRootView, uiUpdateRootView, gYzhiRootView;
    private View dinkWaterRootView, hourModeRootView, weatherRootView;
    /**
     * Covering view shown by initViewStatus while no band is connected and hidden again by
     * onBonded.
     */
    private View vMask;


    /**
     * One byte per entry of timeStyleArr, in the same order: 1 when that style was in the returned
     * selection, 0 otherwise.
     */
    private ArrayList<Byte> mTimePageView;
    /**
     * The only runtime permission asked for at start is the camera, which the camera entry's
     * screen needs.
     */
    private String[] authComArr = new String[]{Manifest.permission.CAMERA};
    /**
     * Localised time style names loaded in onCreate; onActivityResult compares returned strings
     * against them, so both must come from the same resource.
     */
    private String[] timeStyleArr;
    /**
     * Both the step and the lowest value of the target picker, so the picker lists 1000, 2000 and
     * so on up to 30000, thirty items.
     */
    private final int MIN_STEP = 1000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        setStatusBarHeight();
        // An absent or empty sync_time extra is shown as "--" in the sync label.
        String syncTime = getIntent().getStringExtra("sync_time");
        initView();
        timeStyleArr = getResources().getStringArray(R.array.time_style_array);
        tvSyncTime.setText(getString(R.string.sync_time, TextUtils.isEmpty(syncTime) ? "--" : syncTime));

        // Callbacks are added before readAllStatus so that the band's replies to those read
        // requests already have a receiver in this activity.
        addCallbacks();
        readAllStatus();
        // Runs before onResume, so initData reads any unit value that initViewStatus forces to
        // metric.
        initViewStatus();
        requstPermissions();

        // Shows the last four characters of the stored MAC with colons removed, for example
        // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and then EEFF. The default "0000" is already four
        // characters and is shown as is.
        String mac = Settings.bracelet().getString("key_latst_connected_mac","0000");
        mac = mac.replaceAll(":","");
        if(mac.length() > 4){
            mac = mac.substring(mac.length() - 4);
        }
        tvBandName.setText(mac);
        // A missing key means 24-hour mode; the switch is checked for 12-hour mode.
        boolean is12hour = Settings.bracelet().getBoolean("key_is12hour",false);
        tvHourMode.setText(is12hour ? R.string.hour_mode_12 : R.string.hour_mode_24);
        switchHourMode.setChecked(is12hour);
    }

    /**
     * Returns false at the first permission in authComArr not granted to this package, and true
     * when all are granted.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = getPackageManager();
        for (String auth : authComArr) {
            if (pm.checkPermission(auth, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runtime permission requests exist only from Android 6.0 (API 23); below that, permissions
     * are granted at install and nothing is asked.
     */
    private void requstPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCompletePhoneAuth()) {
            this.requestPermissions(authComArr, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so values changed in a sub-screen, such as the step target,
        // show when the user comes back.
        initData();
    }

    private void initData() {
        // A missing target shows as 5000 steps.
        tvTarget.setText(String.valueOf(Settings.bracelet().getInt("key_target",5000)));

        // The stored value is a SwithMode ordinal; the switch is checked only when it equals ON's
        // ordinal, and a missing key counts as OFF.
        int handUpStatus = Settings.bracelet().getInt("key_handup",SwithMode.OFF.ordinal());
        switchHandup.setChecked(handUpStatus == SwithMode.ON.ordinal());

        // The stored value is a SportsUnitMode ordinal; 1 is the entry the unit row picks for
        // imperial, anything else shows metric.
        int gyzhi = Settings.bracelet().getInt("key_gy_zhi_switch",0);
        tvGYzhi.setText(gyzhi == 1 ? R.string.imperial : R.string.metric);
        switchGYzhi.setChecked(gyzhi == 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from BraceletManager so later band replies are not delivered to a
        // finished screen.
        unbindService();
        // The unbind's progress may still be waiting for the server; it goes with this screen.
        DialogUtil.closeProgress();
    }


    /**
     * Looks up every widget used later; all other methods assume these fields are set, so this
     * runs first in onCreate.
     */
    private void initView() {
        tvConnStatus = (TextView) findViewById(R.id.connect_status_tv);
        tvSyncTime = (TextView) findViewById(R.id.sync_time_tv);
        tvLongsitStatus = (TextView) findViewById(R.id.longsit_open_close);
        tvHeartRate = (TextView) findViewById(R.id.heart_toggle);
        tvTarget = (TextView) findViewById(R.id.target_tv);
        tvNotremind = (TextView) findViewById(R.id.notremind_tv);
        tvMacAdrress = (TextView) findViewById(R.id.mac_version);
        tvOtaVersion = (TextView) findViewById(R.id.ota_version);
        switchHandup = (CheckBox) findViewById(R.id.handup_switch);
        tvBandName = (TextView) findViewById(R.id.band_name_tv);
        vMask = findViewById(R.id.mask_v);
        tvWechatSports = (TextView) findViewById(R.id.wechat_sports_tv);
        tvGYzhi = (TextView) findViewById(R.id.gyzhi_name_tv);
        switchGYzhi = (CheckBox) findViewById(R.id.gyzhi_switch);
        tvUiVersion = (TextView) findViewById(R.id.ui_version_tv);
        tvDrinkWater = (TextView) findViewById(R.id.drink_water_toggle);
        tvTmall = (TextView) findViewById(R.id.tmall_tv);
        // The Tmall entry appears only for a Chinese locale and the Strava entry only for other
        // locales, so at most one of the two shows.
        tvTmall.setVisibility(ContextUtil.isZh(getApplication()) ? View.VISIBLE : View.GONE);
        tvHourMode = (TextView) findViewById(R.id.hour_mode_name_tv);
        switchHourMode = (CheckBox) findViewById(R.id.hour_mode_switch);
        tvWeatherCity = (TextView) findViewById(R.id.weather_city_tv);

        timStyleRootView = findViewById(R.id.time_rl);
        displayItemRootView = findViewById(R.id.display_rl);
        longSitRootView = findViewById(R.id.longsit_rl);
        allDayHeartRootView = findViewById(R.id.heart_rl);
        notRemindRootView = findViewById(R.id.notremind_rl);
        gYzhiRootView = findViewById(R.id.gyzhi_rl);
        uiUpdateRootView = findViewById(R.id.ui_update_rl);
        dinkWaterRootView = findViewById(R.id.drink_water_rl);
        hourModeRootView = findViewById(R.id.hour_mode_rl);
        weatherRootView = findViewById(R.id.weather_rl);

        findViewById(R.id.camera_tv).setOnClickListener(this);
        findViewById(R.id.msg_push_tv).setOnClickListener(this);
        findViewById(R.id.clock_tv).setOnClickListener(this);
        findViewById(R.id.find_band_tv).setOnClickListener(this);
        findViewById(R.id.wechat_sports_tv).setOnClickListener(this);
        findViewById(R.id.tmall_tv).setOnClickListener(this);

        tvStrava = (TextView) findViewById(R.id.strava_tv);
        tvStrava.setVisibility(ContextUtil.isZh(getApplication()) ? View.GONE : View.VISIBLE);
        tvStrava.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and unbind are handled before the connection check so they still work with no band
        // connected.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.unbind_rl:
                showUnbindDialog();
            default:
                break;
        }
        // Every case in the switch below needs a connected band, including those that only open
        // another screen; without one the click ends here.
        if (!BraceletManager.getManager().isConnected()) return;
        switch (v.getId()) {
            case R.id.time_rl:
                startActivity(new Intent(this, TimeStyleActivity.class));
                break;
            case R.id.factory_rl:
                // A connected band may still have no command sender, so each case that sends a
                // command checks for one first.
                if (BraceletManager.getManager().getCmdSender() != null) {
                    showResetFactory();
                }
                break;
            case R.id.longsit_rl:
                startActivity(new Intent(this, LongsitActivity.class));
                break;
            case R.id.notremind_rl:
                startActivity(new Intent(this, NotremindActivity.class));
                break;
            case R.id.msg_push_tv:
                startActivity(new Intent(this, MessagepushActivity.class));
                break;
            case R.id.display_rl:
                startActivity(new Intent(this, DisplaySortActivity.class));
                break;
            case R.id.camera_tv:
                startActivity(new Intent(this, CameraActivity.class));
                break;
            case R.id.handup_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // The checkbox is flipped by hand because the click lands on the row; the same
                    // mode is sent for both hand-up and wrist-turn, and both keys are stored so
                    // onGestureSwitchReceived and initData agree.
                    boolean isChecked = !switchHandup.isChecked();
                    switchHandup.setChecked(isChecked);
                    SwithMode mode = isChecked ? SwithMode.ON : SwithMode.OFF;
                    BraceletManager.getManager().getCmdSender().setGestureEnable(mode, mode);
                    Settings.bracelet().putInt("key_handup",mode.ordinal());
                    Settings.bracelet().putInt("key_wrist",mode.ordinal());
                }
                break;
            case R.id.heart_rl:
                startActivity(new Intent(this, AlldayHeartActivity.class));
                break;
            case R.id.clock_tv:
                startActivity(new Intent(this, ClockActivity.class));
                break;
            case R.id.target_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    showTargetDialog();
                }
                break;
            case R.id.find_band_tv:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    showFindBandDialog();
                    BraceletManager.getManager().getCmdSender().findDevice();
                }
                break;
            case R.id.wechat_sports_tv:
                // With a WeChat code already known for this MAC, the sports screen opens only if
                // the band firmware is new enough; without one, a QR code is requested from the
                // server using the stored bracelet code, which may be empty and is then looked up
                // in requestWxqrcode.
                String mac = BraceletManager.getManager().getDeviceAddress();
                String code;
                String wechatCode = UserBean.getInstance().getBandDeviceWechatCode(mac);
                if(TextUtils.isEmpty(wechatCode)){
                    code = Settings.bracelet().getString("key_bracelet_code","");
                    requestWxqrcode(mac,code);
                }else{
                    if(isSupportWechatSports()){
                        startActivity(new Intent(this, WechatSportsActivity.class).putExtra("extra_code",wechatCode));
                    }else{
                        ToastUtils.showShort(getApplicationContext(), R.string.ota_is_too_old);
                    }
                }
                break;
            case R.id.tmall_tv:
                startActivity(new Intent(this, TmallActivity.class));
                break;
            case R.id.gyzhi_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // Same flip pattern as the hand-up row: the unit text, the band and the stored
                    // ordinal are updated together.
                    boolean isImperial = !switchGYzhi.isChecked();
                    switchGYzhi.setChecked(isImperial);
                    tvGYzhi.setText(isImperial ? R.string.imperial : R.string.metric);
                    // Index 1 is taken as imperial and 0 as metric; for an enum the ordinal equals
                    // the index, so the stored value is 1 or 0 as initData expects.
                    SportsUnitMode sportsUnitMode = SportsUnitMode.values()[isImperial ? 1 : 0];
                    BraceletManager.getManager().getCmdSender().setSportsUnit(sportsUnitMode);
                    Settings.bracelet().putInt("key_gy_zhi_switch",sportsUnitMode.ordinal());
                }
                break;
            case R.id.ui_update_rl:
                // The low-battery check applies only when a UI update is pending: below 10 percent
                // the click stops with a toast and no dialog.
                if (SoftwareManager.getManager().isNeedUpdateUI()) {
                    if (BraceletManager.getManager().getBattery() < 10) {
                        ToastUtils.showShort(getApplicationContext(), R.string.battery_low);
                        return;
                    }
                }
                // The true flag selects the UI update dialog; a false return is reported with the
                // setting_softversion_new toast.
                if(!App.getAPP().showUpdateOtaDialog(this, true)) {
                    ToastUtils.showShort(this, R.string.setting_softversion_new);
                }
                break;
            case R.id.strava_tv:
                startActivity(new Intent(DeviceSettingsActivity.this, SyncStravaActivity.class));
                break;
            case R.id.ota_rl:
                // Same call as the UI row but with false, for the firmware update dialog.
                if(!App.getAPP().showUpdateOtaDialog(this,false)) {
                    ToastUtils.showShort(this, R.string.setting_softversion_new);
                }
                break;
            case R.id.drink_water_rl:
                startActivity(new Intent(this, DinkWaterActivity.class));
                break;
            case R.id.hour_mode_rl:
                if(BraceletManager.getManager().getCmdSender() != null){
                    // The stored flag means 12-hour, while the band command takes a 24-hour flag,
                    // so the value is negated when sent.
                    boolean is12hour = !switchHourMode.isChecked();
                    switchHourMode.setChecked(is12hour);
                    tvHourMode.setText(is12hour ? R.string.hour_mode_12 : R.string.hour_mode_24);
                    BraceletManager.getManager().getCmdSender().setIs24HourTime(!is12hour);
                    Settings.bracelet().putBoolean("key_is12hour",is12hour);
                }
                break;
            case R.id.weather_rl:
                // The chosen city comes back through onActivityResult with REQUEST_WEATHER_CITY.
                Intent weatherIntent = new Intent(DeviceSettingsActivity.this, CountryListActivity.class);
                startActivityForResult(weatherIntent,REQUEST_WEATHER_CITY);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the last connected band name matches a model in UserBean's
     * deviceSortList and the band's software version is at least that model's suportwechatversion.
     */
    private boolean isSupportWechatSports(){
        String bloothname = Settings.bracelet().getString("key_latst_connected_name","");
        List<DeviceSortBean> list = UserBean.getInstance().deviceSortList;
        // The first model whose bloothname equals the stored name wins; groups with a null list
        // are skipped, and a null deviceSortList or no match gives false.
        DeviceModelBean model = null;
        if(list != null){
            for(DeviceSortBean bean : list){
                if(bean.list == null){
                    continue;
                }
                for(DeviceModelBean item : bean.list){
                    if(bloothname.equals(item.bloothname)){
                        model = item;
                        break;
                    }
                }
                if(model != null){
                    break;
                }
            }
        }else {
            return false;
        }
        if(model == null){
            return false;
        }
        String suport = model.suportwechatversion;
        int wversion = 0;
        try {
            // Integer.parseInt also throws NumberFormatException for a null string, so a model
            // with no supported version lands in the same zero case.
            wversion = Integer.parseInt(suport);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            wversion = 0;
        }
        SoftwareManager.SoftwareInfo softwareinfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        int deviceVersion = 0;
        if(softwareinfo != null){
            // suportwechatversion holds one digit per part, so 110 is 1.1.0. Both sides are
            // weighted part by part, main first, so device 1.0.15 stays below 1.1.0 although its
            // digits "1015" read larger. A supported version that cannot be parsed counts as 0, so
            // any device that reports software info passes.
            deviceVersion = (softwareinfo.getMain() * 1000 + softwareinfo.getMajor()) * 1000 + softwareinfo.getMinor();
            // Worked case: suportwechatversion 110 gives (1*1000 + 1)*1000 + 0 = 1001000, while
            // device 1.0.15 gives (1*1000 + 0)*1000 + 15 = 1000015, which is lower, so the band is
            // refused.
            return deviceVersion >= (wversion / 100 * 1000 + wversion / 10 % 10) * 1000 + wversion % 10;
        }else{
            return false;
        }
    }

    /**
     * Asks the server for a WeChat sports QR code for this band and opens WechatSportsActivity
     * with it. An empty MAC, a bracelet code that stays empty after the fallback lookup, or any
     * failed or unusable reply all end in the not_in_wechat_sports toast.
     */
    private void requestWxqrcode(String mac,String braceletCode){

        if(!TextUtils.isEmpty(mac)){
            // With no stored bracelet code, UserBean is asked for one by the last connected band
            // name.
            if(TextUtils.isEmpty(braceletCode)){
                String bloothname = Settings.bracelet().getString("key_latst_connected_name",null);
                braceletCode = UserBean.getInstance().getCurBraceletCode(bloothname);
            }
            if(TextUtils.isEmpty(braceletCode)){
                ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
                return;
            }
            final String pkname = getPackageName();
            NetWorkManager.getInstance().appDealDeviceWechat(UserBean.getInstance().userid, pkname, mac, braceletCode, new RequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // Any reply that is not a String, fails to parse, has a retCode other than "0"
                    // or has empty data falls through to the toast after this block.
                    if(obj instanceof String){
                        try {
                            JSONObject response = new JSONObject((String)obj);
                            String retCode = response.optString("retCode");
                            response.optString("message");
                            if("0".equals(retCode)){//成功
                                String data = response.optString("data");
                                if(!TextUtils.isEmpty(data)){
                                    JSONObject datadb = new JSONObject(data);
                                    String wqrcode = datadb.optString("wxqrcode");
                                    // The QR code is stored before the screen opens; optString
                                    // gives "" when wxqrcode is absent.
                                    Settings.bracelet().putString("key_wechat_sports",wqrcode);
                                    startActivity(new Intent(DeviceSettingsActivity.this, WechatSportsActivity.class).putExtra("extra_code",wqrcode));
                                    return;
                                }

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
                }

                @Override
                public void onFail(ServerError e) {
                    ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
                }
            });
        }else {
            ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
        }
    }

    /**
     * A confirm dialog that only the two buttons can close; confirming both tells the server and
     * resets the local state.
     */
    private void showUnbindDialog(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(contentView);

        contentView.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.dialog_title);
        TextView tvMsg = (TextView) contentView.findViewById(R.id.dialog_msg);
        tvTitle.setText(R.string.sure_unbind_band);
        tvMsg.setText(R.string.unbind_band_tips);

        Button cancelBtn = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setText(R.string.cancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button okBtn = (Button) contentView.findViewById(R.id.dialog_ok_btn);
        okBtn.setText(R.string.confirm);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开服务器解绑
                requestUnbind();
                // Must follow requestUnbind, which reads the last MAC that this call blanks. It
                // also finishes the activity, so the dismiss below runs on a screen that is
                // closing.
                resetUnbindStatus();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
    /**
     * Confirm dialog for a factory reset. On confirm, with a command sender present, the band is
     * reset, local data is wiped, and the band's settings are read back in.
     */
    private void showResetFactory() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(contentView);

        contentView.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.dialog_title);
        TextView tvMsg = (TextView) contentView.findViewById(R.id.dialog_msg);
        tvTitle.setText(R.string.sure_reset_factory);
        tvMsg.setText(R.string.reset_factory_tips);

        Button cancelBtn = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button okBtn = (Button) contentView.findViewById(R.id.dialog_ok_btn);
        okBtn.setText(R.string.confirm);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The band may have gone while the dialog was open; then nothing is reset.
                if (BraceletManager.getManager().getCmdSender() == null) {
                    dialog.dismiss();
                    return;
                }
                // The reset command goes out first; the local wipe below runs at once and does not
                // wait for a reply from the band.
                BraceletManager.getManager().getCmdSender().setReset(ResetMode.FACTORY);
                // Theme backgrounds are deleted only for this band's MAC, while clearHistoryData
                // below empties whole tables.
                DataSupport.deleteAll(ThemeBackgroundItem.class, "mac=?", BraceletManager.getManager().getDeviceAddress());
                // Also clears every key in Settings.bracelet(), including the last connected MAC
                // and name.
                clearHistoryData();
                ToastUtils.showSuccShort(getApplicationContext(), R.string.reset_factory);
                // Re-reads each setting so the replies refill the emptied store with the band's
                // values after the reset.
                readAllStatus();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Shows a single-button notice; the find command itself is sent by onClick right after this
     * returns.
     */
    private void showFindBandDialog(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(contentView);

        // No title, and both the cancel button and the divider view are hidden, leaving only the
        // message and one button.
        contentView.findViewById(R.id.dialog_title_layout).setVisibility(View.GONE);
        TextView tvMsg = (TextView) contentView.findViewById(R.id.dialog_msg);
        tvMsg.setText(R.string.band_vibrate_10s);
        Button cancelBtn = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setVisibility(View.GONE);
        contentView.findViewById(R.id.view).setVisibility(View.GONE);
        Button okBtn = (Button) contentView.findViewById(R.id.dialog_ok_btn);
        okBtn.setText(R.string.dialog_hd);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Tells the server to unbind the last connected band, looked up by its serial number. The
     * MAC's entry is removed from the store before any check, so that happens even when the
     * request is never sent.
     */
    private void requestUnbind(){
        final String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        Settings.bracelet().remove(mac);
        // With no network, or an unknown MAC or serial number, no request is sent and no progress
        // dialog is shown.
        if(!ContextUtil.isNetworkAvailable(this)) {
            ToastUtils.showShort(getApplicationContext(), R.string.network_not_available);
            return;
        }
        if(TextUtils.isEmpty(mac)){
            DebugLogger.e(TAG, "unbind device mac is null");
            return;
        }
        String sn = UserBean.getInstance().getBandDeviceSN(mac);
        if(TextUtils.isEmpty(sn)){
            DebugLogger.e(TAG, "unbind device sn is null");
            return;
        }
        // Closed in both callbacks and again in onDestroy, since resetUnbindStatus finishes this
        // activity before the reply comes back.
        DialogUtil.showProgress(this, R.string.loading);

        NetWorkManager.getInstance().unbindDevice(UserBean.getInstance().userid, sn, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                DialogUtil.closeProgress();
                try {
                    JSONObject json = new JSONObject((String) obj);
                    DebugLogger.i(TAG, json.toString());
                    String retCode = json.optString("retCode");
                    // Only a retCode of "0" reloads the user's details; any other code or an
                    // unparsable reply is only logged.
                    if ("0".equals(retCode)) {
                        App.getAPP().getUserDetailInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError e) {
                DialogUtil.closeProgress();
            }
        });
    }

    /**
     * Drops the band locally after an unbind. If the band is not connected, has no command sender,
     * or unbindDevice(true) returns false, it is disconnected directly. The stored MAC and name
     * are then blanked, history is wiped, the software info is reset, and the screen closes.
     */
    private void resetUnbindStatus(){
        final String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        // The || chain stops at the first true test, so unbindDevice is only called when the band
        // is connected and a sender exists.
        if (!BraceletManager.getManager().isConnected() || BraceletManager.getManager().getCmdSender() == null || !BraceletManager.getManager().getCmdSender().unbindDevice(true)) {
            BraceletManager.getManager().disconnect();
        }
        Settings.bracelet().putString("key_latst_connected_name", "");
        Settings.bracelet().putString("key_latst_connected_mac", "");
        clearHistoryData();
        SoftwareManager.getManager().reSet();
        ToastUtils.showSuccShort(getApplicationContext(), R.string.unbind_succ);
        finish();
    }

    /**
     * Empties every history table for all bands, not just the current one, and then the whole
     * bracelet settings store.
     */
    private void clearHistoryData(){
        // The weather timestamp is reset first; the clear at the end removes it along with every
        // other key.
        Settings.bracelet().putLong("key_weather_last_update_time", 0);
        DataSupport.deleteAll(SportsRowItem.class);
        DataSupport.deleteAll(HeartrateRowItem.class);
        DataSupport.deleteAll(StepRowItem.class);
        DataSupport.deleteAll(SleepRowItem.class);
        DataSupport.deleteAll(BloodORowItem.class);
        DataSupport.deleteAll(BloodPRowItem.class);
        DataSupport.deleteAll(ClockRowItem.class);
        // Runs last, so any key written above or by the callers before this call is removed too.
        Settings.bracelet().clear();
    }

    /**
     * Handles results from the time style screen and the weather city picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The time style branch runs whenever data is present, whatever the resultCode.
        if (requestCode == REQUEST_TIME_STYLE && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra("_result");
            ArrayList<Byte> pageViewStatus = new ArrayList<>();
            // Builds the flags in timeStyleArr order: with styles [A, B, C] and a result of [C],
            // the list is [0, 0, 1].
            for (int i = 0; i < timeStyleArr.length; i++) {
                if (result.contains(timeStyleArr[i])) {
                    pageViewStatus.add((byte) 1);
                } else {
                    pageViewStatus.add((byte) 0);
                }
            }
            mTimePageView = pageViewStatus;
        }else if(REQUEST_WEATHER_CITY == requestCode){
            // A cancelled city pick changes nothing; otherwise the label shows the stored city and
            // weather is fetched using its Chinese name.
            if(resultCode == RESULT_OK){
                String city = ContextUtil.getCity(getApplicationContext());
                tvWeatherCity.setText(city);
                if(!TextUtils.isEmpty(city)){
                    getWeather(ContextUtil.getCityZH(getApplicationContext()));
                }
            }
        }
    }

    /**
     * Sets labels and row visibility from the current connection and the band's feature set.
     * Called from onCreate and from onBonded once a band bonds.
     */
    private void initViewStatus() {
        // Address and version labels are filled only while connected; otherwise they keep the
        // layout's text.
        if (BraceletManager.getManager().isConnected()){
            tvMacAdrress.setText(BraceletManager.getManager().getDeviceAddress());
            tvOtaVersion.setText(Settings.bracelet().getString("key_soft_version", ""));
            tvUiVersion.setText(Settings.bracelet().getString("key_ui_version", ""));
        }

        if (BraceletManager.getManager().isConnected()) {
            tvConnStatus.setText(R.string.connected);

        } else {
            vMask.setVisibility(View.VISIBLE);
            tvConnStatus.setText(R.string.connecting1);
        }
        // Without a command sender the rows keep their current visibility, since the feature set
        // is only known through the sender.
        if(BraceletManager.getManager().getCmdSender() != null) {
            AvailableFunctions af = BraceletManager.getManager().getCmdSender().getAvailableFunctions();

            timStyleRootView.setVisibility(af.availableTimeStyle() ? View.VISIBLE : View.GONE);
            displayItemRootView.setVisibility(af.availableDisplayList() ? View.VISIBLE : View.GONE);
            longSitRootView.setVisibility(af.availableLongSit() ? View.VISIBLE : View.GONE);
            allDayHeartRootView.setVisibility(af.availableAllDayCheckHeart() ? View.VISIBLE : View.GONE);
            notRemindRootView.setVisibility(af.availableNotRemind() ? View.VISIBLE : View.GONE);
            // The WeChat sports entry also needs a Chinese locale, like the Tmall entry.
            tvWechatSports.setVisibility(af.availableWechatSports() && ContextUtil.isZh(getApplicationContext()) ? View.VISIBLE : View.GONE);
            gYzhiRootView.setVisibility(af.availableSportsUnit() ? View.VISIBLE : View.GONE);
            uiUpdateRootView.setVisibility(af.availableUIupdate() ? View.VISIBLE : View.GONE);
            // A band without unit support is stored as metric so initData shows metric.
            if(!af.availableSportsUnit()){
                Settings.bracelet().putInt("key_gy_zhi_switch", SportsUnitMode.METRIC.ordinal());
            }
            dinkWaterRootView.setVisibility(af.availableDinkWater() ? View.VISIBLE : View.GONE);
            hourModeRootView.setVisibility(af.availableHourMode() ? View.VISIBLE : View.GONE);
            if(af.availableWeather()){
                tvWeatherCity.setText(ContextUtil.getCity(getApplicationContext()));
                weatherRootView.setVisibility(View.VISIBLE);
            }else{
                weatherRootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only detaches this activity's callbacks from BraceletManager.
     */
    private void unbindService() {
        removeCallbacks();
    }

    /**
     * Sends one read request per setting; each reply comes back later through the matching
     * callback registered in addCallbacks. Nothing is sent when there is no command sender.
     */
    private void readAllStatus() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().readAllDayHeartrate();
            BraceletManager.getManager().getCmdSender().readClock();
            BraceletManager.getManager().getCmdSender().readLongsit();
            BraceletManager.getManager().getCmdSender().readNoticeWays();
            BraceletManager.getManager().getCmdSender().readGestureEnable();
            BraceletManager.getManager().getCmdSender().readDisplayItems();
            BraceletManager.getManager().getCmdSender().readTimeStyle();
            BraceletManager.getManager().getCmdSender().readNotRemind();
            BraceletManager.getManager().getCmdSender().readHeartrateAlarm();
            BraceletManager.getManager().getCmdSender().readSportTarget();
            BraceletManager.getManager().getCmdSender().readMessageSwitch();
            BraceletManager.getManager().getCmdSender().readSportsUnit();
            BraceletManager.getManager().getCmdSender().readDrinkWaterAlarm();
        }
    }

    /**
     * Callbacks are registered by method name, so each string must match a public method of this
     * class exactly, spelling included, for example onNotRemindReceied and
     * onDrinkWaterAlarmReceiver. Any change here must be mirrored in removeCallbacks.
     */
    private void addCallbacks() {
        BraceletManager.getManager().addCallback("onBonded",this);
        BraceletManager.getManager().addCallback("onClockReceived", this);
        BraceletManager.getManager().addCallback("onLongsitReceived", this);
        BraceletManager.getManager().addCallback("onNoticeWaysReceived", this);
        BraceletManager.getManager().addCallback("onGestureSwitchReceived", this);
        BraceletManager.getManager().addCallback("onDisplayItemsReceived", this);
        BraceletManager.getManager().addCallback("onTimeStyleReceived", this);
        BraceletManager.getManager().addCallback("onNotRemindReceied", this);
        BraceletManager.getManager().addCallback("onHeartrateAlarmReceived", this);
        BraceletManager.getManager().addCallback("onTargetReceived", this);
        BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().addCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().addCallback("onSportsUnitReceived", this);
        BraceletManager.getManager().addCallback("onDrinkWaterAlarmReceiver", this);
        BraceletManager.getManager().addCallback("onAlldayHeartrateReceived", this);
    }

    /**
     * Each name and target here must match an addCallback call, or the manager keeps a reference
     * to this activity after it is destroyed.
     */
    private void removeCallbacks() {
        BraceletManager.getManager().removeCallback("onBonded", this);
        BraceletManager.getManager().removeCallback("onClockReceived", this);
        BraceletManager.getManager().removeCallback("onLongsitReceived", this);
        BraceletManager.getManager().removeCallback("onNoticeWaysReceived", this);
        BraceletManager.getManager().removeCallback("onGestureSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onDisplayItemsReceived", this);
        BraceletManager.getManager().removeCallback("onTimeStyleReceived", this);
        BraceletManager.getManager().removeCallback("onNotRemindReceied", this);
        BraceletManager.getManager().removeCallback("onHeartrateAlarmReceived", this);
        BraceletManager.getManager().removeCallback("onTargetReceived", this);
        BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().removeCallback("onSportsUnitReceived", this);
        BraceletManager.getManager().removeCallback("onDrinkWaterAlarmReceiver", this);
        BraceletManager.getManager().removeCallback("onAlldayHeartrateReceived", this);
    }

    /**
     * Called once a band bonds: reruns initViewStatus, hides the mask, closes any progress dialog
     * and shows the connected state and versions.
     */
    public void onBonded() {
        // Widget updates are posted with runOnUiThread so they run on the main thread whichever
        // thread delivers the callback.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                initViewStatus();
                tvMacAdrress.setText(BraceletManager.getManager().getDeviceAddress());
                DialogUtil.closeProgress();
                vMask.setVisibility(View.GONE);
                tvConnStatus.setText(R.string.connected);

                tvOtaVersion.setText(Settings.bracelet().getString("key_soft_version",""));
            }
        });
    }

    /**
     * Replaces the stored alarms with the list the band sent, one ClockRowItem per Alarm.
     */
    public void onClockReceived(final List<Alarm> list) {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try{
                    // A failed delete is only logged and the new rows are still saved.
                    DataSupport.deleteAll(ClockRowItem.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // An empty list leaves the table empty.
                for(Alarm clock : list) {
                    ClockRowItem item = new ClockRowItem();
                    item.initClock(clock);
                    item.save();
                }
            }
        });
    }

    /**
     * Stores the all-day heart rate switch and its interval.
     */
    public void onAlldayHeartrateReceived(SwithMode mode, int elapse) {
        Settings.bracelet().putInt("key_alldayheartrate_switch", mode.ordinal());
        // An interval of 0 is stored as 30.
        Settings.bracelet().putInt("key_alldayheartrate_duration", elapse == 0 ? 30 : elapse);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Stored whole as an object, which other screens can read from the same key.
     */
    public void onLongsitReceived(final Longsit longsit) {
        Settings.bracelet().putObject("key_longsit", longsit);
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Stores the vibrate and screen switches as SwithMode ordinals.
     */
    public void onNoticeWaysReceived(SwithMode vibrate, SwithMode screen) {
        Settings.bracelet().putInt("key_vibrate", vibrate.ordinal());
        Settings.bracelet().putInt("key_screen", screen.ordinal());
    }

    /**
     * Both gesture switches are stored, but only hand-up has a widget on this screen.
     */
    public void onGestureSwitchReceived(final SwithMode handUpEnable, SwithMode turnWristEnable) {
        Settings.bracelet().putInt("key_handup", handUpEnable.ordinal());
        Settings.bracelet().putInt("key_wrist", turnWristEnable.ordinal());

        runOnUiThread(new Runnable() {
            public void run() {
                // Compares with ON directly, while initData compares stored ordinals; both give
                // the same result.
                switchHandup.setChecked(handUpEnable == SwithMode.ON);
            }
        });
    }

    /**
     * Stored as received; nothing on this screen shows it.
     */
    public void onDisplayItemsReceived(List<DisplayItem> items) {
        Settings.bracelet().putObject("key_display", items);
    }

    /**
     * Stored as received; nothing on this screen shows it.
     */
    public void onTimeStyleReceived(List<TimeStyleItem> items) {
        Settings.bracelet().putObject("key_time_style", items);

    }

    /**
     * Stored as an object under key_notremind; this screen shows nothing from it.
     */
    public void onNotRemindReceied(final NotRemind notRemind) {
        Settings.bracelet().putObject("key_notremind",notRemind);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Stores the heart rate alarm switch and its upper limit.
     */
    public void onHeartrateAlarmReceived(SwithMode alarm, int upper) {
        Settings.bracelet().putInt("key_heartratealarm_switch", alarm.ordinal());
        Settings.bracelet().putInt("key_heartratealarm_value", upper);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The stored value and the label change together; showTargetDialog reads its starting position
     * back from this label.
     */
    public void onTargetReceived(final int target) {
        Settings.bracelet().putInt("key_target", target);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTarget.setText(String.valueOf(target));
            }
        });
    }

    public void onMessageSwitchReceived(List<MsgSwith> switchs) {
        Settings.bracelet().putObject("key_msg_switch", switchs);
    }

    /**
     * Sets the sync label from the band's sync state; nothing is stored.
     */
    public void onSyncStatusReceived(final SyncStatusMode status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // START shows the start_sync text and FINISH shows the current time; any other
                // status leaves the label unchanged.
                if (status == SyncStatusMode.START) {
                    tvSyncTime.setText(getResources().getString(R.string.start_sync));
                } else if (status == SyncStatusMode.FINISH) {
                    tvSyncTime.setText(getResources().getString(R.string.sync_time, TimeUtils.getTimeHHmm()));
                }
            }
        });
    }

    /**
     * Updates the unit switch, its text and the stored ordinal together on the main thread.
     */
    public void onSportsUnitReceived(final SportsUnitMode suMode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isImperial = suMode == SportsUnitMode.IMPERIAL;
                switchGYzhi.setChecked(isImperial);
                tvGYzhi.setText(isImperial ? R.string.imperial : R.string.metric);
                // Stored in the same form the unit row writes, so initData shows the same state
                // after a resume.
                Settings.bracelet().putInt("key_gy_zhi_switch",suMode.ordinal());
            }
        });
    }

    /**
     * Stores the drink water reminder switch as a SwithMode ordinal.
     */
    public void onDrinkWaterAlarmReceiver(SwithMode mode) {
        Settings.bracelet().putInt("key_dink_water_alarm", mode.ordinal());
    }

    /**
     * Opens a picker of step targets from 1000 to 30000, starting at the current label value. OK
     * updates the label and, when a command sender exists, sends the target and stores it.
     */
    private void showTargetDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view,null);
        final Button btnOk = (Button) contentView.findViewById(R.id.dialog_ok_btn);
        final Button btnCancel = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
        final TextView titleView = (TextView) contentView.findViewById(R.id.dialog_title);
        titleView.setText(getString(R.string.setting_target));

        final LoopView loopView = (LoopView) contentView.findViewById(R.id.loopView);
        final AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(contentView).create();

        // Thirty strings: 1000, 2000 and so on up to 30000, with index i holding 1000 * (i + 1).
        ArrayList<String> list = new ArrayList<>();
        int start = MIN_STEP;
        while(start <= 30000){
            list.add(String.valueOf(start));
            start += MIN_STEP;
        }
        loopView.setNotLoop();
        loopView.setItems(list);
        try {
            int value = Integer.parseInt(tvTarget.getText().toString());
            // A label of 5000 gives position (5000 - 1000) / 1000 = 4. A label that is not a
            // number throws and is only logged, so the picker keeps its default position.
            loopView.setCurrentPosition((value - MIN_STEP) / MIN_STEP);
        }catch (Exception e){
            e.printStackTrace();
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reverse of the position formula: index 9 gives 1000 + 1000 * 9 = 10000.
                int result = MIN_STEP + MIN_STEP * loopView.getSelectedItem();
                tvTarget.setText(String.valueOf(result));
                dialog.dismiss();
                // The label changes even without a command sender, but then nothing is sent and
                // nothing is stored.
                if(BraceletManager.getManager().getCmdSender() != null){
                    BraceletManager.getManager().getCmdSender().setSportTarget(result);
                    Settings.bracelet().putInt("key_target", result);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * This is static and touches no activity state, so it can be called from elsewhere. It sends
     * weather only when retCode is 0, the first element of data has a non-empty content list and a
     * band is still connected.
     */
    public static void getWeather(final String city) {
        // A failed request is ignored, and nothing is sent to the band.
        NetWorkManager.getInstance().getWeather(city, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A reply that is not a String is ignored.
                if(null != obj && obj instanceof  String){
                    try {
                        JSONObject jsonobj = new JSONObject((String) obj);
                        // The update time is stored as soon as retCode is 0, even if the data
                        // below turns out to be missing or empty.
                        if(jsonobj.has("retCode") && jsonobj.getInt("retCode") == 0){//成功
                            Settings.bracelet().putLong("key_weather_last_update_time", System.currentTimeMillis());
                            if(jsonobj.has("data")){
                                JSONArray jArr = jsonobj.getJSONArray("data");
                                if(null != jArr && jArr.length() > 0){
                                    // The first element of data is read as a string and parsed
                                    // again as its own JSON object.
                                    String dataObj = jArr.getString(0);
                                    JSONObject dataObjItem = new JSONObject(dataObj);
                                    if(dataObjItem.has("content")){
                                        int pm25 = dataObjItem.optInt("pm25");
                                        int currTemp = dataObjItem.optInt("currTemp");
                                        // pm25 and currTemp are 0 when absent; content holds a
                                        // JSON array string that Gson turns into the forecast
                                        // list.
                                        List<WeatherBean> contentList = new Gson().fromJson(dataObjItem.optString("content"), new TypeToken<List<WeatherBean>>() {}.getType());
                                        // The band may have gone while the reply was on its way.
                                        if(null != contentList && contentList.size() > 0 && BraceletManager.getManager().getCmdSender() != null){
                                            BraceletManager.getManager().getCmdSender().sendWeather(city, currTemp, pm25, contentList);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError e) {

            }
        });
    }
}
