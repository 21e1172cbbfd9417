/*
 * Builds the app's package name and a four-character version code, and serializes itself as a
 * one-element JSON array.
 */
package com.android.mltcode.happymoving.entity;

import android.content.Context;
import android.text.TextUtils;

import com.android.mltcode.happymoving.utils.ContextUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CurtVersionListBean {

	protected String apppackname;
	protected String version;
	
	public CurtVersionListBean(Context mContext, String appName) {
		version = ContextUtil.getAppVersionName(mContext);
		apppackname = mContext.getPackageName();
		// The version name loses its dots and is cut or padded with "0" to exactly four
		// characters. For example, "1.2.3" becomes "1230" and "2.10.15" becomes "2101". An empty
		// version name is left unchanged.
		if (!TextUtils.isEmpty(version)) {
			version = version.replace(".", "");
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				if (i<version.length()) {
					builder.append(version.charAt(i));
				} else {
					builder.append("0");
				}
			}
			version = builder.toString();
		}
	}
	
	@Override
	public String toString() {
		List<CurtVersionListBean> list = new ArrayList<>();
		list.add(this);
	    return new Gson().toJson(list);
	}


}
