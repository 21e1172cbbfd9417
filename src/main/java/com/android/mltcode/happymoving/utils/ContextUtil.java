package com.android.mltcode.happymoving.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.utils.SPUtils;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.entity.CountryBean;

import java.util.Locale;

/**
 * The app's helpers for units, language, the chosen weather city and lenient number parsing.
 * Distances are in metres and speeds in km/h; they are shown in miles when the band's unit
 * setting (key_gy_zhi_switch) is imperial.
 */
public class ContextUtil {
    private static final float METERS_PER_MILE = 1609.344f;

    /** The bracelet model code saved at bind time, or "" when none is stored. */
    public static String getBraceletCode() {
        return Settings.bracelet().getString(SPUtils.KEY_BRACELET_CODE, "");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static boolean isImperial() {
        return Settings.bracelet().getInt("key_gy_zhi_switch", 0) == SportsUnitMode.IMPERIAL.ordinal();
    }

    /** The distance as {value with 2 decimals, unit}, e.g. 2500 m gives {"2.50", "km"}. */
    public static String[] getDistanceValueUnit(Context context, int meters) {
        if (isImperial()) {
            return new String[]{getTwoDecimalString(meters / METERS_PER_MILE), "mi"};
        }
        return new String[]{getTwoDecimalString(meters / 1000f), "km"};
    }

    public static String getDistanceString(Context context, int meters) {
        String[] valueUnit = getDistanceValueUnit(context, meters);
        return valueUnit[0] + valueUnit[1];
    }

    public static String getDistanceString(int meters) {
        return getDistanceString(null, meters);
    }

    public static String getSpeedValueUnit(Context context, float kmPerHour) {
        if (isImperial()) {
            return getTwoDecimalString(kmPerHour * 1000 / METERS_PER_MILE) + "mph";
        }
        return getTwoDecimalString(kmPerHour) + "km/h";
    }

    /** The chosen weather city in Chinese (the weather API takes that), or "". */
    public static String getCityZH(Context context) {
        CountryBean city = Settings.bracelet().getObject("key_weather_city");
        return city == null || city.namech == null ? "" : city.namech;
    }

    /** The chosen weather city in the phone's language, or "". */
    public static String getCity(Context context) {
        CountryBean city = Settings.bracelet().getObject("key_weather_city");
        if (city == null) {
            return "";
        }
        String name = isZh(context) ? city.namech : city.nameen;
        return name == null ? "" : name;
    }

    /** The band's language for the phone's language; English when the band has none for it. */
    public static LanguageMode getLanguageMode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        switch (locale.getLanguage()) {
            case "zh":
                return "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry())
                        ? LanguageMode.TW_HK : LanguageMode.CH;
            case "ja":
                return LanguageMode.JP;
            case "ko":
                return LanguageMode.KO;
            case "th":
                return LanguageMode.THAI;
            case "fr":
                return LanguageMode.FR;
            case "de":
                return LanguageMode.DE;
            case "ru":
                return LanguageMode.RU;
            case "ar":
                return LanguageMode.AR;
            case "it":
                return LanguageMode.IT;
            case "el":
                return LanguageMode.EL;
            case "pt":
                return LanguageMode.PT;
            case "tr":
                return LanguageMode.TR;
            case "nl":
                return LanguageMode.NL;
            case "iw":
            case "he":
                return LanguageMode.IW;
            case "es":
                return LanguageMode.ES;
            case "hi":
                return LanguageMode.HI;
            default:
                return LanguageMode.EN;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The number in the text, or 0 when there is none. */
    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The number in the text with its fraction dropped, e.g. "12.7" gives 12; 0 when there is none. */
    public static int toInt(String value) {
        return (int) toDouble(value);
    }

    /** Two decimals, e.g. 2.5 gives "2.50". */
    public static String getTwoDecimalString(float value) {
        return String.format("%.2f", value);
    }

    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /** The help (common problems) pages are served in Chinese, so they are offered in Chinese only. */
    public static boolean isShowHelp(Context context) {
        return isZh(context);
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
