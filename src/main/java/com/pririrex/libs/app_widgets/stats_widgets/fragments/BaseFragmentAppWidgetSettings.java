package com.pririrex.libs.app_widgets.stats_widgets.fragments;

import android.appwidget.AppWidgetManager;

import bratania.android.fad7.Fad7;

/**
 * Base of the stats widgets' settings fragments. The widget id is in the arguments, under
 * {@link AppWidgetManager#EXTRA_APPWIDGET_ID}.
 */
public class BaseFragmentAppWidgetSettings extends Fad7 {

    /**
     * @return the widget id of the arguments, or {@link AppWidgetManager#INVALID_APPWIDGET_ID}.
     */
    public int getAppWidgetId() {
        return getArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Saves this fragment's part of the widget's settings. Subclasses that keep settings override
     * it; this one saves nothing.
     */
    public void saveAppWidgetSettings() {
    }
}
