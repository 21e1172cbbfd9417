/*
 * One image with its remote url, type, local and temporary paths, and a flag.
 */
package com.android.mltcode.happymoving.entity;

public class DynamicImageBean {

    public String url;
    public String type;
    public String localPath;
    public String localTmpPath;
    public boolean state;
}
