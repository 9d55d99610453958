package com.pririrex.libs.app_widgets.stats_widgets.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the call log and the SMS store while stats widgets exist, and updates every stats
 * widget on each change. The stats widgets are the widget providers of this app whose classes are
 * in the stats widgets' package; each is updated with {@link AppWidgetManager#ACTION_APPWIDGET_UPDATE}.
 */
public class CallsAndSmsesMonitorService extends Service {

    private static final String CLASSNAME = CallsAndSmsesMonitorService.class.getName();

    private static final String ACTION_MONITOR = CLASSNAME + ".MONITOR";

    private static final String ACTION_CHECK_TO_STOP = CLASSNAME + ".CHECK_TO_STOP";

    /** Classes of stats widget providers start with this. */
    private static final String STATS_WIDGETS_PACKAGE_PREFIX = "com.pririrex.libs.app_widgets.stats_widgets.";

    /** The device's SMS store. */
    private static final Uri SMS_URI = Uri.parse("content://sms");

    /**
     * Builds the intents of this service.
     */
    public static final class IntentBuilder {

        private final Context mContext;
        private final Intent mIntent;

        private IntentBuilder(Context context, String action) {
            mContext = context;
            mIntent = new Intent(action, null, context, CallsAndSmsesMonitorService.class);
        }

        /**
         * @return a builder of the intent that starts monitoring (if not yet).
         */
        public static IntentBuilder newMonitor(Context context) {
            return new IntentBuilder(context, ACTION_MONITOR);
        }

        /**
         * @return a builder of the intent that stops the service when no stats widget is left.
         */
        public static IntentBuilder newStopChecker(Context context) {
            return new IntentBuilder(context, ACTION_CHECK_TO_STOP);
        }

        public ComponentName start() {
            return mContext.startService(mIntent);
        }
    }

    /** Registered while monitoring. */
    private ContentObserver mObserver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed has no intent: it monitors again.
        if (intent != null && ACTION_CHECK_TO_STOP.equals(intent.getAction())
                && getStatsAppWidgetProviders(this).isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (mObserver == null) {
            mObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    updateStatsAppWidgets(CallsAndSmsesMonitorService.this);
                }
            };
            getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mObserver);
            getContentResolver().registerContentObserver(SMS_URI, true, mObserver);
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mObserver != null) getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    /**
     * @return the stats widget providers that have widgets placed.
     */
    private static List<ComponentName> getStatsAppWidgetProviders(Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final List<ComponentName> result = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()), 0)) {
            if (!info.activityInfo.name.startsWith(STATS_WIDGETS_PACKAGE_PREFIX)) continue;

            final ComponentName provider = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            if (appWidgetManager.getAppWidgetIds(provider).length > 0) result.add(provider);
        }
        return result;
    }

    /**
     * Sends {@link AppWidgetManager#ACTION_APPWIDGET_UPDATE} with its widget ids to each stats
     * widget provider that has widgets.
     */
    private static void updateStatsAppWidgets(Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : getStatsAppWidgetProviders(context))
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(provider)));
    }
}
