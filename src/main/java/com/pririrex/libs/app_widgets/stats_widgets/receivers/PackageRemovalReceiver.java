package com.pririrex.libs.app_widgets.stats_widgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririrex.libs.app_widgets.stats_widgets.services.AppShortcutsUpdater;

/**
 * Hands a removed package (not one being replaced by an update) to
 * {@link AppShortcutsUpdater}, which deletes its app shortcuts.
 */
public class PackageRemovalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            AppShortcutsUpdater.startToHandlePackageRemoval(context, intent.getData().getSchemeSpecificPart());
    }
}
