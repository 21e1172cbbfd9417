/*
 * Keeps a static singleton that holds two pairs of version records: the latest firmware and UI
 * versions that callers store, and the firmware and UI versions reported by the device. Static
 * parsers turn version strings from the device, from a service, or from a UI version string into
 * SoftwareInfo records. isNeedUpdate and isNeedUpdateUI compare main, then major, then minor to
 * decide whether the latest record is newer than the device's. Storing the device firmware record
 * at once notifies the registered listener with its versionCode. reSet nulls the version records
 * on the current instance and swaps in a fresh one, so references taken earlier from getManager
 * stop being the current manager.
 */
package com.android.mltcode.blecorelib.ota;

import com.android.mltcode.blecorelib.utils.DebugLogger;

public class SoftwareManager {
    private String url;

    public void url(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }

    /**
     * Nulls the version records on the old instance before replacing it, so a caller still holding
     * that reference sees no versions rather than old ones. The new instance starts with no
     * listener, no url and no records.
     */
    public static void reSet() {
        if (manager != null) {
            manager.lastSoftwareInfo = null;
            manager.lastUiSoftwareInfo = null;
            manager.deviceSoftwareInfo = null;
            manager.deviceUiSoftwareInfo = null;
        }
        manager = new SoftwareManager();
    }

    public void setLastFirmware(SoftwareInfo lastFirmware) {
        this.lastSoftwareInfo = lastFirmware;
    }

    public void setLastUiSoftwareInfo(SoftwareInfo lastUiSoftwareInfo) {
        this.lastUiSoftwareInfo = lastUiSoftwareInfo;
    }

    public SoftwareInfo getLastFirmware() {
        return lastSoftwareInfo;
    }

    public SoftwareInfo getLastUiSoftwareInfo() {
        return lastUiSoftwareInfo;
    }

    /**
     * The record is stored first so that firmWareChange, called right after, reports this new
     * value.
     */
    public void deviceSoftwareInfo(SoftwareInfo deviceSoftwareInfo) {
        this.deviceSoftwareInfo = deviceSoftwareInfo;
        firmWareChange();
    }

    /**
     * Notifies only when both a listener and a device record are set. The value passed is
     * versionCode, which is the raw string if parserFromDevice failed, or null for a
     * parserFromService record whose input was not four characters long.
     */
    public void firmWareChange() {
        if (listener != null && deviceSoftwareInfo != null) {
            listener.update(deviceSoftwareInfo.versionCode);
        }
    }

    public SoftwareInfo getDeviceSoftwareInfo() {
        return deviceSoftwareInfo;
    }

    /**
     * Compares fields in order and ignores firmwareCode. For example, latest 2.0.0 against device
     * 1.9.9 returns true at main; 1.3.0 against 1.2.9 returns true at major; 1.2.3 against 1.2.3
     * returns false. A missing record on either side also returns false.
     */
    public boolean isNeedUpdate() {
        if (lastSoftwareInfo == null) {
            return false;
        }
        if (deviceSoftwareInfo == null) {
            return false;
        }
        if (lastSoftwareInfo.getMain() > deviceSoftwareInfo.getMain()) {
            return true;
        }

        if (lastSoftwareInfo.getMain() == deviceSoftwareInfo.getMain()) {
            if (lastSoftwareInfo.getMajor() > deviceSoftwareInfo.getMajor()) {
                return true;
            }
            if (lastSoftwareInfo.getMajor() == deviceSoftwareInfo.getMajor()) {
                if (lastSoftwareInfo.getMinor() > deviceSoftwareInfo.getMinor()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same ordering for the UI records. It reads the field directly, so it returns false
     * until a UI record has been set or getDeviceUiSoftwareInfo has created the default one.
     */
    public boolean isNeedUpdateUI() {
        if (lastUiSoftwareInfo == null) {
            return false;
        }
        if (deviceUiSoftwareInfo == null) {
            return false;
        }
        if (lastUiSoftwareInfo.getMain() > deviceUiSoftwareInfo.getMain()) {
            return true;
        }

        if (lastUiSoftwareInfo.getMain() == deviceUiSoftwareInfo.getMain()) {
            if (lastUiSoftwareInfo.getMajor() > deviceUiSoftwareInfo.getMajor()) {
                return true;
            }
            if (lastUiSoftwareInfo.getMajor() == deviceUiSoftwareInfo.getMajor()) {
                if (lastUiSoftwareInfo.getMinor() > deviceUiSoftwareInfo.getMinor()) {
                    return true;
                }
            }
        }

        return false;
    }

    private OnSoftwareUpdateListener listener;

    public void setOnSoftwareUpdateListener(OnSoftwareUpdateListener softwareUpdateListener) {

        this.listener = softwareUpdateListener;
    }

    public void removeOnSoftwareUpdateListener() {
        this.listener = null;
    }



    public interface OnSoftwareUpdateListener {
        void update(String versionCode);
    }


    private SoftwareInfo lastSoftwareInfo;
    private SoftwareInfo lastUiSoftwareInfo;

    /**
     * Created eagerly and replaced only by reSet; getManager returns whichever instance is
     * current.
     */
    private static SoftwareManager manager = new SoftwareManager();

    private SoftwareInfo deviceSoftwareInfo;
    private SoftwareInfo deviceUiSoftwareInfo;

    public static final SoftwareInfo parserFromDevice(String version, int seq) {
        SoftwareInfo firmwareInfo = new SoftwareInfo();
        firmwareInfo.deviceSeq = seq;
        // split takes a regular expression, so the dot must be escaped to split on literal dots.
        String[] vs = version.split("\\.");

        try {

            int position = 0;
            if (vs.length >= 4) {
                firmwareInfo.firmwareCode = Integer.valueOf(vs[position++]);
            }

            firmwareInfo.main = Integer.valueOf(vs[position++]);

            int major = Integer.valueOf(vs[position++]);
            firmwareInfo.major = major >= 10 ? major / 10 : major;
            // The part after major is read only when major is below 10. This is why a two-part
            // string such as "1.23" does not run past the array.
            firmwareInfo.minor = major >= 10 ? major % 10 : Integer.valueOf(vs[position]);

            firmwareInfo.versionCode = String.format("%d.%d.%d.%d",
                    firmwareInfo.firmwareCode,
                    firmwareInfo.main,
                    firmwareInfo.major,
                    firmwareInfo.minor);

        } catch (Exception e) {
            firmwareInfo.versionCode = version;
        }
        DebugLogger.e("debug_version", version);
        return firmwareInfo;
    }

    /**
     * Expects exactly four characters, one digit per field: "2135" gives firmwareCode 2, main 1,
     * major 3, minor 5. A non-digit stops parsing at that field but still keeps versionCode as the
     * input. Any other length leaves the numbers at 0 and versionCode null, and a null version
     * throws NullPointerException.
     */
    public static final SoftwareInfo parserFromService(boolean isNeedDecode, String version) {
        SoftwareInfo firmwareInfo = new SoftwareInfo();
        firmwareInfo.isNeedDecode = isNeedDecode;
        if (version.length() == 4) {
            try {
                firmwareInfo.firmwareCode = Integer.valueOf(version.substring(0, 1));
                firmwareInfo.main = Integer.valueOf(version.substring(1, 2));
                firmwareInfo.major = Integer.valueOf(version.substring(2, 3));
                firmwareInfo.minor = Integer.valueOf(version.substring(3, 4));
            } catch (Exception e) {

            }
            firmwareInfo.versionCode = version;
        }
        DebugLogger.e("debug_version", version);
        return firmwareInfo;
    }

    public static final SoftwareInfo parserUiVersion(String version) {
        SoftwareInfo firmwareInfo = new SoftwareInfo();
        version = version.trim();
        String[] vs = version.split("\\.");

        try {
            int position = 0;
            if (vs != null && vs.length >= 4) {
                firmwareInfo.firmwareCode = Integer.valueOf(vs[position++]);
            } else {
                firmwareInfo.firmwareCode = 1;
            }
            if (position < vs.length) {
                firmwareInfo.main = Integer.valueOf(vs[position++]);
            }
            if (position < vs.length) {
                firmwareInfo.major = Integer.valueOf(vs[position++]);
            }
            if (position < vs.length) {
                firmwareInfo.minor = Integer.valueOf(vs[position++]);
            }
            // UI version codes always start with 1
            firmwareInfo.versionCode = String.format("%d%d%d%d",
                    1,
                    firmwareInfo.main,
                    firmwareInfo.major,
                    firmwareInfo.minor);

        } catch (Exception e) {
            firmwareInfo.versionCode = version;
        }
        DebugLogger.e("debug_version", version);
        return firmwareInfo;
    }

    /**
     * Private, so the only instances are the static field and the ones reSet creates.
     */
    private SoftwareManager() {

    }

    public static SoftwareManager getManager() {
        return manager;
    }


    /**
     * Creates and stores a default record the first time it is read: firmwareCode 1, versionCode
     * "1000", and main, major and minor 0. Later calls and isNeedUpdateUI then see this same
     * object.
     */
    public SoftwareInfo getDeviceUiSoftwareInfo() {
        if (deviceUiSoftwareInfo == null) {
            deviceUiSoftwareInfo = new SoftwareInfo();
            deviceUiSoftwareInfo.firmwareCode = 1;
            deviceUiSoftwareInfo.versionCode = "1000";
        }
        return deviceUiSoftwareInfo;
    }

    public void setDeviceUiSoftwareInfo(SoftwareInfo deviceUiSoftwareInfo) {
        this.deviceUiSoftwareInfo = deviceUiSoftwareInfo;
    }


    /**
     * Numeric fields and versionCode have no setters; only the enclosing class's parsers fill
     * them, through private access. protocolVersion and deviceSeq can also be set by callers.
     */
    public static final class SoftwareInfo {
        private String protocolVersion;
        private int main;
        private int major;
        private int minor;
        private int firmwareCode;
        private String versionCode;
        private int deviceSeq;
        private boolean isNeedDecode;

        public String getProtocolVersion() {
            return protocolVersion;
        }

        public void setProtocolVersion(String protocolVersion) {
            this.protocolVersion = protocolVersion;
        }

        public int getDeviceSeq() {
            return deviceSeq;
        }

        public void setDeviceSeq(int deviceSeq) {
            this.deviceSeq = deviceSeq;
        }

        public int getMain() {
            return main;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getFirmwareCode() {
            return firmwareCode;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public boolean isNeedDecode() {
            return isNeedDecode;
        }
    }

}
