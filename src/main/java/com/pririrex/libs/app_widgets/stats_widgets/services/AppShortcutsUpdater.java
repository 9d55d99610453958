/*
 * A wake-lock service that deletes stored app shortcuts for a given package and then refreshes the
 * list widgets that showed them. A caller builds or starts the intent through the static helpers,
 * carrying the package name as an extra. onStartCommand hands that intent to a
 * PackageRemovalHandler through executeCommand and asks for redelivery. The handler queries the
 * shortcuts provider for rows with that package name and collects row id to widget id. It deletes
 * those rows in one batch, requests a refresh of the collected widgets, and finally stops the
 * service for its start id.
 */
package com.pririrex.libs.app_widgets.stats_widgets.services;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.pririrex.libs.app_widgets.stats_widgets.providers.AppShortcutsProvider;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.wake_lock_service.WakeLockService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AppShortcutsUpdater extends WakeLockService {

    private static final String CLASSNAME = AppShortcutsUpdater.class.getName();

    public static final String ACTION_HANDLE_PACKAGE_REMOVAL = CLASSNAME + ".HANDLE_PACKAGE_REMOVAL";
    public static final String EXTRA_PACKAGE_NAME = CLASSNAME + ".PACKAGE_NAME";

    public static final Intent newIntentToHandlePackageRemoval(Context context, String packageName) {
        Intent result = new Intent(ACTION_HANDLE_PACKAGE_REMOVAL, null, context, AppShortcutsUpdater.class);
        result.putExtra(EXTRA_PACKAGE_NAME, packageName);
        // Intent.filterEquals ignores extras but compares data, so putting the intent's own URI in
        // the data makes intents for different packages distinct.
        result.setData(Uri.parse(result.toUri(Intent.URI_INTENT_SCHEME)));
        return result;
    }

    public static final void startToHandlePackageRemoval(Context context, String packageName) {
        context.startService(newIntentToHandlePackageRemoval(context, packageName));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result;
        // A null intent, as on a sticky restart, is left to the base service.
        if (intent == null)
            result = super.onStartCommand(intent, flags, startId);
        else if (ACTION_HANDLE_PACKAGE_REMOVAL.equals(intent.getAction())) {
            executeCommand(new PackageRemovalHandler(startId, intent.getStringExtra(EXTRA_PACKAGE_NAME)));
            // If the process dies before stopSelfResult, the system redelivers this intent and the
            // removal runs again.
            result = START_REDELIVER_INTENT;
        } else
            result = super.onStartCommand(intent, flags, startId);
        return result;
    }

    private class PackageRemovalHandler implements Runnable {

        private final int mStartId;
        private final String mPackageName;

        public PackageRemovalHandler(int startId, String packageName) {
            mStartId = startId;
            mPackageName = packageName;
        }

        @Override
        public void run() {
            // A missing or empty package name returns before any provider access.
            if (TextUtils.isEmpty(mPackageName)) return;

            try {
                Map<Long, Integer> recordIdsTobeDeleted = getRecordIdsTobeDeleted();
                deleteAppShortcuts(recordIdsTobeDeleted.keySet());
                // The widget ids are passed as collected, one per deleted row, so a widget that
                // held two shortcuts of the package appears twice.
                updateAppWidgets(recordIdsTobeDeleted.values().toArray(new Integer[recordIdsTobeDeleted.size()]));
            } finally {
                // Runs even if a step throws; stopSelfResult stops the service only if mStartId is
                // still its latest start.
                stopSelfResult(mStartId);
            }
        }

        private Map<Long, Integer> getRecordIdsTobeDeleted() {
            Map<Long, Integer> result = new HashMap<>();

            // sqlEscapeString quotes the package name as an SQL literal, e.g. com.example becomes
            // 'com.example', including any embedded quotes.
            Cursor c = getContentResolver().query(
                    SimpleContract.getContentUri(AppShortcutsUpdater.this, AppShortcutsProvider.class, AppShortcutsProvider.AppShortcuts.class),
                    new String[]{"_id", AppShortcutsProvider.AppShortcuts.COLUMN_APP_WIDGET_ID},
                    AppShortcutsProvider.AppShortcuts.COLUMN_PACKAGE_NAME + "=" + DatabaseUtils.sqlEscapeString(mPackageName),
                    null, null);
            try {
                if (c != null && c.moveToFirst()) {
                    int colId = c.getColumnIndex("_id");
                    int colAppWidgetId = c.getColumnIndex(AppShortcutsProvider.AppShortcuts.COLUMN_APP_WIDGET_ID);
                    do {
                        // Keying by row id records each matching row once, with the widget it
                        // belongs to.
                        result.put(c.getLong(colId), c.getInt(colAppWidgetId));
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) c.close();
            }

            return result;
        }

        /**
         * Builds one delete per row, addressed by its item URI, and applies them as one batch on
         * the provider's authority; an empty collection gives an empty batch.
         */
        private void deleteAppShortcuts(Collection<Long> recordIds) {
            String authorities = SimpleProvider.getAuthorities(AppShortcutsUpdater.this, AppShortcutsProvider.class);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (long recordId : recordIds) {
                operations.add(ContentProviderOperation
                        .newDelete(SimpleContract.getContentItemUri(authorities, AppShortcutsProvider.AppShortcuts.class, recordId))
                        .build());
            }
            try {
                // A failed batch is only logged, so the widget refresh in run still follows.
                getContentResolver().applyBatch(authorities, operations);
            } catch (RemoteException e) {
                Log.e(CLASSNAME, e.getMessage(), e);
            } catch (OperationApplicationException e) {
                Log.e(CLASSNAME, e.getMessage(), e);
            }
        }

        private void updateAppWidgets(Integer[] appWidgetIds) {
            // Unboxes the Integer array into the int array the updater service takes.
            int[] ids = new int[appWidgetIds.length];
            for (int i = 0; i < appWidgetIds.length; i++) {
                ids[i] = appWidgetIds[i];
            }
            StatsListAppWidgetsUpdaterService.startToUpdateAppWidgets(AppShortcutsUpdater.this, StatsListAppWidgetsUpdaterService.class, ids);
        }

    }
}
