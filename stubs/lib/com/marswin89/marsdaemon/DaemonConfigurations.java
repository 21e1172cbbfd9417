package com.marswin89.marsdaemon;

import android.content.Context;

/**
 * Stand-in for the MarsDaemon library (keep-alive processes, not served here): the two processes'
 * configurations and the listener, as the app hands them to DaemonClient.
 */
public class DaemonConfigurations {
    public DaemonConfigurations(DaemonConfiguration persistentConfig,
                                DaemonConfiguration daemonAssistantConfig, DaemonListener listener) {
    }

    public static class DaemonConfiguration {
        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
        }
    }

    public interface DaemonListener {
        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        void onWatchDaemonDaed();
    }
}
