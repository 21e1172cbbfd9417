/*
 * Base fragment that keeps the activity it is attached to in mActivity, set in onAttach, for
 * subclasses.
 */
package com.android.mltcode.happymoving;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类
 */

public class BaseFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }
}
