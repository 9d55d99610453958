/*
 * Weather app widget receiver that starts the updater service for the widget ids the system hands
 * to onUpdate, and deletes the stored settings of removed widgets as one batch through the
 * settings content provider. When the first instance is enabled it asks the base class to schedule
 * a refresh of all widgets every half hour, and it cancels that schedule when the last instance is
 * disabled. Full refreshes pass through the overridable two-argument onUpdateAllAppWidgets.
 */
package com.pririrex.libs.app_widgets.weather.receivers;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentProviderOperation;
import android.content.Context;

import com.pririrex.libs.app_widgets.weather.services.WeatherAppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings;
import com.pririrex.libs.commons.appwidgets.BaseAppWidgetProvider;

import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.services.CPOExecutor;

public class WeatherAppWidgetProvider extends BaseAppWidgetProvider {

    /**
     * Refresh period in milliseconds: 30 minutes.
     */
    private static final long APP_WIDGETS_UPDATE_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

    /**
     * Call this method to delete settings from database, for specified {@code appWidgetIds}.
     *
     * @param context:      this {@link Context}. {@link Context#getApplicationContext() Application
     *                      Context} would be fine.
     * @param appWidgetIds: the list of {@code appWidgetId}s.
     */
    public static void deleteAppWidgetSettings(Context context, int... appWidgetIds) {
        // The authority is resolved from the settings class, so the batch targets the provider
        // that holds these settings.
        String authority = SimpleProvider.getAuthorities(context, LibSettings.class);

        // All deletions are collected into one builder so they are submitted together by a single
        // start() call rather than one request per widget.
        CPOExecutor.IntentBuilder atomicBatchOperations = CPOExecutor.IntentBuilder.newBatchOperations(context, null, authority);

        // With no ids, the loop adds nothing and start() still runs on an empty batch.
        for (int appWidgetId : appWidgetIds) {
            ContentProviderOperation cpo = LibSettings.AppWidgets.getCpoToDeleteSettings(context, appWidgetId);

            atomicBatchOperations.addOperations(cpo);
        }

        atomicBatchOperations.start();
    }

    @Override
    protected void onUpdateAllAppWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The ids come from the system for every instance of this provider's component, so a full
        // refresh also covers widgets that no caller listed.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getComponentName(context));

        onUpdateAllAppWidgets(context, appWidgetIds);
    }

    /**
     * This is the single place where a full refresh launches the updater service, and subclasses
     * override it to act on the ids first.
     */
    protected void onUpdateAllAppWidgets(Context context, int[] appWidgetIds) {
        WeatherAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(context, appWidgetIds)
                .start();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The schedule is set up once, when the first instance appears, and onDisabled cancels it.
        scheduleToUpdateAllAppWidgets(context, APP_WIDGETS_UPDATE_INTERVAL);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        WeatherAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(context, appWidgetIds)
                .start();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Settings rows are removed only for the deleted ids, so remaining instances keep theirs.
        deleteAppWidgetSettings(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        cancelScheduleToUpdateAllAppWidgets(context);
    }
}
