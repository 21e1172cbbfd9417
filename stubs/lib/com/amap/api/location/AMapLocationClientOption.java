package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK (not served here): the client's settings; the interval is
 * the time between fixes in ms.
 */
public class AMapLocationClientOption {
    public enum AMapLocationPurpose {
        Sport
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private long interval = 2000;

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
