package com.android.mltcode.happymoving.utils;

import android.app.Activity;
import android.content.Intent;

import com.android.mltcode.happymoving.activity.PhotoPickerActivity;

import java.util.ArrayList;

/**
 * Opens the picture picker (PhotoPickerActivity) for a result: RESULT_OK with the chosen paths
 * as the ArrayList&lt;String&gt; extra "select_result".
 */
public class PhotoPicker {

    private boolean mShowCamera;
    private boolean mMulti;
    private int mCount = 9;
    private ArrayList<String> mOrigin;

    public static PhotoPicker create() {
        return new PhotoPicker();
    }

    /** Offers taking a new picture with the camera as the first cell. */
    public PhotoPicker showCamera(boolean show) {
        mShowCamera = show;
        return this;
    }

    /** One picture, returned as soon as it is tapped. */
    public PhotoPicker single() {
        mMulti = false;
        return this;
    }

    /** Up to count pictures, chosen in the pager. */
    public PhotoPicker multi() {
        mMulti = true;
        return this;
    }

    public PhotoPicker count(int count) {
        mCount = count;
        return this;
    }

    /** The pictures chosen before, shown as chosen. */
    public PhotoPicker origin(ArrayList<String> origin) {
        mOrigin = origin;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, mShowCamera);
        intent.putExtra(PhotoPickerActivity.EXTRA_MULTI, mMulti);
        intent.putExtra(PhotoPickerActivity.EXTRA_COUNT, mCount);
        intent.putStringArrayListExtra(PhotoPickerActivity.EXTRA_ORIGIN, mOrigin);
        activity.startActivityForResult(intent, requestCode);
    }
}
