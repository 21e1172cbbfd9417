// placeholder until #16
package com.android.mltcode.happymoving.utils;

import com.android.mltcode.happymoving.entity.CommonProblemListBean;

public class ParseUtils {
    public static CommonProblemListBean getCommonProbleBean(String json) {
        return null;
    }
}
