package pointer.no.nrfota.ota.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

/**
 * Stand-in for the OTA module's network helper (not served here): fetches a firmware file with
 * OkHttp 2 and hands the response to the callback.
 */
public class NetUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void downLoadFirmware(String url, Callback callback) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
