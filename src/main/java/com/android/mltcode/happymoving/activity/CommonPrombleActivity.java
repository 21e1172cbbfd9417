/*
 * Fetches the problem categories for this app's package name from the server and lists them;
 * tapping a category opens CommonPrombleActivity2 with the chosen CommonProblemBean. The parsed
 * result is kept in the list field by the request callback and read again by the item click
 * listener.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.adapter.CommonProblemAdapter;
import com.android.mltcode.happymoving.entity.CommonProblemBean;
import com.android.mltcode.happymoving.entity.CommonProblemListBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.ParseUtils;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

public class CommonPrombleActivity extends BaseActivity {

    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        initTitleBar(R.string.common_problem);
        mListView = (ListView) findViewById(R.id.common_problem_list);
        NetWorkManager.getInstance().queryProblemType(getPackageName(), new RequestCallback() {

            @Override
            public void onSuccess(Object data) {
                String json = (String) data;
                list = ParseUtils.getCommonProblemListBean(json);
                // Counts as success only when parsing gave a result with a base bean and retCode
                // 0; anything else shows the no-data toast.
                if (list != null && list.mBaseBean != null && list.mBaseBean.retCode == 0) {
                    if (list.list.size() <= 0) {
                        // An empty but successful reply shows the server's own message instead of
                        // a list.
                        ToastUtils.showLong(mContext, list.mBaseBean.message);
                    } else {
                        mListView.setAdapter(new CommonProblemAdapter(CommonPrombleActivity.this, list.list));
                    }
                } else {
                    ToastUtils.showLong(mContext, R.string.dont_have_data);
                }
            }

            @Override
            public void onFail(ServerError error) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items exist only once onSuccess has set the adapter, which happens after list is
                // assigned, so list is set whenever a click arrives.
                CommonProblemBean bean = list.list.get(position);
                Intent i = new Intent(CommonPrombleActivity.this,CommonPrombleActivity2.class);
                i.putExtra("CommonProblemBean",bean);
                startActivity(i);
            }
        });
    }

    CommonProblemListBean list;
}
