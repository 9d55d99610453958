package com.pririrex.libs.app_widgets.stats_widgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririrex.libs.app_widgets.stats_widgets.services.AppShortcutsUpdater;

/**
 * Hands a removed package (not one being replaced by an update) to
 * {@link AppShortcutsUpdater}, which deletes its app shortcuts. Manifest receivers of apps
 * targeting API 26+ get only {@link Intent#ACTION_PACKAGE_FULLY_REMOVED}; older systems also send
 * {@link Intent#ACTION_PACKAGE_REMOVED}.
 */
public class PackageRemovalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            AppShortcutsUpdater.startToHandlePackageRemoval(context, intent.getData().getSchemeSpecificPart());
    }
}
