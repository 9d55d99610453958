package com.pririrex.libs.app_widgets.stats_widgets.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.CallLog;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.stats_widgets.ActivityStatsBoxAppWidgetSettings;
import com.pririrex.libs.app_widgets.stats_widgets.R;
import com.pririrex.libs.app_widgets.stats_widgets.receivers.StatsBoxAppWidgetProvider;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;

/**
 * Draws stats box widgets: date, time, missed calls, unread messages and battery level, as each
 * widget's settings say, in its theme's colour. A tap on a widget opens its settings.
 */
public class StatsBoxAppWidgetsUpdaterService extends IntentService {

    private static final String CLASSNAME = StatsBoxAppWidgetsUpdaterService.class.getName();

    /**
     * {@code int[]}: the widgets to draw; {@code null} for every stats box widget.
     */
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";

    /** The SMS inbox of the device's SMS store. */
    public static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    public StatsBoxAppWidgetsUpdaterService() {
        super(CLASSNAME);
    }

    /**
     * Starts the service to draw widgets.
     *
     * @param context      the context.
     * @param appWidgetIds the widgets; {@code null} for every stats box widget.
     */
    public static void startToUpdateAppWidgets(Context context, int[] appWidgetIds) {
        context.startService(new Intent(context, StatsBoxAppWidgetsUpdaterService.class)
                .putExtra(EXTRA_APP_WIDGET_IDS, appWidgetIds));
    }

    /**
     * Deletes the settings of the given widgets; the settings shared by all widgets stay.
     */
    public static void deleteAppWidgetSettings(Context context, int... appWidgetIds) {
        for (int appWidgetId : appWidgetIds)
            LibSettings.StatsBoxAppWidgets.i.deleteAppWidgetSettings(context, appWidgetId);
    }

    /**
     * Counts the rows of {@code uri} that match; 0 when the store can't be read (no permission,
     * no provider).
     */
    static int count(Context context, Uri uri, String selection, String... selectionArgs) {
        try {
            final Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor == null) return 0;
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        } catch (SecurityException e) {
            return 0;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = intent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
        if (appWidgetIds == null)
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, StatsBoxAppWidgetProvider.class));

        final int missedCalls = count(this, CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                Integer.toString(CallLog.Calls.MISSED_TYPE), "1");
        final int unreadMessages = count(this, SMS_INBOX_URI, "read=?", "0");

        // The last battery broadcast is sticky: no receiver is needed to read it.
        final Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        final int batteryLevel = battery == null ? 0
                : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        final String batteryText = LibSettings.StatsBoxAppWidgets.i.getBatteryText(this);

        final LibSettings.StatsBoxAppWidgets settings = LibSettings.StatsBoxAppWidgets.i;
        for (int appWidgetId : appWidgetIds) {
            final RemoteViews rv = new RemoteViews(getPackageName(), R.layout.nw__stats_widgets__stats_box_app_widget);
            final int color = settings.getTheme(this, appWidgetId).colorScheme.color;

            setClock(rv, R.id.nw__stats_widgets__stats_box__text_date, color,
                    settings.isDateShown(this, appWidgetId), settings.getDateFormat(this).pattern);
            setClock(rv, R.id.nw__stats_widgets__stats_box__text_time, color,
                    settings.isTimeShown(this, appWidgetId), settings.getTimeFormat(this).pattern);
            setText(rv, R.id.nw__stats_widgets__stats_box__text_calls, color,
                    settings.areCallStatisticsShown(this, appWidgetId),
                    getString(R.string.nw__stats_widgets__text__calls_d, missedCalls));
            setText(rv, R.id.nw__stats_widgets__stats_box__text_messages, color,
                    settings.areMessageStatisticsShown(this, appWidgetId),
                    getString(R.string.nw__stats_widgets__text__messages_d, unreadMessages));
            setText(rv, R.id.nw__stats_widgets__stats_box__text_battery, color,
                    settings.areBatteryStatisticsShown(this, appWidgetId),
                    getString(R.string.nw__stats_widgets__text__battery_s_d, batteryText, batteryLevel));

            rv.setOnClickPendingIntent(R.id.nw__stats_widgets__stats_box__root, PendingIntent.getActivity(this, 0,
                    ActivityStatsBoxAppWidgetSettings.newIntentToUpdateAppWidget(this, appWidgetId),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }

    /**
     * Shows or hides a text of a widget, in the given colour.
     */
    static void setText(RemoteViews rv, int viewId, int color, boolean shown, CharSequence text) {
        rv.setViewVisibility(viewId, shown ? View.VISIBLE : View.GONE);
        rv.setTextViewText(viewId, text);
        rv.setTextColor(viewId, color);
    }

    /**
     * Sets the pattern of a {@link android.widget.TextClock} of a widget, which then keeps the
     * shown date or time current by itself.
     */
    static void setClock(RemoteViews rv, int viewId, int color, boolean shown, String pattern) {
        rv.setViewVisibility(viewId, shown ? View.VISIBLE : View.GONE);
        rv.setCharSequence(viewId, "setFormat12Hour", pattern);
        rv.setCharSequence(viewId, "setFormat24Hour", pattern);
        rv.setTextColor(viewId, color);
    }
}
