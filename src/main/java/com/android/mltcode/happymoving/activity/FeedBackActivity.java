/*
 * Collects feedback text and up to three picked images, uploads the images one at a time, then
 * posts the feedback with their URLs. The submit button queues TYPE_UPLOAD on mHandler. Each such
 * message uploads the first list entry that has no url, and a successful upload queues TYPE_UPLOAD
 * again, so uploads run in sequence. Once nothing is left, TYPE_UPLOAD_COMPLIRE joins the URLs and
 * calls submit. mList is shared by the grid adapter, the picker result and the handler. Its camera
 * entry, whose localPath is "-2", is a tile that opens the picker and is skipped by uploads.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.adapter.PlazaDynamicImageAdapter;
import com.android.mltcode.happymoving.entity.DynamicImageBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.android.mltcode.happymoving.utils.PhotoPicker;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Caps the picker's selection count. When the picker returns this many paths, the camera tile
     * is left out of the list.
     */
    public static final int MAX_SIZE = 3;
    private static final int REQUEST_IMAGE = 10;
    private GridView mGridView;
    private PlazaDynamicImageAdapter mAdapter;
    private ArrayList<String> mSelectPath;
    private EditText etContent;
    /**
     * Holds the picked images, newest path first, followed by the camera tile while fewer than
     * MAX_SIZE images are picked. The adapter draws this same list.
     */
    private List<DynamicImageBean> mList = new ArrayList<>();
    private static final int TYPE_UPLOAD = 1;

    private static final int TYPE_UPLOAD_COMPLIRE = 2;
    private Button button;

    /**
     * Built with the looper of the thread creating the activity, so the upload chain and submit
     * run there, one message at a time.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case TYPE_UPLOAD:
                    // pick the next image that has not been uploaded yet ("-2" marks the camera entry)
                    DynamicImageBean bean = null;
                    for (DynamicImageBean imageBean : mList){
                        if(TextUtils.isEmpty(imageBean.url) && !"-2".equals(imageBean.localPath)){
                            bean = imageBean;
                            break;
                        }
                    }

                    // This also covers a list holding only the camera tile, so feedback without
                    // images goes straight to the completion step.
                    if(bean == null){
                        mHandler.sendEmptyMessage(TYPE_UPLOAD_COMPLIRE);
                        return;
                    }else {
                        // The upload's success callback queues TYPE_UPLOAD again, which moves the
                        // chain on to the next pending image.
                        uploadFile("p_appPic", bean);
                    }
                    break;
                case TYPE_UPLOAD_COMPLIRE:

                    // Joins the uploaded URLs with commas and then drops the trailing comma. URLs
                    // a and b give "a,b"; with none the string stays empty and submit leaves out
                    // picUrl.
                    StringBuilder builder = new StringBuilder();

                    for (DynamicImageBean result : mList){
                        if(!TextUtils.isEmpty(result.url)){
                            builder.append(result.url);
                            builder.append(",");
                        }
                    }

                    if(!TextUtils.isEmpty(builder.toString())){
                        builder.deleteCharAt(builder.length() - 1);
                    }

                    submit(builder.toString());

                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initTitleBar(R.string.feedback);
        initView();
        initData();
    }

    private void initView() {
        button = (Button) findViewById(R.id.sumbit_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(etContent);
                // The message is only queued, so it is handled after this click handler returns
                // and the progress dialog is already showing.
                mHandler.sendEmptyMessage(TYPE_UPLOAD);
                DialogUtil.showProgress(FeedBackActivity.this, R.string.sending);
            }
        });
        etContent = (EditText) findViewById(R.id.more_yjfk_content);
        mGridView = (GridView) findViewById(R.id.feed_back_gridview);
        mGridView.setOnItemClickListener(this);
        mAdapter = new PlazaDynamicImageAdapter(this, mList);
        mGridView.setAdapter(mAdapter);

        // The button starts disabled when the field is empty; the watcher below keeps it enabled
        // only while there is text.
        if (!TextUtils.isEmpty(etContent.getText().toString())) {
            etContent.setSelection(etContent.getText().toString()
                    .length());

        } else {
            button.setEnabled(false);
        }


        etContent.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                if (text != null && text.length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    private void initData(){
        mList.clear();
        // The list always starts as just the camera tile, so the first tap opens the picker.
        mList.add(getCamera());
        mAdapter.notifyDataSetChanged();
    }

    private DynamicImageBean getCamera(){
        DynamicImageBean bean = new DynamicImageBean();
        bean.localPath = "-2";
        return bean;
    }

    private void hideSoftKeyboard(EditText text) {
        ContextUtil.hideSoftKeyboard(this, etContent);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the camera tile reacts to taps; taps on picked images do nothing.
        if ("-2".equals(mList.get(position).localPath)) {
            // Rebuilds mSelectPath from the current list and passes it to the picker through
            // origin. Before the first picker result it is still null.
            if (mSelectPath != null) {
                mSelectPath.clear();
                for (DynamicImageBean bean : mList) {
                    if (!"-2".equals(bean.localPath)) {
                        mSelectPath.add(bean.localPath);
                    }
                }
            }

            PhotoPicker.create().showCamera(true).count(MAX_SIZE).multi()
                    .origin(mSelectPath).start(this, REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The result replaces the whole list with new beans that have no url, so every
                // image in it is uploaded again on the next submit.
                mSelectPath = data
                        .getStringArrayListExtra("select_result");

                mList.clear();

                // Two returned paths keep the camera tile; three drop it.
                if(mSelectPath == null || mSelectPath.size() < MAX_SIZE){
                    mList.add(getCamera());
                }

                for (String path : mSelectPath) {
                    DynamicImageBean sBean = new DynamicImageBean();
                    sBean.localPath = path;
                    sBean.type = "p_appPic";

                    // Inserting at index 0 keeps the camera tile last and reverses pick order:
                    // paths [a, b] give [b, a, camera].
                    mList.add(0, sBean);
                }

                mAdapter.notifyDataSetChanged();

            }
        }
    }


    /**
     * On a String reply with retCode "0", stores the returned url on the bean, which is what marks
     * it done for the handler's search. It then queues the next step. A non-"0" code, unparsable
     * JSON or onFail shows a failure toast and ends the chain, so submit is not called.
     */
    private void uploadFile(String type, final DynamicImageBean bean){
        NetWorkManager.getInstance().upload(type,
                bean.localPath,
                UserBean.getInstance().userid,
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // Runs on every successful reply, so the dialog closes after the first
                        // image of several.
                        DialogUtil.closeProgress();
                        if(object instanceof String){
                            String json = (String) object;
                            try {
                                JSONObject obj = new JSONObject(json);
                                if(!"0".equals(obj.optString("retCode"))){
                                    ToastUtils.showLong(mContext, R.string.send_fail);
                                    DialogUtil.closeProgress();
                                    return;
                                }

                                String imgUrl = obj.optString("url");

                                bean.url = imgUrl;
                                bean.state = true;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showLong(mContext, R.string.send_fail);
                                return;
                            }
                        }

                        mHandler.sendEmptyMessage(TYPE_UPLOAD);
                    }

                    @Override
                    public void onFail(ServerError error) {
                        ToastUtils.showLong(mContext, R.string.send_fail);
                        DialogUtil.closeProgress();
                    }
                });

    }


    /**
     * Empty content shows a toast and returns without closing the screen. Otherwise the request is
     * sent and finish runs at once, without waiting for the reply; the callback only shows a
     * toast.
     */
    public void submit(String url) {

        String content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showLong(mContext, R.string.empty_suggest_content);
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("userId", UserBean.getInstance().userid);
        param.put("nickName", UserBean.getInstance().userName);
        param.put("deviceType", "2");
        param.put("mobile", UserBean.getInstance().mobileNo);
        param.put("remark", content);
        param.put("isCallback", "2");
        // picUrl is sent only when at least one image was uploaded.
        if(!TextUtils.isEmpty(url)){
            param.put("picUrl", url);
        }

        param.put("packname", getPackageName());

        NetWorkManager.getInstance().saveUserFeedBack(param, new RequestCallback() {

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject((String)response);
                        String ret = object.optString("retCode");
                        String message = object.optString("message");
                        // A retCode of "0" counts as success; any other code shows the server's
                        // message text.
                        if ("0".equals(ret)) {
                            ToastUtils.showLong(mContext, R.string.send_success);
                        } else {
                            ToastUtils.showLong(mContext, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError err) {
                ToastUtils.showLong(mContext, R.string.send_fail);
            }
        });

        finish();
    }
}
