package com.android.mltcode.happymoving.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.litepal.LitePalApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app's HTTP API. Each call is a form POST to the API's base URL plus the call's name; the
 * raw JSON body goes to {@link RequestCallback#onSuccess} as a String, a failed request or an
 * HTTP error to {@link RequestCallback#onFail}, both on the main thread. The base URL is the
 * manifest meta-data {@link #META_URL}.
 */
public class NetWorkManager {

    public static final String META_URL = "com.android.mltcode.happymoving.API_URL";

    private static NetWorkManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NetWorkManager() {
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(20, TimeUnit.SECONDS);
    }

    public static synchronized NetWorkManager getInstance() {
        if (instance == null) {
            instance = new NetWorkManager();
        }
        return instance;
    }

    public void queryNewVersion(String packtype, String pkg, String firmwareCode, RequestCallback callback) {
        post("queryNewVersion", callback, "packtype", packtype, "pkg", pkg, "firmwareCode", firmwareCode);
    }

    /** versionList: the JSON [{apppackname, version}] of CurtVersionListBean. */
    public void queryAppVersion(String versionList, RequestCallback callback) {
        post("queryAppVersion", callback, "versionList", versionList);
    }

    public void queryMaxVersionCommon(String packtype, RequestCallback callback) {
        post("queryMaxVersionCommon", callback, "packtype", packtype);
    }

    public void getUserInfo(HashMap<String, String> params, RequestCallback callback) {
        post("getUserInfo", params, callback);
    }

    public void bindDevice(String userId, String mac, String btName, String modelCode, RequestCallback callback) {
        post("bindDevice", callback, "userId", userId, "mac", mac, "btName", btName, "modelCode", modelCode);
    }

    public void checkDeviceByMac(String mac, RequestCallback callback) {
        post("checkDeviceByMac", callback, "mac", mac);
    }

    public void appDealDeviceWechat(String userId, String pkg, String mac, String modelCode, RequestCallback callback) {
        post("appDealDeviceWechat", callback, "userId", userId, "pkg", pkg, "mac", mac, "modelCode", modelCode);
    }

    public void unbindDevice(String userId, String sn, RequestCallback callback) {
        post("unbindDevice", callback, "userId", userId, "sn", sn);
    }

    public void getWeather(String city, RequestCallback callback) {
        post("getWeather", callback, "city", city);
    }

    public void qrySportResultHis(String sn, String userId, RequestCallback callback) {
        post("qrySportResultHis", callback, "sn", sn, "userId", userId);
    }

    public void qrySportTrack(HashMap<String, String> params, RequestCallback callback) {
        post("qrySportTrack", params, callback);
    }

    public void queryProblemType(String pkg, RequestCallback callback) {
        post("queryProblemType", callback, "pkg", pkg);
    }

    public void queryThemeList(String sn, String pkg, String modelCode, String swVersion, String uiVersionCode,
                               RequestCallback callback) {
        post("queryThemeList", callback, "sn", sn, "pkg", pkg, "modelCode", modelCode, "swVersion", swVersion,
                "uiVersionCode", uiVersionCode);
    }

    public void saveUserFeedBack(HashMap<String, String> params, RequestCallback callback) {
        post("saveUserFeedBack", params, callback);
    }

    public void upResultToStava(String userId, String type, RequestCallback callback) {
        post("upResultToStava", callback, "userId", userId, "type", type);
    }

    /** Links the user's account at a third party (oauthName, e.g. "strava"); data is its thirdPartyDetail. */
    public void bindThirdParty(String userId, String oauthName, RequestCallback callback) {
        post("bindThirdParty", callback, "userId", userId, "oauthName", oauthName);
    }

    public void unbindThirdParty(String userId, String oauthName, RequestCallback callback) {
        post("unbindThirdParty", callback, "userId", userId, "oauthName", oauthName);
    }

    public void update(HashMap<String, String> params, RequestCallback callback) {
        post("update", params, callback);
    }

    public void updatePassword(HashMap<String, String> params, RequestCallback callback) {
        post("updatePassword", params, callback);
    }

    /** A new account: the phone number and its password. */
    public void register(String mobileNo, String password, RequestCallback callback) {
        post("register", callback, "mobileNo", mobileNo, "password", password);
    }

    /** A forgotten password: the account's phone number and its new password. */
    public void setNewPassword(String mobileNo, String newPassword, RequestCallback callback) {
        post("setNewPassword", callback, "mobileNo", mobileNo, "newPassword", newPassword);
    }

    /** Sends the file at localPath as the multipart part "file"; the reply's url serves it. */
    public void upload(String type, String localPath, String userId, RequestCallback callback) {
        File file = new File(localPath == null ? "" : localPath);
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        builder.addFormDataPart("type", String.valueOf(type));
        builder.addFormDataPart("userId", String.valueOf(userId));
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        send("upload", builder.build(), callback);
    }

    private void post(String call, RequestCallback callback, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        post(call, params, callback);
    }

    private void post(String call, Map<String, String> params, RequestCallback callback) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        send(call, form.build(), callback);
    }

    private void send(String call, RequestBody body, final RequestCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(baseUrl() + call).post(body).build();
        } catch (Exception e) {
            fail(callback, "bad API url: " + e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail(callback, String.valueOf(e));
            }

            @Override
            public void onResponse(Response response) {
                final String json;
                try {
                    json = response.body().string();
                } catch (IOException e) {
                    onFailure(response.request(), e);
                    return;
                }
                if (!response.isSuccessful()) {
                    fail(callback, "HTTP " + response.code());
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(json);
                    }
                });
            }
        });
    }

    private void fail(final RequestCallback callback, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(new ServerError(message));
            }
        });
    }

    /** The meta-data {@link #META_URL}, read at each call, ending in '/'. */
    private static String baseUrl() throws PackageManager.NameNotFoundException {
        Context context = LitePalApplication.getContext();
        String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(META_URL);
        return url.endsWith("/") ? url : url + "/";
    }
}
