package com.pririrex.libs.app_widgets.stats_widgets.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import com.pririrex.libs.app_widgets.stats_widgets.services.CallsAndSmsesMonitorService;
import com.pririrex.libs.app_widgets.stats_widgets.services.StatsListAppWidgetsUpdaterService;

/**
 * Provider of the stats list widget (configured by ActivityStatsListAppWidgetSettings). It draws
 * and deletes through {@link StatsListAppWidgetsUpdaterService} and keeps the calls and SMS
 * monitor running while widgets exist.
 */
public class StatsListAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        CallsAndSmsesMonitorService.IntentBuilder.newMonitor(context).start();
        StatsListAppWidgetsUpdaterService.startToUpdateAppWidgets(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        StatsListAppWidgetsUpdaterService.startToUpdateAppWidgets(context, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        StatsListAppWidgetsUpdaterService.deleteAppWidgetSettings(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        CallsAndSmsesMonitorService.IntentBuilder.newStopChecker(context).start();
    }
}
