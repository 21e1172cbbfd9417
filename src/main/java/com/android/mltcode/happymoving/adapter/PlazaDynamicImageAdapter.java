package com.android.mltcode.happymoving.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.entity.DynamicImageBean;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The pictures attached to a feedback, each from its local file; the entry whose localPath is
 * "-2" is the add-picture cell.
 */
public class PlazaDynamicImageAdapter extends CommonAdapter<DynamicImageBean> {

    private final Context context;

    public PlazaDynamicImageAdapter(Context context, List<DynamicImageBean> list) {
        super(context, list, R.layout.item_feedback_image);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, DynamicImageBean item) {
        ImageView image = holder.getImageView(R.id.image_iv);
        if ("-2".equals(item.localPath)) {
            Glide.clear(image);
            image.setImageResource(R.mipmap.ic_add_picture);
        } else {
            Glide.with(context).load(item.localPath).into(image);
        }
    }
}
