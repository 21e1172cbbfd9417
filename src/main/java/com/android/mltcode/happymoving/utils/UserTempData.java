package com.android.mltcode.happymoving.utils;

import android.content.Context;

import com.android.mltcode.happymoving.entity.UserDetailBean;
import com.google.gson.Gson;

/**
 * Keeps the last user details from the server as JSON in the "user_temp_data" preferences.
 */
public class UserTempData {

    public static void cacheUserBean(Context context, UserDetailBean bean) {
        context.getSharedPreferences("user_temp_data", Context.MODE_PRIVATE).edit()
                .putString("user_detail", new Gson().toJson(bean)).apply();
    }
}
