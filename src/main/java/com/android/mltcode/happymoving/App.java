/*
 * Application subclass that sets up the main process and, in the background, offers watch firmware
 * and UI updates and refreshes the logged-in user's profile. On devices whose primary ABI is
 * neither arm64-v8a nor x86_64, attachBaseContext starts a DaemonClient with two helper processes.
 * onCreate runs in every process, but it sets up logging, crash handling, location, HoinIOT, the
 * bracelet manager, analytics, the database and the offline receiver only in the process named
 * after the package. checkFirmware asks the server for the newest firmware and UI packs.
 * downLoadFirmware stores each pack in a directory named from packtype and, once the file exists,
 * posts showUpdateOtaDialog to the main-thread handler, which hands the chosen file to
 * OtaActivity. getUserDetailInfo fetches the profile, parserUserInfo stores it in UserBean and
 * settings, and checkDeviceIsBond may then bind the last connected bracelet on the server.
 */
package com.android.mltcode.happymoving;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.activity.OtaActivity;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.database.weather.DatabaseUtil;
import com.android.mltcode.happymoving.entity.DeviceBean;
import com.android.mltcode.happymoving.entity.DeviceModelBean;
import com.android.mltcode.happymoving.entity.DeviceSortBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.entity.UserDetailBean;
import com.android.mltcode.happymoving.location.LocationManager;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.process.Receiver1;
import com.android.mltcode.happymoving.process.Receiver2;
import com.android.mltcode.happymoving.process.Service1;
import com.android.mltcode.happymoving.process.Service2;
import com.android.mltcode.happymoving.service.MainService;
import com.android.mltcode.happymoving.service.OfflineReceiver;
import com.android.mltcode.happymoving.update.AppUpdater;
import com.android.mltcode.happymoving.utils.ActivityCollector;
import com.android.mltcode.happymoving.utils.CrashHandler;
import com.android.mltcode.happymoving.utils.DateUtils;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.android.mltcode.happymoving.utils.UserTempData;
import com.android.mltcode.happymoving.view.CustomDialog;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.iot.InitializeListener;
import com.lanvofen.commcenter.utils.ContextUtil;
import com.lanvofen.commcenter.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

import pointer.no.nrfota.ota.net.NetUtil;

/**
 * Application 类
 */

public class App extends LitePalApplication {

    private final String TAG = App.class.getName();
    /**
     * Assigned at the start of onCreate, so getAPP returns null until the platform has created the
     * application object.
     */
    private static App app;
    private DaemonClient mDaemonClient;
    /**
     * Created and initialised in onCreate of the main process only; it stays null in the daemon
     * processes.
     */
    public static HoinIOT mHoinIOT;

    /**
     * Set by downLoadFirmware to the pack file for the UI or firmware kind, and read by
     * showUpdateOtaDialog to find the file to offer.
     */
    private File uiFile, firmwareFile;
    /**
     * Built while the application object is constructed on the main thread, so runnables posted
     * here run on the main looper, even when posted from the download thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Bracelet code set by checkFirmware; getFirmwareDirName reads it, so it must be set before
     * downLoadFirmware builds its directory.
     */
    private String packtype = "";
    /**
     * Non-null while an update dialog exists; the delayed runnables check it so a second offer is
     * not stacked on the first, and the dialog's dismiss listener clears it.
     */
    CustomDialog otaDialog;
    /**
     * Pending dialog runnable posted after a finished download; showUpdateOtaDialog removes it
     * once a dialog actually shows.
     */
    private Runnable otaRun;
    /**
     * Delay in milliseconds, here 3000, between a pack becoming available and its offer dialog.
     */
    final int SHOW_OTA_DIALOG_DELAY = 3 * 1000;

    public static App getAPP() {
        return app;
    }

    /**
     * 启动守护进程
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        final String cpuAbi = Build.CPU_ABI;
        // Build.CPU_ABI is the primary ABI; on 64-bit arm and x86 builds no daemon is created and
        // mDaemonClient stays null.
        if (!cpuAbi.equals("arm64-v8a") && !cpuAbi.equals("x86_64")) {
            mDaemonClient = new DaemonClient(createDaemonConfigurations());
            mDaemonClient.onAttachBaseContext(base);
        }
    }

    /**
     * Pairs two extra processes, named after the package with the suffixes :process1 and
     * :process2, each with its own service and receiver class, for the DaemonClient to run.
     */
    private DaemonConfigurations createDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.android.mltcode.happymoving:process1",
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.android.mltcode.happymoving:process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        MyDaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(configuration1, configuration2, listener);
    }

    /**
     * Callbacks for the daemon's lifecycle; all three are empty, so daemon events trigger nothing
     * in the app.
     */
    class MyDaemonListener implements DaemonConfigurations.DaemonListener {

        @Override
        public void onDaemonAssistantStart(Context context) {

        }

        @Override
        public void onPersistentStart(Context context) {

        }

        @Override
        public void onWatchDaemonDaed() {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the process check, so getAPP works in every process, including the daemon
        // ones.
        app = this;
        // onCreate runs once per process; comparing the process name with the package name limits
        // this setup to the main process, and an unmatched pid yields an empty name, which skips
        // it.
        if (getCurProcessName(this).equals(getPackageName())) {

            SkynetConfig.DEBUG_VERSION = false;
            DebugLogger.init(this, false, false);

            CrashHandler.getInstance().init(this);

            LocationManager.getManager().startLocation(true);

            mHoinIOT = HoinIOT.getInstance(getApplicationContext());
            // Initialisation reports back through the listener; MainService is started only after
            // success, and a failure is only logged.
            mHoinIOT.initialize(new InitializeListener() {
                @Override
                public void onInitializeSuccess() {
                    DebugLogger.d(TAG, "onInitializeSuccess");
                    // On Android 8 and later this starts MainService as a foreground service,
                    // which then has to call startForeground itself shortly afterwards.
                    ContextCompat.startForegroundService(app, new Intent(app, MainService.class));
                }

                @Override
                public void onInitializeFailure() {
                    DebugLogger.d(TAG, "onInitializeFailure");
                }
            });
            BraceletManager.init(this);
            initUMConfigure(this);
            DatabaseUtil.packDataBase(getApplicationContext());
            // MainService's "ferace_action_offline" after the platform logs the user out
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the flag form registers the receiver as not exported, so it gets
                // only broadcasts sent from within the app; older releases use the plain form.
                registerReceiver(new OfflineReceiver(), new IntentFilter(OfflineReceiver.ACTION), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(new OfflineReceiver(), new IntentFilter(OfflineReceiver.ACTION));
            }
        }
    }

    /**
     * Finds this process's name by matching its pid in the list of running app processes; returns
     * an empty string when no entry matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Initialises the analytics SDK for a phone device, with a fixed key, the channel name
     * HappySports and the device id from ContextUtil.
     */
    public static void initUMConfigure(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY"
                , "HappySports", UMConfigure.DEVICE_TYPE_PHONE
                , ContextUtil.getDeviceId(context));
    }

    /**
     * Example: packtype "W1" gives "watch_firmware_W1"; before checkFirmware has set packtype, the
     * name is just "watch_firmware_".
     */
    public String getFirmwareDirName() {
        return "watch_firmware_" + packtype;
    }

    /**
     * Starts two independent queries: one for the firmware pack, keyed by the watch's current
     * firmware code, and one for the newest UI pack. On retCode 0 with a non-empty version, each
     * records the latest version in SoftwareManager and downloads the pack; failures and malformed
     * replies are ignored.
     */
    public void checkFirmware() {
        // Without software info from the connected watch there is no firmware code to send, so
        // nothing is queried.
        if (SoftwareManager.getManager().getDeviceSoftwareInfo() == null) {
            return;
        }

        // Read before either query, so both callbacks and getFirmwareDirName use the same bracelet
        // code.
        packtype = com.android.mltcode.happymoving.utils.ContextUtil.getBraceletCode();
        NetWorkManager.getInstance().queryNewVersion(packtype, getPackageName()
                , String.valueOf(SoftwareManager.getManager().getDeviceSoftwareInfo().getFirmwareCode()), new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (o != null && o instanceof String) {
                            try {
                                JSONObject object = new JSONObject((String) o);
                                if (object.has("retCode") && object.getInt("retCode") == 0) {
                                    if (object.has("data")) {
                                        JSONObject data = object.getJSONObject("data");

                                        if (data.has("version") && data.has("pack_path")) {
                                            String version = data.optString("version");
                                            if (version.length() > 0) {
                                                String url = data.optString("pack_path");
                                                // The latest firmware is recorded before the
                                                // download, so SoftwareManager knows it by the time
                                                // the dialog checks isNeedUpdate and reads its
                                                // version code.
                                                SoftwareManager.getManager().setLastFirmware(SoftwareManager.parserFromService(false, version));
                                                downLoadFirmware(url, version, false);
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
                    public void onFail(ServerError serverError) {

                    }
                });

        NetWorkManager.getInstance().queryMaxVersionCommon(packtype, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof String) {
                    try {
                        JSONObject object = new JSONObject((String) o);
                        if (object.has("retCode") && object.getInt("retCode") == 0) {
                            if (object.has("data")) {
                                JSONObject data = object.getJSONObject("data");

                                if (data.has("uiversion") && data.has("uiurl")) {
                                    String version = data.optString("uiversion");
                                    if (version.length() > 0) {
                                        String url = data.optString("uiurl");
                                        // Same order as the firmware branch: the UI version is
                                        // recorded before its pack is fetched.
                                        SoftwareManager.getManager().setLastUiSoftwareInfo(SoftwareManager.parserFromService(true, version));
                                        downLoadFirmware(url, version, true);
                                        return;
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
            public void onFail(ServerError serverError) {

            }
        });
    }

    /**
     * Stores the pack as <external cache>/watch_firmware_<packtype>/UI_<version>.zip or
     * OTA_<version>.zip. If a non-empty copy is already there, no download is made; in both cases
     * an offer dialog follows after SHOW_OTA_DIALOG_DELAY. Example: version "2.1" with isUi false
     * gives OTA_2.1.zip.
     */
    private void downLoadFirmware(final String url, String version, final boolean isUi) {
        // An empty address from the server means there is nothing to fetch.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        File outDir = getExternalCacheDir();
        String dirName = getFirmwareDirName();
        File dir = new File(outDir, dirName);
        // Creates the per-bracelet directory if it is absent; an existing one keeps its files.
        dir.mkdir();

        String fileName = isUi ? String.format("UI_%s%s", version, ".zip") : String.format("OTA_%s%s", version, ".zip");
        final File file = new File(dir, fileName);
        // The version comes from the server and becomes part of the file name; a name that
        // resolves outside dir, such as version "../x", is refused before any file is recorded or
        // written.
        if (!isInsideDir(dir, file)) {
            return;
        }

        // Recorded before the existence check, so showUpdateOtaDialog finds the file whether it
        // was cached or downloaded.
        if (isUi) {
            uiFile = file;
        } else {
            firmwareFile = file;
        }

        // A non-empty file counts as complete, because a download gets this name only by the
        // rename after it is fully written.
        if (file.exists() && file.length() > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With no activity in front there is nowhere to show the dialog, so the offer
                    // is dropped.
                    if (ActivityCollector.getActivity() == null) {
                        return;
                    }

                    // Skips the offer while another update dialog is open.
                    if (otaDialog == null) {
                        showUpdateOtaDialog(ActivityCollector.getActivity(), isUi);
                    }
                }
            }, SHOW_OTA_DIALOG_DELAY);
            return;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                NetUtil.downLoadFirmware(url, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Any status other than 200, and any network failure, leave no file and
                        // make no offer.
                        int statusCode = response.code();
                        if (statusCode == 200) {
                            InputStream is = response.body().byteStream();

                            // written beside the package and renamed once whole, so a download
                            // that breaks off leaves no package to offer
                            File part = new File(file.getPath() + ".part");
                            // If opening the .part file or the copy throws, the IOException leaves
                            // onResponse, and no rename or offer follows.
                            FileOutputStream fos = new FileOutputStream(part);
                            try {
                                byte[] buffer = new byte[1024];
                                int len;

                                // Copies the body 1024 bytes at a time until read returns -1 at
                                // the end of the stream.
                                while (-1 != (len = is.read(buffer))) {
                                    fos.write(buffer, 0, len);
                                }

                                fos.flush();
                            } finally {
                                // Both streams are closed even when the copy throws.
                                fos.close();
                                is.close();
                            }
                            // A failed rename leaves only the .part file, so no offer is made.
                            if (!part.renameTo(file)) {
                                return;
                            }

                            // Posted through mHandler, so the dialog is built on the main thread
                            // rather than on the thread delivering the response.
                            otaRun = new Runnable() {
                                @Override
                                public void run() {
                                    if (otaDialog == null) {
                                        showUpdateOtaDialog(ActivityCollector.getActivity(), isUi);
                                    }
                                }
                            };

                            mHandler.postDelayed(otaRun, SHOW_OTA_DIALOG_DELAY);

                        }
                    }
                });
            }
        };

        // Runs on a new thread, so downLoadFirmware returns at once to the query callback that
        // called it.
        new Thread(run).start();
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator stops a sibling such
     * as watch_firmware_A2 from passing as inside watch_firmware_A. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds and shows the update offer for the UI or firmware pack. It returns false and shows
     * nothing when there is no activity, SoftwareManager reports no update needed, or the pack
     * file is missing. Otherwise it returns true, even when the activity is finishing and the
     * dialog is dropped.
     */
    public boolean showUpdateOtaDialog(final Activity context, final boolean isUI) {
        if (context == null) {
            return false;
        }

        SoftwareManager manager = SoftwareManager.getManager();
        boolean isOta = isUI ? manager.isNeedUpdateUI() : manager.isNeedUpdate();

        if (!isOta) {
            return false;
        }

        final File ota = isUI ? uiFile : firmwareFile;
        if (ota == null || !ota.exists()) {
            return false;
        }

        // only a dialog that shows cancels the pending one: a pack with nothing to offer must
        // not drop the other pack's offer
        if (otaRun != null) {
            mHandler.removeCallbacks(otaRun);
        }

        // Size shown in whole KiB, rounded down: 153600 bytes give 150.
        long fileLength = ota.length() / 1024;

        LayoutInflater factory = LayoutInflater.from(context);
        View v = factory.inflate(R.layout.dialog_message, null);
        otaDialog = new CustomDialog(context);
        otaDialog.setContentView(v);

        //取得布局控件
        View titleLayout = v.findViewById(R.id.dialog_title_layout);
        titleLayout.setVisibility(View.VISIBLE);

        TextView title = v.findViewById(R.id.dialog_title);
        TextView message = v.findViewById(R.id.dialog_msg);
        title.setText(R.string.ota_update);
        message.setText(getString(isUI ? R.string.sure_to_ota_ui : R.string.sure_to_ota, String.valueOf(fileLength)));
        //取消按钮
        Button cancelBtn = v.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setText(R.string.next_todo);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the listener below, which clears otaDialog so a later offer can
                // show.
                otaDialog.dismiss();
            }
        });
        //确定按钮
        Button ok = v.findViewById(R.id.dialog_ok_btn);
        ok.setText(R.string.update_now);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The battery gate follows isNeedUpdate, the firmware check, whichever pack this
                // dialog offers; below 10 a low-battery toast appears and the dialog stays open.
                if (SoftwareManager.getManager().isNeedUpdate()) {
                    int battery = BraceletManager.getManager().getBattery();
                    if (battery < 10) {
                        ToastUtils.showShort(getApplicationContext(), R.string.battery_low);
                        return;
                    }
                }


                // The version extra is the latest firmware's code, or empty when none is recorded,
                // for both UI and firmware packs.
                String version = "";
                if (SoftwareManager.getManager().getLastFirmware() != null) {
                    version = SoftwareManager.getManager().getLastFirmware().getVersionCode();
                }
                // startActivity is called on the application rather than the activity, so
                // FLAG_ACTIVITY_NEW_TASK is needed to launch outside an activity task.
                startActivity(new Intent(context, OtaActivity.class)
                        .putExtra("versionCode", version)
                        .putExtra("fileType", isUI ? OtaActivity.FILE_TYPE_UI : OtaActivity.FILE_TYPE_OTA)
                        .putExtra("filePath", ota != null ? ota.getPath() : "")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                otaDialog.dismiss();
            }
        });

        // Taps outside the dialog do not close it; it closes through its buttons.
        otaDialog.setCanceledOnTouchOutside(false);
        otaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                otaDialog = null;
            }
        });

        // A finishing activity cannot host the dialog, so it is discarded and the field cleared
        // instead.
        if (!context.isFinishing()) {
            otaDialog.show();
        } else {
            otaDialog = null;
        }
        return true;
    }

    /**
     * Fetches the profile for the current sn and does nothing until a user sn is set. When
     * parserUserInfo accepts the string reply, it broadcasts ferace_action_user_info_change;
     * request failures are ignored.
     */
    public void getUserDetailInfo() {
        if (TextUtils.isEmpty(UserBean.getInstance().sn)) {
            return;
        }
        DebugLogger.i(TAG, "getUserDetailInfo start");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("curSn", UserBean.getInstance().sn);
        paramsMap.put("appPackName", getPackageName());


        NetWorkManager.getInstance().getUserInfo(paramsMap, new RequestCallback() {

            @Override
            public void onSuccess(Object t) {

                if (t instanceof String) {
                    if (parserUserInfo((String) t)) {
                        Intent intent = new Intent("ferace_action_user_info_change");
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }

    /**
     * Parses the profile reply into a UserDetailBean. Only when retCode is "0" does it store the
     * profile in UserBean, the cache and settings, enable auto login, try to bind the last
     * bracelet and possibly check for an app update. It returns true only on that path; any other
     * retCode, or any exception while parsing or storing, gives false.
     */
    private boolean parserUserInfo(String result) {
        try {
            Gson gson = new Gson();
            JSONObject json = new JSONObject(result);
            DebugLogger.i(TAG, json.toString());
            // optString turns a numeric 0 into "0", so the check matches whether the server sends
            // the code as a number or as text.
            String retCode = json.optString("retCode");
            UserDetailBean bean = null;
            if ("0".equals(retCode)) {
                String lastLoginSn = UserBean.getInstance().sn;//上次拉下来的Sn码（现在已经登录的用户Sn码）
                SPUtils.setStringValue(getApplicationContext(), "local_sn", lastLoginSn);
                // getJSONObject throws when data is missing or not an object, which ends in the
                // catch below with false.
                JSONObject data = json.getJSONObject("data");
                if (null != data) {
                    bean = new UserDetailBean();
                    bean.sn = UserBean.getInstance().sn;
                    bean.userId = data.optString("userId");
                    bean.mobileNo = data.optString("mobileNo");
                    DebugLogger.i(TAG, "MobileNo:" + bean.mobileNo);
                    bean.nickName = data.optString("nickName");
                    bean.photoId = data.optString("photoId");
                    bean.height = data.optString("height");
                    bean.sex = data.optString("sex");
                    bean.cityId = data.optString("cityId");
                    bean.weight = data.optString("weight");
                    bean.stepLen = data.optString("steplen");
                    bean.signature = data.optString("signature");
                    bean.birthday = data.optString("birthday");
                    // Unlike the optString reads above, getString throws when email is absent,
                    // which abandons the whole update and returns false.
                    bean.email = data.getString("email");
                    Settings.bracelet().putString("key_last_login_head", bean.photoId);

                    // The model list is saved under key bracelet_device_list only when it is
                    // non-empty; checkDeviceIsBond falls back to this saved copy when a later
                    // profile has none.
                    if (!data.isNull("list")) {
                        String deviceSortListStr = data.getString("list");
                        Type sortType = new TypeToken<List<DeviceSortBean>>() {
                        }.getType();
                        List<DeviceSortBean> sortBeans = gson.fromJson(deviceSortListStr, sortType);
                        if (sortBeans != null && sortBeans.size() > 0) {
                            bean.deviceSortList.addAll(sortBeans);
                            Settings.bracelet().putObject("key bracelet_device_list", sortBeans);
                        }
                    }
                    List<DeviceBean> deviceBeans = parserDeviceList(gson, data.optString("deviceList"), bean);

                    if (deviceBeans != null) {
                        bean.deviceList.addAll(deviceBeans);
                    }

                    // interestList arrives as JSON array text of strings; when it is absent,
                    // optString gives an empty string, which skips it.
                    String interestLstStr = data.optString("interestList");
                    if (!TextUtils.isEmpty(interestLstStr)) {
                        Type listType = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> interestList = gson.fromJson(interestLstStr, listType);
                        if (interestList != null) {
                            bean.interestList.addAll(interestList);
                        }
                    }

                    // Only the first linked third-party account is read, and its thirdPartyDetail
                    // is itself JSON text that is parsed a second time.
                    if (!data.isNull("userOauthList")) {
                        String userOauthListStr = data.optString("userOauthList");
                        if (!TextUtils.isEmpty(userOauthListStr)) {
                            JSONArray jsonArray = new JSONArray(userOauthListStr);
                            if (jsonArray.length() > 0) {
                                JSONObject oauthObj = (JSONObject) jsonArray.get(0);
                                String temp = oauthObj.optString("thirdPartyDetail");
                                if (!TextUtils.isEmpty(temp)) {
                                    JSONObject jo = new JSONObject(temp);
                                    bean.oauthName = jo.optString("oauthName");
                                    bean.nicknameWx = jo.optString("nickname");
                                    bean.oauthId = jo.optString("openid");
                                    DebugLogger.i(TAG, "bean.oauthName:" + bean.oauthName);
                                    DebugLogger.i(TAG, "bean.nicknameWx:" + bean.nicknameWx);
                                }
                            }
                        }
                    }
                }

                // UserBean is filled before it is saved below and before checkDeviceIsBond reads
                // its userid.
                UserBean.getInstance().init(bean);

                UserTempData.cacheUserBean(getApplicationContext(), bean);

                //本地保存用户信息
                Settings.bracelet().putObject("key_last_login_lin_info", UserBean.getInstance());
                //将自动登录设置为true
                SPUtils.setBooleanValue(getApplicationContext(), "auto_login", true);

                checkDeviceIsBond(bean);

                // The app update check runs unless the stored last-check date equals today's date
                // string.
                String lastCheckUpgrade = Settings.bracelet().getString("key_last_check_upgrade", "");
                if (!DateUtils.getTodayYMD().equals(lastCheckUpgrade)) {
                    AppUpdater.getAppUpdater().checkUpGrade(ActivityCollector.getActivity(), false);
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the devices parsed from the deviceList text, or null when that text is empty. When a
     * device's androidonlymark equals the last connected MAC, its wxqrcode is saved under
     * key_wechat_sports, and the search stops at the first match.
     */
    private List<DeviceBean> parserDeviceList(Gson gson, String deviceListStr, UserDetailBean bean) {

        if (!TextUtils.isEmpty(deviceListStr)) {
            Type listType = new TypeToken<List<DeviceBean>>() {
            }.getType();
            List<DeviceBean> list = gson.fromJson(deviceListStr, listType);
            if (list != null && list.size() > 0) {
                String latstMac = Settings.bracelet().getString("key_latst_connected_mac", "");
                if (!TextUtils.isEmpty(latstMac)) {
                    for (DeviceBean deviceBean : list) {
                        if (latstMac.equals(deviceBean.androidonlymark)) {
                            Settings.bracelet().putString("key_wechat_sports", deviceBean.wxqrcode);
                            break;
                        }
                    }


                }

            }

            return list;
        } else {

            return null;
        }
    }


    /***
     * 检测设备是否已经绑定
     */
    private void checkDeviceIsBond(final UserDetailBean userDetailBean) {
        // Continues only for a bracelet that has a name and whose per-MAC flag is explicitly
        // false: an absent flag reads as bound because the default is true.
        String braceletName = Settings.bracelet().getString("key_latst_connected_name", "");
        String braceletMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        boolean isBonded = Settings.bracelet().getBoolean(braceletMac, true);

        if (isBonded) {
            return;
        }

        if (TextUtils.isEmpty(braceletName)) {
            return;
        }

        List<DeviceSortBean> braceletList = userDetailBean.deviceSortList;

        // When the fresh profile has no model list, the copy saved by parserUserInfo is used.
        if (braceletList == null || braceletList.size() == 0) {
            braceletList = Settings.bracelet().getObject("key bracelet_device_list");
        }

        String braceletCode = null;

        if (braceletList != null) {
            // stop at the first model whose bluetooth name matches
            search:
            for (DeviceSortBean deviceSortBean : braceletList) {
                // Categories without a model list are skipped.
                if (deviceSortBean.list == null) {
                    continue;
                }
                for (DeviceModelBean modelBean : deviceSortBean.list) {
                    if (braceletName.equals(modelBean.bloothname)) {
                        braceletCode = modelBean.code;
                        break search;
                    }
                }
            }

        }

        // Binding needs a matched model code and a network connection; otherwise nothing here
        // changes, so a later profile refresh repeats the check.
        if (!TextUtils.isEmpty(braceletCode)) {
            //有网络才绑定
            if (com.android.mltcode.happymoving.utils.ContextUtil.isNetworkAvailable(getApplicationContext())) {
                // The code is saved before the request, so it is kept even if the binding fails.
                Settings.bracelet().putString("key_bracelet_code", braceletCode);
                //绑定远程代码
                NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid, braceletMac, braceletName, braceletCode, new RequestCallback() {

                    @Override
                    public void onSuccess(Object t) {
                        DebugLogger.d(TAG, "rquesteBindHttp o=" + t);
                        if (t instanceof String) {
                            try {
                                JSONObject json = new JSONObject((String) t);
                                String retCode = json.optString("retCode");
                                String retMessage = json.optString("message");
                                if ("0".equals(retCode)) {
                                    String data = json.optString("data");
                                    if (!TextUtils.isEmpty(data)) {
                                        Gson gson = new Gson();
                                        List<DeviceBean> deviceBeans = gson.fromJson(data, new TypeToken<List<DeviceBean>>() {
                                        }.getType());

                                        // Devices returned by the bind call are appended to
                                        // UserBean's list without a duplicate check.
                                        UserBean.getInstance().deviceList.addAll(deviceBeans);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(ServerError serverError) {

                    }
                });
            }

        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, so on real devices this
        // disconnect does not run.
        BraceletManager.getManager().disconnect();
    }

}
