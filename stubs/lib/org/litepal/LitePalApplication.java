package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the LitePal library (not served here): the application base class. It keeps the
 * application so that DataSupport and the app can reach a Context from anywhere.
 */
public class LitePalApplication extends Application {
    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
