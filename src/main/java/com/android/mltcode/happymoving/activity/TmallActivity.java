/*
 * Shows the MAC address of the last connected bracelet and copies it to the system clipboard when
 * tapped, confirming with a toast.
 */
package com.android.mltcode.happymoving.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.utils.ToastUtils;

public class TmallActivity extends BaseActivity {

    private TextView tvMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmall);
        initTitleBar(R.string.tmall);
        tvMac = (TextView) findViewById(R.id.mac_tv);
        // Shows an empty string when no device has been connected yet.
        tvMac.setText(Settings.bracelet().getString("key_latst_connected_mac",""));
        findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever text the view currently shows, and the success toast appears
                // without checking the result.
                copyToClipboard(getApplicationContext(),tvMac.getText().toString());
                ToastUtils.toastMessage(getApplicationContext(),R.string.copy_succ,R.mipmap.ic_conn_succ);
            }
        });
    }  
    
    /**
     * 把文本加入到系统剪切板。
     *
     * @param text
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData myClip;
        myClip = ClipData.newPlainText("Label", text);
        myClipboard.setPrimaryClip(myClip);

    }  
}
