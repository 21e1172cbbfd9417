// placeholder until #16
package com.android.mltcode.happymoving.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.mltcode.happymoving.entity.CommonProblemBean;

import java.util.List;

public class CommonProblemAdapter2 extends ArrayAdapter<CommonProblemBean.CommonProbleDetail> {
    public CommonProblemAdapter2(Context context, List<CommonProblemBean.CommonProbleDetail> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
