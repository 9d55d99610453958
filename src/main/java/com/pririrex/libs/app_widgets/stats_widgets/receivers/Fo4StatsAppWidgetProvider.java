package com.pririrex.libs.app_widgets.stats_widgets.receivers;

/**
 * Provider of the Fo4 preset of the stats list widget: drawn like a stats list widget, placed
 * with ActivityFo4StatsAppWidgetSettings as its configure activity.
 */
public class Fo4StatsAppWidgetProvider extends StatsListAppWidgetProvider {
}
