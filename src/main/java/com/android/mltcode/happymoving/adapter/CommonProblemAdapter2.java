/*
 * Shows the detail entries nested in CommonProblemBean in the same single-text row layout as
 * CommonProblemAdapter, writing each title into the view with id text; recycling and inflation
 * come from CommonAdapter.
 */
package com.android.mltcode.happymoving.adapter;

import android.content.Context;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.entity.CommonProblemBean;

import java.util.List;

/**
 * The questions of one FAQ type, one row each with the question's title.
 */
public class CommonProblemAdapter2 extends CommonAdapter<CommonProblemBean.CommonProbleDetail> {

    public CommonProblemAdapter2(Context context, List<CommonProblemBean.CommonProbleDetail> list) {
        super(context, list, R.layout.item_textview_left);
    }

    @Override
    public void convert(ViewHolder holder, CommonProblemBean.CommonProbleDetail item) {
        holder.setTextView(R.id.text, item.title);
    }
}
