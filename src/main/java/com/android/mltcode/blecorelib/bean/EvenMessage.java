package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.ResultMode;

/**
 * Events the bracelet manager posts on EventBus.
 */
public class EvenMessage {

    /**
     * Link and bind state of the band.
     */
    public static class BLEConnect {
        /** services found and the command sender ready */
        public static class Connected {
        }

        /** disconnected on request */
        public static class Disconnected {
        }

        /** the link dropped without a request */
        public static class LinkLoss {
        }

        public static class Error {
        }

        /** the device lacks the band's service */
        public static class NotSupported {
        }

        /** the band answered the bind request */
        public static class BindSucc {
            public ResultMode result;
            public String softVersion;
            public String uiVersion;

            public BindSucc(ResultMode result, String softVersion, String uiVersion) {
                this.result = result;
                this.softVersion = softVersion;
                this.uiVersion = uiVersion;
            }
        }
    }
}
