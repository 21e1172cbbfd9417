package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.DisplayAbleMode;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.adapter.CommonAdapter;
import com.android.mltcode.happymoving.adapter.ViewHolder;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.utils.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The pages the band offers, shown pages first in the band's order. A row tap shows or hides its
 * page, "Up" moves it one place up; each change sends the whole list to the band and caches it
 * under "key_display". The list comes from that cache, or from the band when nothing is cached.
 */
public class DisplaySortActivity extends BaseActivity {

    /** everything the band reported, as cached and sent */
    private List<DisplayItem> items;
    /** the enabled pages, in screen order */
    private List<DisplayItem> mList = new ArrayList<>();
    private CommonAdapter<DisplayItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_sort);
        initTitleBar(R.string.display_items);
        final String[] names = getResources().getStringArray(R.array.display_item_array);
        adapter = new CommonAdapter<DisplayItem>(this, mList, R.layout.item_display_sort) {
            @Override
            public void convert(ViewHolder viewHolder, final DisplayItem item) {
                viewHolder.setTextView(R.id.display_name_tv, names[item.getDisplayMode().ordinal()]);
                ((CheckBox) viewHolder.getView(R.id.display_switch)).setChecked(item.isDisplay());
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setDisplay(!item.isDisplay());
                        onDisplayChange();
                    }
                });
                viewHolder.getView(R.id.display_up_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = mList.indexOf(item);
                        if (position > 0) {
                            Collections.swap(mList, position, position - 1);
                            onDisplayChange();
                        }
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.display_lv)).setAdapter(adapter);

        BraceletManager.getManager().addCallback("onDisplayItemsReceived", this);
        List<DisplayItem> cached = Settings.bracelet().getObject("key_display");
        if (cached != null) {
            onDisplayItemsReceived(cached);
        } else if (BraceletManager.getManager().getCmdSender() != null) {
            DialogUtil.showProgress(this, R.string.loading);
            BraceletManager.getManager().getCmdSender().readDisplayItems();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BraceletManager.getManager().removeCallback("onDisplayItemsReceived", this);
    }

    /**
     * May be reached off the UI thread.
     */
    public void onDisplayItemsReceived(final List<DisplayItem> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.closeProgress();
                items = list;
                mList.clear();
                for (DisplayItem item : list) {
                    if (item.getEnabled() == DisplayAbleMode.ENABLE) {
                        mList.add(item);
                    }
                }
                Collections.sort(mList, new Comparator<DisplayItem>() {
                    @Override
                    public int compare(DisplayItem o1, DisplayItem o2) {
                        if (o1.isDisplay() != o2.isDisplay()) {
                            return o1.isDisplay() ? -1 : 1;
                        }
                        return o1.isDisplay() ? o1.getIndex() - o2.getIndex() : 0;
                    }
                });
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The screen order becomes the pages' index. setDisplayItems sorts its list and drops the
     * hidden pages in place, so it gets a copy.
     */
    private void onDisplayChange() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setIndex(i);
        }
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setDisplayItems(new ArrayList<>(items));
            Settings.bracelet().putObject("key_display", items);
        }
        adapter.notifyDataSetChanged();
    }
}
