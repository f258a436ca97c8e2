package com.melsatra.arcompose;

import android.content.Context;

/**
 * The application context, for the renderers the native side creates.
 */
public class AppContextStab {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
