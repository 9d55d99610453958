package com.pririrex.libs.app_widgets.flashlight.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.pririrex.libs.app_widgets.flashlight.services.AppWidgetsUpdaterService;

/**
 * The flashlight app widget: each update goes to {@link AppWidgetsUpdaterService}.
 */
public class FlashlightAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(context, appWidgetIds).start();
    }
}
