/*
 * Shows one day's sports sessions, stored locally for the current bracelet, as day totals above a
 * list. onCreate wires the views and loads today. Picking a date in the calendar dialog reloads
 * through getDataByDay, which queries the LitePal table, rebuilds mList and the three totals,
 * refreshes the summary views and notifies SportsAdapter. The adapter reads mList and the string
 * and icon arrays straight from the activity, so those must be filled before the first notify.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.SportsResultItem;
import com.android.mltcode.happymoving.protocol.WristbandProtocol;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.utils.DateUtils;
import com.android.mltcode.happymoving.view.CalendarView;
import com.android.mltcode.happymoving.view.CircleProgressBar;
import com.android.mltcode.happymoving.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SportsRecorderActivity2 extends BaseActivity {

    private RecyclerView recyclerView;
    private CircleProgressBar progressBar;
    private TextView tvTotalDuration, tvTotalDistance, tvTotalCalorie, tvDate, tvDistanceUint;
    /**
     * Indexed by the SportsResultItem mode. onBindViewHolder only sets an icon when the mode is
     * below this array's length, so modes 0 to 3 get their own image.
     */
    private int[] sportIconArray = {R.mipmap.ic_sport_walk, R.mipmap.ic_sport_run, R.mipmap.ic_sport_biking, R.mipmap.ic_sport_climbing};
    /**
     * Loaded in onCreate from a resource array and indexed by mode in onBindViewHolder, so it
     * needs an entry for every mode value that is stored.
     */
    private String[] sportTypeArray;

    private SportsAdapter adapter;
    /**
     * Backing list for SportsAdapter. getDataByDay refills it in place, so the adapter keeps the
     * same reference.
     */
    private List<SportsResultItem> mList = new ArrayList<>();
    /**
     * Sums for the shown day, reset before each query. totalDuration adds getMinit values and is
     * then formatted as seconds; totalCalorie is shown divided by 1000.
     */
    private int totalDuration, totalDistance, totalCalorie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_recorder2);
        initTitleBar(R.string.sports_history);
        // The title bar's menu icon doubles as the date picker button.
        ImageView ivCalendar = findViewById(R.id.menu_iv);
        ivCalendar.setImageResource(R.mipmap.stop_date_cn);
        ivCalendar.setVisibility(View.VISIBLE);
        ivCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceDateDailog();
            }
        });
        sportTypeArray = getResources().getStringArray(R.array.sport_type_array);
        tvTotalDuration = findViewById(R.id.total_duration_tv);
        tvTotalCalorie = findViewById(R.id.total_calorie_tv);
        tvTotalDistance = findViewById(R.id.total_distance_tv);
        tvDistanceUint = findViewById(R.id.distance_unit_tv);
        tvDate = findViewById(R.id.date_tv);
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.sports_recorder);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new SportsAdapter());

        // Loads today through the same path the calendar uses, so the header shows the today label
        // instead of a date string.
        getDataByDay(DateUtils.getTodayYMD());

    }

    /**
     * Builds a fresh dialog on every tap. The selection listener loads the chosen day and closes
     * the dialog; a touch outside only cancels it.
     */
    private void showChoiceDateDailog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog dateDialog = new CustomDialog(this);
        dateDialog.setContentView(view);

        CalendarView calendarView = view.findViewById(R.id.calendar_view);
        calendarView.setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Zero-padded so single-digit months and days still parse with the yyyy-MM-dd
                // pattern and can equal today's string.
                String date = String.format("%04d-%02d-%02d", year, month, day);
                getDataByDay(date);
                dateDialog.dismiss();
            }
        });

        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.show();
    }

    /**
     * Refreshes the header label and reloads the data. The date must be yyyy-MM-dd; otherwise
     * parsing fails and only the label changes.
     */
    private void getDataByDay(String date) {
        if (date.equals(DateUtils.getTodayYMD())) {
            tvDate.setText(R.string.today_sport);
        } else {
            tvDate.setText(date);
        }

        // Day bounds are built as 00:00:00 and 23:59:59 of the given date and turned into epoch
        // milliseconds for comparison with the stored startTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long startTime = sdf.parse(String.format("%s %02d:%02d:%02d",
                    date, 0, 00, 00)).getTime();
            long endTime = sdf.parse(String.format("%s %02d:%02d:%02d",
                    date, 23, 59, 59)).getTime();
            // Rows must match the bracelet serial and have a startTime inside the day bounds. They
            // come back newest first, so the latest session sits at the top.
            List<SportsResultItem> list = DataSupport.where("sn=? AND startTime>=? AND startTime<=?",
                    WristbandProtocol.getBraceletSN(), String.valueOf(startTime), String.valueOf(endTime))
                    .order("startTime desc")
                    .find(SportsResultItem.class);

            // Cleared only after both bounds have parsed, so on a ParseException the previous
            // day's list and totals stay on screen.
            mList.clear();
            totalCalorie = 0;
            totalDistance = 0;
            totalDuration = 0;
            // A null or empty result leaves every total at zero, so the header shows 00:00:00, 0
            // calories and a zero distance.
            if (list != null && list.size() > 0) {
                mList.addAll(list);
                for (SportsResultItem item : list) {
                    totalDistance += item.getDistance();
                    totalDuration += item.getMinit();
                    totalCalorie += item.getCalorie();
                }
            }
            // Splits seconds into hours, minutes and seconds. For example, 3725 gives 1, then 125
            // / 60 = 2, then 5, shown as 01:02:05.
            tvTotalDuration.setText(String.format("%02d:%02d:%02d", totalDuration / 3600, totalDuration % 3600 / 60, totalDuration % 60));
            // Integer division drops the remainder, so 2500 shows as 2.
            tvTotalCalorie.setText(String.valueOf(totalCalorie / 1000));

            // Returns the value at index 0 and the unit at index 1, one for each text view.
            String[] strings = ContextUtil.getDistanceValueUnit(this, totalDistance);
            tvTotalDistance.setText(strings[0]);
            tvDistanceUint.setText(strings[1]);
            // 1.5 hours in seconds
            progressBar.setMaxProgress(5400);
            progressBar.setProgress(totalDuration);
            // A full refresh, since the whole list was replaced.
            adapter.notifyDataSetChanged();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static class, so it reads mList, sportTypeArray and the activity's string
     * resources directly.
     */
    class SportsAdapter extends RecyclerView.Adapter<SportsAdapter.SportsHolder> {

        @NonNull
        @Override
        public SportsAdapter.SportsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SportsHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sport_recorder2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SportsAdapter.SportsHolder holder, int position) {
            SportsResultItem item = mList.get(position);
            holder.tvType.setText(sportTypeArray[item.getMode()]);
            if (item.getMode() < sportIconArray.length) {
                holder.ivIcon.setImageResource(sportIconArray[item.getMode()]);
            }
            // getMinit is treated as seconds here too, so integer division gives whole minutes;
            // for example, 150 shows as 2.
            holder.tvDuration.setText(item.getMinit() / 60 + getString(R.string.minute));
            holder.tvAvgHeart.setText(String.valueOf(item.getAverageHeartRate()));
            holder.tvMaxHeart.setText(String.valueOf(item.getMaxHeartRate()));
            holder.tvDate.setText(DateUtils.getDateTimeHMS(item.getStartTime()));
            // Riding rows show the calorie in the distance slot and blank the calorie and speed
            // slots. The blanking matters because recycled holders would otherwise keep text from
            // an earlier non-riding row.
            if (item.getMode() == SportsMode.RIDING.ordinal()) {
                holder.tvDistance.setText(getString(R.string.calorie_kcal, String.valueOf(item.getCalorie() / 1000)));
                holder.tvDisName.setText(R.string.use_calorie);

                holder.tvCalorie.setText("");
                holder.tvCalorieName.setText("");
                holder.tvSpeed.setText("");
                holder.tvSpeedName.setText("");
            } else {
                // Other modes fill all three slots: distance, calorie divided by 1000, and average
                // speed with its unit.
                holder.tvDistance.setText(ContextUtil.getDistanceString(getApplicationContext(), item.getDistance()));
                holder.tvDisName.setText(R.string.sport_distance);

                holder.tvCalorie.setText(getString(R.string.calorie_kcal, String.valueOf(item.getCalorie() / 1000)));
                holder.tvCalorieName.setText(R.string.use_calorie);

                holder.tvSpeed.setText(ContextUtil.getSpeedValueUnit(mContext, item.getAverageSpeed()));
                holder.tvSpeedName.setText(R.string.avg_speed);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Looks up the row's views once per inflated item, so binding does no repeated
         * findViewById calls.
         */
        class SportsHolder extends RecyclerView.ViewHolder {

            View layout;
            TextView tvDate, tvType, tvDisName, tvDistance, tvCalorie, tvSpeed, tvDuration, tvAvgHeart, tvMaxHeart;
            TextView tvCalorieName, tvSpeedName;
            ImageView ivIcon;

            public SportsHolder(@NonNull View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.sport_icon_iv);
                tvDate = itemView.findViewById(R.id.sport_date_tv);
                tvDuration = itemView.findViewById(R.id.duration_tv);
                tvType = itemView.findViewById(R.id.sport_type_tv);
                tvDistance = itemView.findViewById(R.id.distance_tv);
                tvCalorie = itemView.findViewById(R.id.calorie_tv);
                tvMaxHeart = itemView.findViewById(R.id.max_heart_tv);
                tvAvgHeart = itemView.findViewById(R.id.avg_heart_tv);
                tvSpeed = itemView.findViewById(R.id.speed_tv);
                tvDisName = itemView.findViewById(R.id.distance_name_tv);
                tvSpeedName = itemView.findViewById(R.id.speed_name_tv);
                tvCalorieName = itemView.findViewById(R.id.calorie_name_tv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }

}
