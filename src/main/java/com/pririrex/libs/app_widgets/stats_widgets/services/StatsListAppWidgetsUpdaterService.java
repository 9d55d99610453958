package com.pririrex.libs.app_widgets.stats_widgets.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.stats_widgets.ActivityFo4StatsAppWidgetSettings;
import com.pririrex.libs.app_widgets.stats_widgets.ActivityStatsListAppWidgetSettings;
import com.pririrex.libs.app_widgets.stats_widgets.R;
import com.pririrex.libs.app_widgets.stats_widgets.providers.AppShortcutsProvider;
import com.pririrex.libs.app_widgets.stats_widgets.receivers.Fo4StatsAppWidgetProvider;
import com.pririrex.libs.app_widgets.stats_widgets.receivers.StatsListAppWidgetProvider;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;

import bratania.android.simpleprovider.SimpleContract;

import java.util.Arrays;

/**
 * Draws stats list widgets (both providers): title, date, time, missed calls and unread messages
 * as each widget's settings say, in its theme's colour, then the app shortcuts of its active
 * group; a tap on a shortcut opens its app, a tap on the title opens the widget's settings.
 */
public class StatsListAppWidgetsUpdaterService extends IntentService {

    private static final String CLASSNAME = StatsListAppWidgetsUpdaterService.class.getName();

    /**
     * {@code int[]}: the widgets to draw; {@code null} for every stats list widget.
     */
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";

    public StatsListAppWidgetsUpdaterService() {
        super(CLASSNAME);
    }

    /**
     * Starts this service to draw widgets.
     *
     * @param appWidgetIds the widgets; {@code null} for every stats list widget.
     */
    public static void startToUpdateAppWidgets(Context context, int[] appWidgetIds) {
        startToUpdateAppWidgets(context, StatsListAppWidgetsUpdaterService.class, appWidgetIds);
    }

    /**
     * Starts {@code serviceClass} (this service or a subclass) to draw widgets.
     *
     * @param appWidgetIds the widgets; {@code null} for every stats list widget.
     */
    public static void startToUpdateAppWidgets(Context context,
                                               Class<? extends StatsListAppWidgetsUpdaterService> serviceClass,
                                               int[] appWidgetIds) {
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_APP_WIDGET_IDS, appWidgetIds));
    }

    /**
     * @return the intent that draws one widget; its data tells the intents of different widgets
     * apart, as {@link Intent#filterEquals(Intent)} ignores extras.
     */
    public static Intent newIntentToUpdateAppWidgets(Context context, int appWidgetId) {
        final Intent result = new Intent(context, StatsListAppWidgetsUpdaterService.class)
                .putExtra(EXTRA_APP_WIDGET_IDS, new int[]{appWidgetId});
        result.setData(Uri.parse(result.toUri(Intent.URI_INTENT_SCHEME)));
        return result;
    }

    /**
     * Deletes the settings of the given widgets, their app shortcuts and their groups; the
     * settings shared by all widgets stay.
     */
    public static void deleteAppWidgetSettings(Context context, int... appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            LibSettings.StatsListAppWidgets.i.deleteAppWidgetSettings(context, appWidgetId);
            final String[] args = {Integer.toString(appWidgetId)};
            context.getContentResolver().delete(SimpleContract.getContentUri(context, AppShortcutsProvider.class,
                    AppShortcutsProvider.AppShortcuts.class), AppShortcutsProvider.AppShortcuts.COLUMN_APP_WIDGET_ID + "=?", args);
            context.getContentResolver().delete(SimpleContract.getContentUri(context, AppShortcutsProvider.class,
                    AppShortcutsProvider.AppShortcutGroups.class), AppShortcutsProvider.AppShortcutGroups.COLUMN_APP_WIDGET_ID + "=?", args);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Sorted for the binary search that tells the Fo4 preset's widgets apart.
        final int[] fo4s = appWidgetManager.getAppWidgetIds(new ComponentName(this, Fo4StatsAppWidgetProvider.class));
        Arrays.sort(fo4s);
        int[] appWidgetIds = intent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
        if (appWidgetIds == null) {
            final int[] lists = appWidgetManager.getAppWidgetIds(new ComponentName(this, StatsListAppWidgetProvider.class));
            appWidgetIds = new int[lists.length + fo4s.length];
            System.arraycopy(lists, 0, appWidgetIds, 0, lists.length);
            System.arraycopy(fo4s, 0, appWidgetIds, lists.length, fo4s.length);
        }

        final int missedCalls = StatsBoxAppWidgetsUpdaterService.count(this, CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                Integer.toString(CallLog.Calls.MISSED_TYPE), "1");
        final int unreadMessages = StatsBoxAppWidgetsUpdaterService.count(this,
                StatsBoxAppWidgetsUpdaterService.SMS_INBOX_URI, "read=?", "0");

        final LibSettings.StatsListAppWidgets settings = LibSettings.StatsListAppWidgets.i;
        for (int appWidgetId : appWidgetIds) {
            final RemoteViews rv = new RemoteViews(getPackageName(), R.layout.nw__stats_widgets__stats_list_app_widget);
            final int color = settings.getTheme(this, appWidgetId).colorScheme.color;

            StatsBoxAppWidgetsUpdaterService.setText(rv, R.id.nw__stats_widgets__stats_list__text_title, color, true,
                    settings.getTitle(this, appWidgetId));
            StatsBoxAppWidgetsUpdaterService.setClock(rv, R.id.nw__stats_widgets__stats_list__text_date, color,
                    settings.isDateShown(this, appWidgetId), settings.getDateFormat(this).pattern);
            StatsBoxAppWidgetsUpdaterService.setClock(rv, R.id.nw__stats_widgets__stats_list__text_time, color,
                    settings.isTimeShown(this, appWidgetId), settings.getTimeFormat(this).pattern);
            StatsBoxAppWidgetsUpdaterService.setText(rv, R.id.nw__stats_widgets__stats_list__text_calls, color,
                    settings.areCallStatisticsShown(this, appWidgetId),
                    getString(R.string.nw__stats_widgets__text__calls_d, missedCalls));
            StatsBoxAppWidgetsUpdaterService.setText(rv, R.id.nw__stats_widgets__stats_list__text_messages, color,
                    settings.areMessageStatisticsShown(this, appWidgetId),
                    getString(R.string.nw__stats_widgets__text__messages_d, unreadMessages));

            // The title opens the settings screen the widget was configured with.
            final Intent settingsIntent = Arrays.binarySearch(fo4s, appWidgetId) >= 0
                    ? ActivityFo4StatsAppWidgetSettings.newIntentToUpdateAppWidget(this, appWidgetId)
                    : ActivityStatsListAppWidgetSettings.newIntentToUpdateAppWidget(this, appWidgetId);
            rv.setOnClickPendingIntent(R.id.nw__stats_widgets__stats_list__text_title,
                    PendingIntent.getActivity(this, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            rv.removeAllViews(R.id.nw__stats_widgets__stats_list__shortcuts);
            addAppShortcuts(rv, appWidgetId, settings.getActiveGroupId(this, appWidgetId), color);

            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }

    /**
     * Adds one item per app shortcut of the group, each opening its app's activity.
     */
    private void addAppShortcuts(RemoteViews rv, int appWidgetId, int groupId, int color) {
        final Cursor c = getContentResolver().query(
                SimpleContract.getContentUri(this, AppShortcutsProvider.class, AppShortcutsProvider.AppShortcuts.class),
                null,
                AppShortcutsProvider.AppShortcuts.COLUMN_APP_WIDGET_ID + "=? AND "
                        + AppShortcutsProvider.AppShortcuts.COLUMN_GROUP_ID + "=?",
                new String[]{Integer.toString(appWidgetId), Integer.toString(groupId)},
                null);
        if (c == null) return;
        try {
            while (c.moveToNext()) {
                final String packageName = c.getString(c.getColumnIndex(AppShortcutsProvider.AppShortcuts.COLUMN_PACKAGE_NAME));
                final String className = c.getString(c.getColumnIndex(AppShortcutsProvider.AppShortcuts.COLUMN_ACTIVITY_CLASS_NAME));
                final Intent launch = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(packageName, className))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                final RemoteViews item = new RemoteViews(getPackageName(), R.layout.nw__stats_widgets__stats_list_app_widget__item_app_shortcut);
                item.setTextViewText(R.id.nw__stats_widgets__stats_list__text_app_shortcut,
                        c.getString(c.getColumnIndex(AppShortcutsProvider.AppShortcuts.COLUMN_DISPLAY_NAME)));
                item.setTextColor(R.id.nw__stats_widgets__stats_list__text_app_shortcut, color);
                item.setOnClickPendingIntent(R.id.nw__stats_widgets__stats_list__text_app_shortcut,
                        PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
                rv.addView(R.id.nw__stats_widgets__stats_list__shortcuts, item);
            }
        } finally {
            c.close();
        }
    }
}
