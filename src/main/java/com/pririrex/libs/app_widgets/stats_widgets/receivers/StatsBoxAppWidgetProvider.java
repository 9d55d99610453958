/*
 * A widget provider that reacts to broadcasts as well as to widget events. Battery low and battery
 * okay refresh all of this provider's widgets. Unlocking, phone state and SMS/MMS broadcasts start
 * the calls-and-SMS monitor service; phone and message events do so only while the device is
 * interactive. Other broadcasts go to the base class. Widget refreshes are handed, with the widget
 * ids, to StatsBoxAppWidgetsUpdaterService; deletion removes per-widget settings and disabling
 * starts the monitor's stop checker.
 */
package com.pririrex.libs.app_widgets.stats_widgets.receivers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pririrex.libs.app_widgets.stats_widgets.services.CallsAndSmsesMonitorService;
import com.pririrex.libs.app_widgets.stats_widgets.services.StatsBoxAppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.stats_widgets.utils.UserAndDevice;
import com.pririrex.libs.commons.appwidgets.BaseAppWidgetProvider;

public class StatsBoxAppWidgetProvider extends BaseAppWidgetProvider {

    /**
     * Matched by plain string comparison in onReceive; a match starts the monitor and skips the
     * base class handling.
     */
    private static final String[] SMS_MMS_ACTIONS = new String[]{
            "android.provider.Telephony.SMS_RECEIVED",
            "android.provider.Telephony.SMS_CB_RECEIVED",
            "android.provider.Telephony.WAP_PUSH_RECEIVED"
    };

    @Override
    protected void onUpdateAllAppWidgets(Context context) {
        updateAllAppWidgets(context);
        CallsAndSmsesMonitorService.IntentBuilder.newMonitor(context).start();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            updateAllAppWidgets(context);
        } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
            updateAllAppWidgets(context);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            CallsAndSmsesMonitorService.IntentBuilder.newMonitor(context).start();
        } else if ("android.intent.action.PHONE_STATE".equals(action)) {
            Log.d("30cc43e9", "onReceive() >> " + intent);
            // Phone state changes while the screen is off do not start the monitor.
            if (UserAndDevice.isInteractive(context)) CallsAndSmsesMonitorService.IntentBuilder.newMonitor(context).start();
        } else {
            for (String smsMmsAction : SMS_MMS_ACTIONS) {
                if (TextUtils.equals(smsMmsAction, action)) {
                    Log.d("30cc43e9", "onReceive() >> " + intent);
                    if (UserAndDevice.isInteractive(context)) CallsAndSmsesMonitorService.IntentBuilder.newMonitor(context).start();
                    return;
                }
            }
            // Actions matched neither above nor in SMS_MMS_ACTIONS, such as the standard widget
            // broadcasts, are left to the base class.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The monitor is started before the refresh request for the given ids.
        CallsAndSmsesMonitorService.IntentBuilder.newMonitor(context).start();
        updateAllAppWidgets(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, final int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Only the widget whose options changed is refreshed, not all of them.
        updateAllAppWidgets(context, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Settings are removed after the base class has handled the deletion.
        StatsBoxAppWidgetsUpdaterService.deleteAppWidgetSettings(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last widget is removed; instead of the monitor, the stop checker is
        // started.
        CallsAndSmsesMonitorService.IntentBuilder.newStopChecker(context).start();
    }

    private void updateAllAppWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Looks up the ids of every placed widget belonging to this provider's component.
        updateAllAppWidgets(context, appWidgetManager.getAppWidgetIds(getComponentName(context)));
    }

    private void updateAllAppWidgets(Context context, int[] appWidgetIds) {
        // No service start is requested when there are no widgets to refresh.
        if (appWidgetIds == null || appWidgetIds.length == 0) return;
        StatsBoxAppWidgetsUpdaterService.startToUpdateAppWidgets(context, appWidgetIds);
    }

}
