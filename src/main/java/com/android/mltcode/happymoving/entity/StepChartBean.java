package com.android.mltcode.happymoving.entity;

/**
 * Totals for one step chart entry, plus its average step count.
 */
public class StepChartBean {

    public String label;
    public int steps;// 步数
    public int calories;// 卡量
    public int distances;// 距离
    public boolean isChecked;// 是否被选中
    public int avgStep;// 平均步数
}
