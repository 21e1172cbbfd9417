/*
 * Shows FAQ type entries as single-text rows: each row uses item_textview_left, and convert writes
 * the entry's problemtypename into the view with id text.
 */
package com.android.mltcode.happymoving.adapter;

import android.content.Context;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.entity.CommonProblemBean;

import java.util.List;

/**
 * The FAQ types, one row each with the type's name.
 */
public class CommonProblemAdapter extends CommonAdapter<CommonProblemBean> {

    public CommonProblemAdapter(Context context, List<CommonProblemBean> list) {
        super(context, list, R.layout.item_textview_left);
    }

    @Override
    public void convert(ViewHolder holder, CommonProblemBean item) {
        holder.setTextView(R.id.text, item.problemtypename);
    }
}
