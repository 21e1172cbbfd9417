/*
 * Shows three LoopView wheels for year, month and day, covering the 100 years up to the current
 * year and stopping at today. The wheels are fed string lists held in fields. Choosing a year
 * rebuilds the month list, and choosing a year or month rebuilds the day list, so the days match
 * the month length. The selected indices are shared between the listeners and the rebuild methods,
 * which map an old selection to the same value in the new list.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.android.mltcode.happymoving.R;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DatePicker extends LinearLayout {

    /**
     * Backing lists for the wheels, held as strings; months and days are zero-padded by fillZero.
     * The lists are cleared and refilled in place, then handed to the wheels again with setItems.
     */
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<String> days = new ArrayList<>();
    private LoopView years_view,month_view,day_view;
    /**
     * Positions in the lists, not date values. Listeners and setSelectedItem write them, and
     * changeMonthData and changeDayData remap them whenever a list is rebuilt.
     */
    private int selectedYearIndex = 0,selectedMonthIndex = 0,selectedDayIndex = 0;
    //日期起始，结束时间
    private int startYear = 1099,startMonth = 1, startDay = 1;
    private int endYear = 2099,endMonth = 12,endDay = 31;
    //当前时间
    private int curMonth, curDay;
    /**
     * Set once the global layout listener finds that the year wheel already shows the saved year
     * index.
     */
    private boolean isInit;

    public DatePicker(Context context) {
        super(context);
        initDatePicker(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDatePicker(context);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDatePicker(context);
    }

    /**
     * The layout must be inflated and added before initFirstSelected runs, because that method
     * finds the wheels by id. endYear and startYear must be set before initYearData. For a current
     * year Y the list holds Y-100 through Y, which is 101 entries.
     */
    private void initDatePicker(Context context) {
        View view = inflate(context, R.layout.layout_datepicker, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Calendar calendar = Calendar.getInstance();
        endYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH)+1;
        curDay = calendar.get(Calendar.DAY_OF_MONTH);
        startYear = endYear - 100;
        initYearData();
        initFirstSelected();

        // Reapplies the three saved positions on each layout pass until the year wheel already
        // reports selectedYearIndex. The pass that sets isInit still applies them once more, and
        // later passes do nothing.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isInit) {
                    if (years_view.getSelectedItem() == selectedYearIndex) {
                        isInit = true;
                    }
                    years_view.setCurrentPosition(selectedYearIndex);
                    month_view.setCurrentPosition(selectedMonthIndex);
                    day_view.setCurrentPosition(selectedDayIndex);
                }
            }
        });
    }

    /**
     * Builds the month and day lists for today's date and finds today's indices in them. It then
     * binds the lists to the wheels and adds the listeners that keep the lists in step.
     */
    private void initFirstSelected() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        changeMonthData(year);
        changeDayData(year, month);
        selectedYearIndex = findItemIndex(years, year);
        selectedMonthIndex = findItemIndex(months, month);
        selectedDayIndex = findItemIndex(days, day);
        // These lookups only work after initDatePicker has inflated and added the layout.
        years_view = (LoopView) findViewById(R.id.years_view);
        month_view = (LoopView) findViewById(R.id.month_view);
        day_view = (LoopView) findViewById(R.id.day_view);
        years_view.setItems(years);
        month_view.setItems(months);
        day_view.setItems(days);

        years_view.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedYearIndex = index;
                // The year is read back from the wheel's current item rather than from index, so
                // the wheel must already show the new position.
                int year_num = Integer.parseInt(getYearString());

                //更新月份数据
                changeMonthData(year_num);
                month_view.setItems(months);
                // changeMonthData has remapped selectedMonthIndex by value, so the same month
                // stays selected when it still exists in the new list.
                month_view.setCurrentPosition(selectedMonthIndex);

                //更新日数据
                changeDayData(Integer.parseInt(getYearString()), Integer.parseInt(getMonthString()));
                day_view.setItems(days);
                day_view.setCurrentPosition(selectedDayIndex);
            }
        });

        month_view.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedMonthIndex = index;
                //更新日数据
                changeDayData(Integer.parseInt(getYearString()), Integer.parseInt(getMonthString()));
                day_view.setItems(days);
                day_view.setCurrentPosition(selectedDayIndex);
            }
        });

        day_view.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedDayIndex = index;
            }
        });
    }

    /**
     * Call only after construction, since it uses the wheels. A value missing from its list
     * selects index 0. For example, in February of a leap year the days run 01..29, so day 30
     * selects "01". The year list itself is not rebuilt.
     */
    public void setSelectedItem(int year,int month,int day) {
        changeMonthData(year);
        changeDayData(year, month);
        month_view.setItems(months);
        day_view.setItems(days);

        selectedYearIndex = findItemIndex(years, year);
        selectedMonthIndex = findItemIndex(months, month);
        selectedDayIndex = findItemIndex(days, day);
        years_view.setCurrentPosition(selectedYearIndex);
        month_view.setCurrentPosition(selectedMonthIndex);
        day_view.setCurrentPosition(selectedDayIndex);
    }

    /**
     * @param data 数据源
     * @param key value
     * @return value 在数据源中位置
     */
    private int findItemIndex(ArrayList<String> data,int key) {
        // The key is boxed as an Integer, so toString gives "5". Strings have one leading zero
        // removed and are compared as numbers, so "05" matches 5. A parse failure counts as equal.
        // The binary search depends on the list being in ascending numeric order.
        int i = Collections.binarySearch(data, key, new Comparator<Object>() {
            @Override
            public int compare(Object object1, Object object2) {
                String str01 = object1.toString();
                String str02 = object2.toString();
                if (str01.startsWith("0")) {
                    str01 = str01.substring(1);
                }
                if (str02.startsWith("0")) {
                    str02 = str02.substring(1);
                }
                int value01, value02;
                try {
                    value01 = Integer.parseInt(str01);
                    value02 = Integer.parseInt(str02);
                } catch (Exception e) {
                    return 0;
                }
                return value01-value02;
            }

        });

        // A miss makes binarySearch return a negative insertion point, which is turned into the
        // first entry.
        if (i < 0) {
            i = 0;
        }
        return i;
    }


    /**
     * 动态计算并初始化数据
     */
    private void initYearData() {
        // Fills the list inclusively from startYear to endYear, in either direction. Equal years
        // give a single entry.
        years.clear();
        if (startYear == endYear) {//同年
             years.add(String.valueOf(startYear));
        } else if (startYear < endYear){//不同年,升序
            for (int i = startYear; i <= endYear ; i++) {
                years.add(String.valueOf(i));
            }
        } else {//不同年，降序
            for (int i = startYear; i >= endYear; i--) {
                years.add(String.valueOf(i));
            }
        }
    }

    /**
     * 根据数据初始化 月 数据
     * @param selectedYear 选中 年份
     */
    private void changeMonthData(int selectedYear) {
        months.clear();
        // Checks the startMonth and endMonth fields, not the selectedYear argument.
        if (startMonth < 1 || endMonth < 1 || startMonth > 12 || endMonth > 12) {
            throw new IllegalArgumentException("Month out of range [1-12]");
        }
        //同年
        if (startYear == endYear) {
            for (int i = curMonth; i >= startMonth; i--) {
                months.add(fillZero(i));
            }
        } else if (selectedYear == startYear) {
            for (int i = startMonth; i <= endMonth; i++) {
                months.add(fillZero(i));
            }
        } else if (selectedYear == endYear) {
            for (int i = 1; i <= curMonth; i++) {
                months.add(fillZero(i));
            }
        } else {
            for (int i = 1; i <= endMonth; i++) {
                months.add(fillZero(i));
            }
        }
        String temp;
        // The old selection is carried over by value. If the old index is past the new list's end,
        // the calendar's current month is used instead. For example, "12" at index 11 becomes "05"
        // at index 4 when the end year has curMonth 5.
        if (months.size() > selectedMonthIndex) {
            temp = months.get(selectedMonthIndex);
        } else {
            int month = Calendar.getInstance().get(Calendar.MONTH);
            temp = fillZero(month + 1);
        }

        int i = months.indexOf(temp);
        selectedMonthIndex = i == -1 ? 0 : i;
    }

    /**
     * 根据数据初始化 天 数据
     * @param selectedYear 选中 年份
     * @param selectedMonth 选中 月份
     */
    private void changeDayData(int selectedYear, int selectedMonth) {
        // days_size is the real length of the month. In the current month of the end year, the
        // list is cut at today's day-of-month instead.
        int days_size = calculateDaysInMonth(selectedYear, selectedMonth);
        int dataEndDay = endDay;
        if (selectedYear == endYear && selectedMonth == curMonth) {//选中末年末年份
            dataEndDay = curDay;
        }
        //选中日超出当月天数时截断
        if (selectedDayIndex > days_size) {
            selectedDayIndex = days_size;
        }
        days.clear();
        if (selectedYear == startYear && selectedMonth == startMonth && selectedYear == endYear && selectedMonth == endMonth) {
            for (int i = startDay; i <= dataEndDay; i++) {
                days.add(fillZero(i));
            }
        } else if (selectedYear == startYear && selectedMonth == startMonth) {
            for (int i = startDay; i <= days_size; i++) {
                days.add(fillZero(i));
            }
        } else if (selectedYear == endYear && selectedMonth == curMonth) {
            for (int i = 1; i <= dataEndDay; i++) {
                days.add(fillZero(i));
            }
        } else {
            for (int i = 1; i <= days_size; i++) {
                days.add(fillZero(i));
            }
        }
        //选中位置超出列表时取今天
        String temp;
        // The day is carried over by value in the same way as the month. For example, "31" at
        // index 30 cannot survive a switch to April (size 30), so today's day-of-month is chosen
        // instead. If that day is also missing, index 0 is used.
        if (days.size() > selectedDayIndex) {
            temp = days.get(selectedDayIndex);
        } else {
            int day = Calendar.getInstance().get(Calendar.DATE);
            temp = fillZero(day);
        }
        //新列表中无相同日期时选第一项
        int i = days.indexOf(temp);
        selectedDayIndex = i == -1 ? 0 : i;
    }

    /**
     * 1-9月，加0
     */
    public String fillZero(int monthOrDay) {
        // Pads values below 10 with one zero: 7 becomes "07" and 12 stays "12".
        return monthOrDay < 10?"0"+monthOrDay:""+monthOrDay;
    }

    /**
     * 计算日期
     */
    private int calculateDaysInMonth(int selectedYear,int selectedMonth) {
        String[] days31 = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] days30 = new String[]{"4", "6", "9", "11"};

        List<String> days31List = Arrays.asList(days31);
        List<String> days30List = Arrays.asList(days30);

        // Months are matched by their decimal string. Any month that is not in either list,
        // including values outside 1..12, is treated as February.
        if (days31List.contains(String.valueOf(selectedMonth))) {
            return 31;
        } else if (days30List.contains(String.valueOf(selectedMonth))) {
            return 30;
        } else {
            // Years of zero or below always count as leap. Otherwise the Gregorian rule applies:
            // 1900 gives 28 and 2000 gives 29.
            if (selectedYear <= 0) {
                return 29;
            }
            //闰年
            if ((selectedYear % 4 == 0 && selectedYear % 100 != 0) || selectedYear % 400 == 0) {
                return 29;
            } else {
                return 28;
            }
        }
    }

    public int getYear() {
        // Returns the wheel position, not the year. The year itself comes from getYearString.
        return years_view.getSelectedItem();
    }

    public int getMonth() {
        return month_view.getSelectedItem();
    }

    public int getDay() {
        return day_view.getSelectedItem();
    }

    public String getYearString() {
        return years.get(years_view.getSelectedItem());
    }

    public String getMonthString() {
        int selectedItem = month_view.getSelectedItem();
        // The wheel can still report an index past the end of a list that has just shrunk, so the
        // index is clamped to the last entry.
        return months.get(selectedItem < months.size()?selectedItem:months.size()-1);
    }

    public String getDayString() {
        int selectedItem = day_view.getSelectedItem();
        return days.get(selectedItem < days.size()?selectedItem:days.size()-1);
    }

}
