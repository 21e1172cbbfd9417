/*
 * Shows the current band's recorded runs as a horizontal bar chart grouped by day, week, month or
 * year, with the runs of the selected bar listed below it. On resume it fetches the run history
 * from the server for the band serial found from the last connected MAC. It stores each run in the
 * local LitePal table, keyed by end time, and then rebuilds the chart from all stored rows.
 * getChartData groups the rows into mChartList and marks the newest bar as checked. Binding a
 * checked bar calls setDetail, which fills the summary views and loads that bar's runs into
 * mSportsList for the lower list. The radio group sets lastType, and later refreshes reuse it.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.RunningRowItem;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.entity.SportsChartBean;
import com.android.mltcode.happymoving.entity.SportsRecorderBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SportsRecorderActivity extends BaseActivity {

    /**
     * Chart buckets, oldest first, each summing the runs of one period; rebuilt on every
     * getChartData call.
     */
    private ArrayList<SportsChartBean> mChartList = new ArrayList<>();
    /**
     * Runs of the currently checked bucket, newest first when the bucket spans more than one end
     * time.
     */
    private ArrayList<RunningRowItem> mSportsList = new ArrayList<>();
    /**
     * Step total that fills a whole bar; starts at 8000 and is only ever raised to the largest
     * bucket total seen.
     */
    private int maxTarget = 8000;
    private RecyclerView mChart;
    private RecyclerView mSportsRecorder;
    private RadioGroup mRadioGroup;
    private int mCheckedColor;
    private int mUnCheckedColor;
    private ChartDetailAdapter mChartAdapter;
    private SportsAdapter mSportsAdapter;
    private Locale language;

    private TextView tvDate;
    private TextView tvDistance;
    private TextView tvCalorie;
    private TextView tvStep;
    private TextView tvSportsTime;
    private TextView tvEmpty;

    /**
     * Radio button id of the period shown last; stays 0 until getChartData runs with a non-empty
     * band serial.
     */
    private int lastType;

    private int dateUnCheckedColor;
    private int dateCheckedColor;
    private String[] monthArray;
    /**
     * Parses the server's startTime and endTime strings in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_recorder);
        setStatusBarHeight();

        // Read once here, so a language change takes effect only when the activity is recreated.
        language = getResources().getConfiguration().locale;
        mCheckedColor = getResources().getColor(R.color.color_text_selected);
        mUnCheckedColor = Color.parseColor("#8fbaf0");
        monthArray = getResources().getStringArray(R.array.month_array);
        dateCheckedColor = getResources().getColor(R.color.color_text_selected);
        dateUnCheckedColor = getResources().getColor(R.color.color_text_unselected);

        tvDate = findViewById(R.id.date_tv);
        tvDistance = findViewById(R.id.distance_tv);
        tvStep = findViewById(R.id.total_step_tv);
        tvCalorie = findViewById(R.id.total_calorie_tv);
        tvSportsTime = findViewById(R.id.total_time_tv);
        tvEmpty = findViewById(R.id.empty_tv);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initListView();

        mRadioGroup = findViewById(R.id.moments_rg);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reselecting the period already shown does not rebuild the chart.
                if (lastType == checkedId) {
                    return;
                }
                getChartData(checkedId);
            }
        });
        // Checking the day button fires the listener above, so the day chart is built from local
        // data before onResume fetches anything.
        mRadioGroup.check(R.id.day_rbtn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        qrySportResultHis();
    }

    private void qrySportResultHis() {
        // An empty serial means no known band, so neither the server query nor the chart runs.
        String latestMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        String sn = UserBean.getInstance().getBandDeviceSN(latestMac);
        if (TextUtils.isEmpty(sn)) return;
        NetWorkManager.getInstance().qrySportResultHis(sn, UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        int ret = jsonObject.getInt("retCode");
                        if (ret == 0) {
                            String data = jsonObject.optString("data");
                            // A length of 2 or less skips an empty JSON array such as "[]" before
                            // Gson is used.
                            if (!TextUtils.isEmpty(data) && data.length() > 2) {
                                Gson gson = new Gson();
                                Type jsonType = new TypeToken<List<SportsRecorderBean>>() {
                                }.getType();
                                List<SportsRecorderBean> list = gson.fromJson(data, jsonType);
                                if (list != null && list.size() > 0) {
                                    saveOrUpdate(list);
                                    // Redraws with whatever period the user last picked, so new
                                    // rows appear without resetting the selection.
                                    getChartData(lastType);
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
     * Converts each server bean into a RunningRowItem row; the date fields come from the end time,
     * so a run that crosses midnight is filed under the day it ended. A bean whose times fail to
     * parse is skipped and the loop goes on.
     */
    private void saveOrUpdate(List<SportsRecorderBean> list) {
        for (SportsRecorderBean bean : list) {
            try {
                Date startDate = dateFormat.parse(bean.startTime);
                Date endDate = dateFormat.parse(bean.endTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endDate);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The week number follows the default locale's rules for the first day of the
                // week, which decides how week buckets split.
                int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                // Minutes since midnight of the end time; for example 18:45 gives 18 * 60 + 45 =
                // 1125, which SportsAdapter prints back as "18:45".
                int endTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                RunningRowItem runningRowItem = new RunningRowItem();
                runningRowItem.setTimestamps(endTime);
                runningRowItem.setSportsTime(ContextUtil.toInt(bean.sportMinit));
                runningRowItem.setCalorie(ContextUtil.toInt(bean.calorie));
                runningRowItem.setStep(ContextUtil.toInt(bean.step));
                runningRowItem.setStepPerDis(bean.stepPerDis);
                runningRowItem.setStepRate(ContextUtil.toInt(bean.stepRate));
                runningRowItem.setDistance(ContextUtil.toInt(bean.distance));
                runningRowItem.setSportsStartMillis(startDate.getTime());
                runningRowItem.setSportsEndMillis(endDate.getTime());
                runningRowItem.setWeekOfYear(weekOfYear);
                runningRowItem.setDay(day);
                runningRowItem.setMonth(month);
                runningRowItem.setYear(year);
                runningRowItem.setAverageHeartRate(ContextUtil.toInt(bean.averageHeartRate));
                runningRowItem.setAveragePace(bean.averagePace);
                runningRowItem.setAverageSpeed(ContextUtil.toInt(bean.averageSpeed));
                runningRowItem.setMaxSpeed(ContextUtil.toInt(bean.maxSpeed));
                runningRowItem.setMaxHeartRate(ContextUtil.toInt(bean.maxHeartRate));
                runningRowItem.setSn(bean.sn);
                runningRowItem.setSportsType(ContextUtil.toInt(bean.type));
                runningRowItem.setStravaStatus(ContextUtil.toInt(bean.stravaStatus));
                // Updates the row whose end millis match, or inserts a new one, so fetching the
                // same history again does not duplicate runs.
                runningRowItem.saveOrUpdate("sportsendmillis=?", String.valueOf(runningRowItem.getSportsEndMillis()));

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds mChartList from every stored row for the given radio id and marks the last bucket
     * as checked. The checked bar's binding then loads its detail.
     */
    private void getChartData(int checkedId) {
        String latestMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        String sn = UserBean.getInstance().getBandDeviceSN(latestMac);
        if (TextUtils.isEmpty(sn)) return;
        lastType = checkedId;
        mChartList.clear();
        // Ascending end-time order makes a bucket's first run set startTime and its last run set
        // endTime, and it puts the newest bucket at the end of the list.
        List<RunningRowItem> allRunningList = DataSupport.order("sportsEndMillis asc").find(RunningRowItem.class);
        // 0 = day, 1 = week, 2 = month, 3 = year
        int type = 0;
        if (checkedId == R.id.day_rbtn) {
            type = 0;
        } else if (checkedId == R.id.week_rbtn) {
            type = 1;
        } else if (checkedId == R.id.month_rbtn) {
            type = 2;
        } else if (checkedId == R.id.year_rbtn) {
            type = 3;
        }
        for (RunningRowItem item : allRunningList) {
            // Rows saved for any other band serial are left out of the chart.
            if (!sn.equals(item.getSn())) {
                DebugLogger.d(TAG, "sn error!!!!!");
                continue;
            }
            SportsChartBean chartBean = new SportsChartBean();
            chartBean.type = type;
            chartBean.year = item.getYear();
            chartBean.month = item.getMonth();
            chartBean.day = item.getDay();
            chartBean.weekOfYear = item.getWeekOfYear();
            // indexOf uses SportsChartBean equality on the fields just set to find an existing
            // bucket for this period; a match is summed into it, otherwise a new bucket is
            // started.
            int index = mChartList.indexOf(chartBean);
            if (index >= 0) {
                chartBean = mChartList.get(index);
                chartBean.totalStep += item.getStep();
                chartBean.totalCalorie += item.getCalorie();
                chartBean.totalDistance += item.getDistance();
                chartBean.totalSportsTime += item.getSportsTime();
                chartBean.endTime = item.getSportsEndMillis();
                // The week label keeps its first day and replaces the end day. For example, "3/2"
                // then a run on 3/5 gives "3/2~3/5", and a later run on 3/6 cuts at "~" and gives
                // "3/2~3/6".
                if (type == 1) {
                    String dayLabel = String.format("%d/%d", item.getMonth(), item.getDay());
                    if (!chartBean.label.contains(dayLabel)) {
                        if (chartBean.label.contains("~")) {
                            chartBean.label = chartBean.label.substring(0, chartBean.label.indexOf("~"));
                        }
                        chartBean.label += String.format("~%s", dayLabel);
                    }
                }
            } else {
                chartBean.startTime = item.getSportsEndMillis();
                chartBean.endTime = item.getSportsEndMillis();
                chartBean.totalStep = item.getStep();
                chartBean.totalCalorie = item.getCalorie();
                // Distance is cast to int for the new bucket, as it is when later runs are added.
                chartBean.totalDistance = (int) item.getDistance();
                chartBean.totalSportsTime = item.getSportsTime();
                if (type == 0) {
                    chartBean.label = String.format("%d/%d", item.getMonth(), item.getDay());
                    // Chinese shows the month number; other languages take the month name from
                    // monthArray, where month 1 to 12 maps to index 0 to 11.
                    chartBean.date = getString(R.string.mmdd, isChinese() ? String.valueOf(item.getMonth()) : monthArray[item.getMonth() - 1], String.valueOf(item.getDay()));
                } else if (type == 1) {
                    chartBean.label = String.format("%d/%d", item.getMonth(), item.getDay());
                    chartBean.date = getString(R.string.mmdd, isChinese() ? String.valueOf(item.getMonth()) : monthArray[item.getMonth() - 1], String.valueOf(item.getDay()));
                } else if (type == 2) {
                    chartBean.label = monthArray[item.getMonth() - 1];
                    chartBean.date = chartBean.label;
                } else if (type == 3) {
                    // The year gets the localized year suffix only in Chinese; otherwise the label
                    // is the bare year number.
                    chartBean.label = String.format("%d%s", item.getYear(), isChinese() ? getString(R.string.dp_year) : "");
                    chartBean.date = chartBean.label;
                }
                mChartList.add(chartBean);
            }
            // Raising maxTarget keeps every bar weight at or below 1.
            if (maxTarget < chartBean.totalStep) {
                maxTarget = chartBean.totalStep;
            }
        }
        // The adapter exists from onCreate on, so the newest bucket is checked and its binding
        // calls setDetail to fill the summary and run list.
        if (mChartAdapter != null) {
            if (mChartList.size() > 0) {
                mChartList.get(mChartList.size() - 1).isChecked = true;
            }
            mChartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares only the language code, so any Chinese region counts.
     */
    private boolean isChinese() {
        return language.getLanguage().equals(Locale.CHINA.getLanguage());
    }

    /**
     * Sets up the horizontal chart and the vertical run list; both read the activity's lists
     * directly.
     */
    private void initListView() {
        mChart = findViewById(R.id.chart);
        mChart.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mChartAdapter = new ChartDetailAdapter();
        mChart.setAdapter(mChartAdapter);
        mChart.scrollToPosition(mChartList.size() - 1);

        mSportsRecorder = findViewById(R.id.sports_recorder);
        mSportsRecorder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mSportsAdapter = new SportsAdapter();
        mSportsRecorder.setAdapter(mSportsAdapter);
    }

    /**
     * Draws one bar per bucket, scaled against maxTarget, with the checked bar in the selected
     * colours.
     */
    class ChartDetailAdapter extends RecyclerView.Adapter<ChartDetailAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_step_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final SportsChartBean item = mChartList.get(position);
            holder.tvDate.setText(item.label);
            // Bar size as a layout weight; for example 4000 steps against a maxTarget of 8000
            // gives a weight of 0.5.
            float w = (float) item.totalStep / maxTarget;
            holder.ivStep.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, w));
            if (item.isChecked) {
                holder.ivStep.setColorFilter(mCheckedColor);
                holder.tvDate.setTextColor(dateCheckedColor);
                // Binding the checked bar is what refreshes the summary views and the run list
                // below.
                setDetail(item);
            } else {
                holder.ivStep.setColorFilter(mUnCheckedColor);
                holder.tvDate.setTextColor(dateUnCheckedColor);
            }

            // Clicking clears every flag and checks this bucket; the full rebind then calls
            // setDetail for it.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (SportsChartBean chartBean : mChartList) {
                        chartBean.isChecked = false;
                    }
                    item.isChecked = true;
                    mChartAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mChartList.size();
        }

        /**
         * Caches the date label, bar image and clickable layout of one chart item.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tvDate;
            ImageView ivStep;
            View layout;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvDate = itemView.findViewById(R.id.date_tv);
                ivStep = itemView.findViewById(R.id.step_iv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }

    /**
     * Closes any progress dialog and opens the screen for linking the account to Strava.
     */
    private void linkStrava() {
        DialogUtil.closeProgress();
        startActivity(new Intent(this, SyncStravaActivity.class));
    }

    /**
     * Asks the server to sync results to Strava for the user. retCode 0 refetches the history so
     * each row's stravaStatus is refreshed, and 1101 opens the linking screen. Any other code, a
     * non-string reply or bad JSON shows a sync error; a network failure only closes the dialog.
     */
    private void upResultToStava() {
        NetWorkManager.getInstance().upResultToStava(UserBean.getInstance().userid, "1", new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        int ret = jsonObject.getInt("retCode");
                        if (ret == 0) {
                            DialogUtil.closeProgress();
                            qrySportResultHis();
                            return;
                        } else if (ret == 1101) {
                            linkStrava();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showShort(getApplicationContext(), R.string.sync_error);
                DialogUtil.closeProgress();
            }

            @Override
            public void onFail(ServerError serverError) {
                DialogUtil.closeProgress();
            }
        });
    }

    /**
     * Lists the runs in mSportsList with their end time, duration, distance, calories and steps;
     * each row opens the track screen.
     */
    class SportsAdapter extends RecyclerView.Adapter<SportsAdapter.SportsHolder> {

        @Override
        public SportsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SportsHolder(LayoutInflater.from(SportsRecorderActivity.this.mContext).inflate(R.layout.item_sport_recorder, parent, false));
        }

        @Override
        public void onBindViewHolder(SportsHolder holder, int position) {
            final RunningRowItem item = mSportsList.get(position);
            // Timestamps hold minutes since midnight; for example 1125 prints as "18:45".
            holder.tvDate.setText(String.format("%02d:%02d %s", item.getTimestamps() / 60, item.getTimestamps() % 60, getString(R.string.running)));
            // The duration is split as seconds; for example 3725 prints as "01:02:05".
            holder.tvTime.setText(String.format("%02d:%02d:%02d", item.getSportsTime() / 3600, item.getSportsTime() % 3600 / 60, item.getSportsTime() % 3600 % 60));
            holder.tvDistance.setText(ContextUtil.getDistanceString(getApplicationContext(), (int) item.getDistance()));
            // Calories are divided by 1000 with integer division; for example 2500 shows "2", and
            // anything under 1000 shows "0".
            if (item.getCalorie() < 1000) {
                holder.tvCalorie.setText(getString(R.string.calorie_kcal, "0"));
            } else {
                holder.tvCalorie.setText(getString(R.string.calorie_kcal, item.getCalorie() / 1000 + ""));
            }
            holder.tvStep.setText(String.valueOf(item.getStep()));

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SportsRecorderActivity.this, SportsTrackActivity.class).putExtra("RunningRowItem", item));
                }
            });
            // The Strava button is managed only for English; for other languages it keeps its
            // inflated visibility. Status 0 offers a sync, status 2 offers linking, and any other
            // status hides it.
            if (language.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                if (item.getStravaStatus() == 0) {
                    holder.tvSyncStrava.setVisibility(View.VISIBLE);
                    holder.tvSyncStrava.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.showProgress(SportsRecorderActivity.this, R.string.sync_to_strava);
                            upResultToStava();
                        }
                    });
                } else if (item.getStravaStatus() == 2) {
                    holder.tvSyncStrava.setVisibility(View.VISIBLE);
                    holder.tvSyncStrava.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linkStrava();
                        }
                    });
                } else {
                    holder.tvSyncStrava.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mSportsList.size();
        }

        /**
         * Caches the views of one run row, including the Strava sync label.
         */
        class SportsHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvDate;
            TextView tvStep;
            TextView tvTime;
            TextView tvDistance;
            TextView tvCalorie;
            TextView tvSyncStrava;
            View layout;

            public SportsHolder(View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.icon_iv);
                tvDate = itemView.findViewById(R.id.date_tv);
                tvStep = itemView.findViewById(R.id.sport_step_tv);
                tvTime = itemView.findViewById(R.id.sport_time_tv);
                tvDistance = itemView.findViewById(R.id.distance_tv);
                tvCalorie = itemView.findViewById(R.id.sport_calorie_tv);
                tvSyncStrava = itemView.findViewById(R.id.sync_strava_tv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }

    /**
     * Fills the summary views from a bucket's totals and reloads the run list with the stored runs
     * whose end time falls in that bucket.
     */
    private void setDetail(SportsChartBean bean) {
        tvDate.setText(String.format("%s,%s", bean.date, getString(R.string.hiking_distance)));
        tvDistance.setText(ContextUtil.getDistanceString(getApplicationContext(), bean.totalDistance));
        if (bean.totalCalorie < 1000) {
            tvCalorie.setText(getString(R.string.calorie_kcal, "0"));
        } else {
            tvCalorie.setText(getString(R.string.calorie_kcal, (bean.totalCalorie / 1000) + ""));
        }
        tvStep.setText(String.valueOf(bean.totalStep));
        // The total duration is split as seconds into hours, minutes and seconds, as in the run
        // rows.
        tvSportsTime.setText(String.format("%02d:%02d:%02d", bean.totalSportsTime / 3600, bean.totalSportsTime % 3600 / 60, bean.totalSportsTime % 3600 % 60));
        List<RunningRowItem> list;
        // Only the current band's runs, as in the chart.
        String sn = UserBean.getInstance().getBandDeviceSN(Settings.bracelet().getString("key_latst_connected_mac", ""));
        // A bucket with one distinct end time is matched exactly; otherwise the range is inclusive
        // at both ends and sorted newest first.
        if (bean.startTime != bean.endTime) {
            list = DataSupport.order("sportsendmillis desc").where("sn=? AND sportsEndMillis>=? AND sportsEndMillis<=?", sn, String.valueOf(bean.startTime), String.valueOf(bean.endTime)).find(RunningRowItem.class);
        } else {
            list = DataSupport.where("sn=? AND sportsEndMillis=?", sn, String.valueOf(bean.startTime)).find(RunningRowItem.class);
        }
        mSportsList.clear();
        mSportsList.addAll(list);
        // The empty label is hidden once the bucket has runs.
        if (list.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
        }
        // Runs after initListView have created the adapter, so the run list redraws with the new
        // runs.
        if (mSportsAdapter != null) {
            mSportsAdapter.notifyDataSetChanged();
        }
    }
}
