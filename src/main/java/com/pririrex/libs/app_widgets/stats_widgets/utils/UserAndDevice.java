package com.pririrex.libs.app_widgets.stats_widgets.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * User and device state.
 */
public final class UserAndDevice {

    private UserAndDevice() {
    }

    /**
     * @param context the context.
     * @return {@code true} if the device is ready to interact with the user (the screen is on).
     */
    @SuppressWarnings("deprecation")
    public static boolean isInteractive(Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                ? powerManager.isInteractive()
                : powerManager.isScreenOn();
    }
}
