/*
 * Shows a layout row with an icon, a name, a value and a detail. In the two-argument constructor
 * these are filled from XML attributes. Every constructor inflates home_item_view and binds its
 * children, and the setters later update the text.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mltcode.happymoving.R;

public class HomeItemView extends LinearLayout {
    private String name, value, detail;
    private TextView tvName, tvValue, tvDetail;
    private ImageView ivIcon;
    private Drawable icon;
    /**
     * Only the two-argument constructor reads attributes, where nameColor defaults to black. The
     * other constructors leave it at 0, so no color is applied.
     */
    private int nameColor;

    public HomeItemView(Context context) {
        super(context);
        initViews(context);
    }

    public HomeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeItemView, 0, 0);
        name = typedArray.getString(R.styleable.HomeItemView_title);
        nameColor = typedArray.getColor(R.styleable.HomeItemView_nameColor, Color.BLACK);
        value = typedArray.getString(R.styleable.HomeItemView_value);
        detail = typedArray.getString(R.styleable.HomeItemView_detail);
        icon = typedArray.getDrawable(R.styleable.HomeItemView_icon);
        // All attributes are copied into fields before the TypedArray is recycled, because it must
        // not be read after recycle.
        typedArray.recycle();

        initViews(context);
    }

    public HomeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public HomeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.home_item_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tvName = (TextView) view.findViewById(R.id.name_tv);
        tvValue = (TextView) view.findViewById(R.id.value_tv);
        tvDetail = (TextView) view.findViewById(R.id.detail_tv);
        ivIcon = (ImageView) view.findViewById(R.id.icon_iv);

        // The name color is applied to both the name and the value text.
        if (nameColor != 0) {
            tvName.setTextColor(nameColor);
            tvValue.setTextColor(nameColor);
        }
        // The setters ignore null, so attributes that are not set keep whatever text the layout
        // defines.
        setName(name);
        setValue(value);
        setDetail(detail);
        if (icon != null) {
            ivIcon.setImageDrawable(icon);
        }
    }

    /**
     * A null name leaves the current text unchanged rather than clearing it. setValue and
     * setDetail behave the same way.
     */
    public void setName(String name) {
        if (name != null) {
            tvName.setText(name);
        }
    }

    public void setValue(String value) {
        if (value != null) {
            tvValue.setText(value);
        }
    }

    public void setDetail(String detail) {
        if (detail != null) {
            tvDetail.setText(detail);
        }
    }

}
