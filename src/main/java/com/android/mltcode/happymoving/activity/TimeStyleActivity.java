/*
 * Shows a grid of watch-face themes fetched from the server and lets the user pick one, which is
 * then sent to the bracelet as a seven-bit on/off layout. On creation it registers for time-style
 * callbacks, replays the cached layout or asks the band for it, requests the band's background
 * status, then queries the theme list. The band's layout becomes deviceValue, a bitmask that
 * reFreshSelectedItem matches against each theme's attrrule bit string to decide which cell is
 * checked. Background status events from EventBus decide, per grid position, whether the edit
 * button shows and whether a locally saved image replaces the theme picture. Edits return through
 * onActivityResult, which redraws the grid.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.android.mltcode.blecorelib.bean.BackgroundBean;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.TimeStyleMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.adapter.CommonAdapter;
import com.android.mltcode.happymoving.adapter.ViewHolder;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.database.ThemeBackgroundItem;
import com.android.mltcode.happymoving.entity.ThemeBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class TimeStyleActivity extends BaseActivity {

    /**
     * Theme list parsed from the server reply and sorted; null until that reply arrives, so every
     * method that walks it must tolerate null.
     */
    private List<ThemeBean> mList;
    private GridView gridview;
    private CommonAdapter<ThemeBean> adapter;
    /**
     * The single theme currently shown as checked; changeTheme and reFreshSelectedItem uncheck it
     * before checking another.
     */
    private ThemeBean selectedBean;
    /**
     * Bitmask of the layout elements the band reports as ON, summed from getItemValue in
     * onTimeStyleReceived.
     */
    private int deviceValue;
    /**
     * Last background status received; null until the first event, and while null no cell shows an
     * edit button.
     */
    private BackgroundBean mBackgroundBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_style);
        initTitleBar(R.string.settings_timestyle);
        initSelectedData();
        EventBus.getDefault().register(this);
        gridview = (GridView) findViewById(R.id.gridview);
        // The grid is built only after the server answers, so the adapter stays null until then
        // and every notifyDataSetChanged call checks it.
        queryTimeStyle();
    }

    private void initGridView() {
        // Maps the deviceValue already known from the cache or the band onto the freshly parsed
        // list before the adapter first draws it.
        reFreshSelectedItem();
        adapter = new CommonAdapter<ThemeBean>(this, mList, R.layout.item_time_theme) {
            @Override
            public void convert(ViewHolder holder, final ThemeBean item) {
                ImageView theme_iv = holder.getImageView(R.id.theme_iv);
                ImageView time_iv = holder.getImageView(R.id.time_iv);
                View edit_btn = holder.getView(R.id.edit_btn);

                // The item's index in mList serves as its bit number in the background masks and
                // is passed to CustomThemeActivity as "index".
                final int position = mList.indexOf(item);

                // For example, position 3 gives mask 0b1000, that is 8, which is tested against
                // both the support value and the status value.
                int mask = 1 << position;

                boolean loadThemeUrl = true;
                // The support bit alone shows the edit button; only when the status bit is also
                // set is a stored custom image tried, and loadThemeUrl turns false only if one was
                // found.
                if (mBackgroundBean != null && (mBackgroundBean.getSupportValue() & mask) > 0) {
                    if ((mask & mBackgroundBean.getStatusValue()) > 0) {//自定义
                        loadThemeUrl = !initBackgroundCustom(theme_iv, item.id);
                    }
                    edit_btn.setVisibility(View.VISIBLE);
                    edit_btn.setClickable(true);

                } else {
                    edit_btn.setVisibility(View.GONE);
                    edit_btn.setClickable(false);
                }

                // Skipping Glide when a custom image was applied keeps the download from
                // overwriting it; a failed load falls back to the bundled placeholder.
                if (!TextUtils.isEmpty(item.themeurl) && loadThemeUrl) {
                    Glide.with((Context) mContext).load(item.themeurl).error(R.mipmap.ic_bracelet_theme_bg).into(theme_iv);
                }
                if (!TextUtils.isEmpty(item.timeurl)) {
                    Glide.with((Context) mContext).load(item.timeurl).error(R.mipmap.ic_bracelet_theme).into(time_iv);
                }
                ToggleButton checkbox = (ToggleButton) holder.getView(R.id.checkbox);
                checkbox.setChecked(item.isChecked);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTheme(item);
                    }
                });
                edit_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 1 is the one onActivityResult checks before redrawing.
                        startActivityForResult(new Intent(TimeStyleActivity.this, CustomThemeActivity.class).putExtra("ThemeBean", item).putExtra("index", position), 1);
                        // Opening the editor also selects this theme, so it is sent to the band
                        // right away.
                        changeTheme(item);
                    }
                });
            }
        };
        gridview.setAdapter(adapter);
    }

    /**
     * Only one theme is checked at a time. The chosen rule is cached under key_time_style, the
     * same key initSelectedData reads, and then sent to the bracelet. A theme without a rule, which
     * reFreshSelectedItem never checks either, cannot be chosen, nor any theme once the band has
     * gone.
     */
    private void changeTheme(ThemeBean bean) {
        if (TextUtils.isEmpty(bean.attrrule) || BraceletManager.getManager().getCmdSender() == null) {
            return;
        }
        if (selectedBean != null) {
            selectedBean.isChecked = false;

        }
        bean.isChecked = true;
        selectedBean = bean;
        // Redraws the grid so the old cell's toggle clears and the new one's sets.
        adapter.notifyDataSetChanged();

        // getRealInt throws NumberFormatException if attrrule holds anything but 0 and 1.
        ArrayList<TimeStyleItem> timeStyleList = getTimeStyleList(getRealInt(bean.attrrule));
        Settings.bracelet().putObject("key_time_style", timeStyleList);
        BraceletManager.getManager().getCmdSender().setTimeStyle(timeStyleList);
    }

    /**
     * Checks the first theme whose rule equals deviceValue, unchecking the one checked before.
     * When nothing matches, selectedBean keeps its old value and stays checked.
     */
    private void reFreshSelectedItem() {
        if (mList == null) return;
        for (ThemeBean bean : mList) {
            if (!TextUtils.isEmpty(bean.attrrule) && deviceValue == getRealInt(bean.attrrule)) {
                if (selectedBean != null) {
                    selectedBean.isChecked = false;
                }
                bean.isChecked = true;
                selectedBean = bean;
                break;
            }
        }
    }

    /**
     * Expands a bitmask into seven items, where bit i sets the ON or OFF mode of the TimeStyleMode
     * constant at ordinal i. For example, value 5 (binary 101) turns the first and third items ON
     * and the other five OFF.
     */
    private ArrayList<TimeStyleItem> getTimeStyleList(int value) {
        ArrayList<TimeStyleItem> list = new ArrayList<>(7);
        int index = 0;
        int mask;
        while (index < 7) {
            mask = 1 << index;
            list.add(new TimeStyleItem().setMode((value & mask) > 0 ? SwithMode.ON : SwithMode.OFF).setStyleMode(TimeStyleMode.values()[index]));
            index++;
        }
        return list;
    }

    /**
     * Reverses the rule string so that its first character becomes the least significant bit, then
     * parses it in base 2. For example, "1010000" is reversed to "0000101", which gives 5. An
     * empty string or one longer than 31 characters makes parseInt throw, and callers test isEmpty
     * first.
     */
    private int getRealInt(String attrrule) {
        StringBuilder sb = new StringBuilder();
        for (int i = attrrule.length() - 1; i >= 0; i--) {
            sb.append(attrrule.charAt(i));
        }
        return Integer.parseInt(sb.toString(), 2);
    }

    private void queryTimeStyle() {
        String softwareVersion = null;
        SoftwareManager.SoftwareInfo deviceSoftware = SoftwareManager.getManager().getDeviceSoftwareInfo();
        // Builds a version tag of "1" followed by the main, major and minor numbers, so 2, 0, 5
        // gives "1205"; when the band reports no software info, null is sent instead.
        if (deviceSoftware != null)
            softwareVersion = String.format("%d%d%d%d", 1, deviceSoftware.getMain(), deviceSoftware.getMajor(), deviceSoftware.getMinor());
        String mBraceletCode = ContextUtil.getBraceletCode();
        // With no current bracelet code, the code is looked up by the last connected device name
        // and cached under key_bracelet_code for the next call.
        if (TextUtils.isEmpty(mBraceletCode)) {
            String name = Settings.bracelet().getString("key_latst_connected_name", null);
            mBraceletCode = UserBean.getInstance().getCurBraceletCode(name);
            if (!TextUtils.isEmpty(mBraceletCode)) {
                Settings.bracelet().putString("key_bracelet_code", mBraceletCode);
            }
        }
        String sn = UserBean.getInstance().
                getBandDeviceSN(Settings.bracelet().getString("key_latst_connected_mac", ""));
        NetWorkManager.getInstance().queryThemeList(sn, getPackageName(),
                mBraceletCode, softwareVersion, SoftwareManager.getManager().getDeviceUiSoftwareInfo().getVersionCode(),
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (response != null && response instanceof String) {
                            try {
                                JSONObject object = new JSONObject((String) response);
                                // Only a reply with retCode 0 and a data field builds the grid;
                                // any other reply, a JSON error or onFail leaves the screen empty.
                                if (object.has("retCode") && object.getInt("retCode") == 0) {
                                    if (object.has("data")) {
                                        String data = object.getString("data");
                                        mList = new Gson().fromJson(data, new TypeToken<List<ThemeBean>>() {
                                        }.getType());
                                        // Sorting needs ThemeBean to be Comparable, and the sorted
                                        // order fixes each theme's position and so its background
                                        // bit.
                                        Collections.sort(mList);
                                        initGridView();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFail(ServerError error) {

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackgroundStatusReceive(BackgroundBean bean) {
        mBackgroundBean = bean;
        // Stores the status in BackgroundBean's shared instance, so other screens can read it too.
        BackgroundBean.setInstance(mBackgroundBean);
        // A negative status is reset to 0, so no cell treats its theme as custom until a valid
        // status arrives.
        if (mBackgroundBean.getStatusValue() < 0) {
            mBackgroundBean.setStatusValue(0);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the band callback that initSelectedData registered under the same name, and
        // stops EventBus delivery to this activity.
        removeCallback();
        EventBus.getDefault().unregister(this);
    }

    private void initSelectedData() {
        // Registered under the name of onTimeStyleReceived, and removed by removeCallback with
        // that same name.
        BraceletManager.getManager().addCallback("onTimeStyleReceived", this);
        List<TimeStyleItem> list = Settings.bracelet().getObject("key_time_style");
        // With nothing cached, a progress dialog stays open until the band's reply reaches
        // onTimeStyleReceived; otherwise the cached layout is replayed at once.
        if (list == null || list.size() == 0) {
            DialogUtil.showProgress(TimeStyleActivity.this, R.string.loading);
            BraceletManager.getManager().getCmdSender().readTimeStyle();
        } else {
            onTimeStyleReceived(list);
        }
        BraceletManager.getManager().getCmdSender().readBackgroundStatus();
    }

    private void removeCallback() {
        BraceletManager.getManager().removeCallback("onTimeStyleReceived", this);
    }

    /**
     * Sums the bit of every ON item into deviceValue, then checks the matching theme. For example,
     * TIME ON and BATTERY ON give 0x01 + 0x04 = 5, which matches a theme whose attrrule reads
     * "101". The UI work is posted through runOnUiThread, so this can be called from any thread.
     */
    public void onTimeStyleReceived(List<TimeStyleItem> styleItems) {
        deviceValue = 0;
        int itemValue;
        for (TimeStyleItem item : styleItems) {
            if (item.getMode() == SwithMode.ON) {
                itemValue = getItemValue(item.getStyleMode());
                deviceValue += itemValue;
            }
        }
        reFreshSelectedItem();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.closeProgress();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Gives each layout element its own bit, from 0x01 for TIME to 0x40 for HEARTRATE; any other
     * mode adds nothing to deviceValue.
     */
    private int getItemValue(TimeStyleMode styleMode) {
        switch (styleMode) {
            case TIME:
                return 0x01;
            case BLUETOOTH:
                return 0x02;
            case BATTERY:
                return 0x04;
            case DATE:
                return 0x08;
            case WEEK:
                return 0x10;
            case STEP:
                return 0x20;
            case HEARTRATE:
                return 0x40;
            default:
                return 0;
        }
    }

    /**
     * Looks up a stored image for this theme id and the connected device address with LitePal, and
     * uses the first row's value as a file path. It returns true whenever a row exists, even if
     * the file cannot be decoded, in which case createFromPath yields null and the image view is
     * cleared.
     */
    private boolean initBackgroundCustom(ImageView imageView, int themeId) {

        List<ThemeBackgroundItem> items = DataSupport.where("key=? and mac=?", String.valueOf(themeId),
                BraceletManager.getManager().getDeviceAddress()).find(ThemeBackgroundItem.class);

        if (!items.isEmpty()) {
            String value = items.get(0).getValue();

            imageView.setImageDrawable(Drawable.createFromPath(value));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws only when the editor launched by the edit button reports success, so a newly
        // saved custom image is loaded.
        if (resultCode == RESULT_OK && requestCode == 1 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
