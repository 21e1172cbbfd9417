/*
 * Shows the questions of one category passed from CommonPrombleActivity and opens a tapped
 * question in WebViewActivity with its title and content URL. It reuses the category screen's
 * layout and takes its title bar text from the category name.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.adapter.CommonProblemAdapter2;
import com.android.mltcode.happymoving.entity.CommonProblemBean;

public class CommonPrombleActivity2 extends BaseActivity {

    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        // The key must match the one CommonPrombleActivity puts, and the bean is read before
        // initTitleBar because the title comes from it.
        bean = (CommonProblemBean) getIntent().getSerializableExtra("CommonProblemBean");
        initTitleBar(bean.problemtypename);
        mListView = (ListView) findViewById(R.id.common_problem_list);
        mListView.setAdapter(new CommonProblemAdapter2(CommonPrombleActivity2.this, bean.list));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(CommonPrombleActivity2.this, WebViewActivity.class);
                // Rows come from bean.list in order, so the position maps straight to its detail.
                CommonProblemBean.CommonProbleDetail detail = bean.list.get(position);
                i.putExtra("title", detail.title);
                i.putExtra("url", detail.contenturl);
                startActivity(i);
            }
        });
    }

    CommonProblemBean bean;
}
