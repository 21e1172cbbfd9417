/*
 * Common response fields; retCode stays at -1 unless something assigns it.
 */
package com.android.mltcode.happymoving.entity;

public class BaseBean {

    public int retCode = -1;
    public String message;
    public String page;


}
