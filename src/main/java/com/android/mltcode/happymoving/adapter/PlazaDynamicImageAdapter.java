// placeholder until #16
package com.android.mltcode.happymoving.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.mltcode.happymoving.entity.DynamicImageBean;

import java.util.List;

public class PlazaDynamicImageAdapter extends ArrayAdapter<DynamicImageBean> {
    public PlazaDynamicImageAdapter(Context context, List<DynamicImageBean> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
