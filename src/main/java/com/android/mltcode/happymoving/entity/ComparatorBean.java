/*
 * Carries a single sort-key string used to order entries by letter.
 */
package com.android.mltcode.happymoving.entity;

public class ComparatorBean {
    public String sortLetters;  //显示数据拼音的首字母
}
