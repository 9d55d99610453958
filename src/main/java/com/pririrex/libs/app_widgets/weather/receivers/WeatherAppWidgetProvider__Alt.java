/*
 * Variant provider that marks each widget id as alternate in the common settings before handing
 * the ids to the parent's update paths. Both system-driven updates and full refreshes therefore
 * start the updater with the flag already set.
 */
package com.pririrex.libs.app_widgets.weather.receivers;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.pririrex.libs.commons.utils.CommonSettings;

public class WeatherAppWidgetProvider__Alt extends WeatherAppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds)
            CommonSettings.setAppWidgetAlternate(appWidgetId, true);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    protected void onUpdateAllAppWidgets(Context context, int[] appWidgetIds) {
        // Null or empty ids skip the flagging step, but they are still passed on to the parent.
        if (appWidgetIds != null && appWidgetIds.length > 0)
            for (int appWidgetId : appWidgetIds)
                CommonSettings.setAppWidgetAlternate(appWidgetId, true);

        super.onUpdateAllAppWidgets(context, appWidgetIds);
    }
}
