package com.android.mltcode.happymoving.utils;

import com.android.mltcode.happymoving.entity.BaseBean;
import com.android.mltcode.happymoving.entity.CommonProblemBean;
import com.android.mltcode.happymoving.entity.CommonProblemListBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Turns the API's JSON replies into the app's beans.
 */
public class ParseUtils {

    /**
     * A queryProblemType reply {retCode, message, data: [{problemtypeid, problemtypename,
     * list: [{title, contenturl}]}]}; the list is empty without data, the result null if the
     * reply is not JSON.
     */
    public static CommonProblemListBean getCommonProblemListBean(String json) {
        try {
            JSONObject object = new JSONObject(json);
            CommonProblemListBean bean = new CommonProblemListBean();
            bean.mBaseBean = new BaseBean();
            bean.mBaseBean.retCode = object.optInt("retCode", -1);
            bean.mBaseBean.message = object.optString("message");
            JSONArray data = object.optJSONArray("data");
            bean.list = new Gson().fromJson(data == null ? "[]" : data.toString(),
                    new TypeToken<List<CommonProblemBean>>() {
                    }.getType());
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
