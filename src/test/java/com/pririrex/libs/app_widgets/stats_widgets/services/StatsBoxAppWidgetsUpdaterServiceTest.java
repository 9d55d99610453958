package com.pririrex.libs.app_widgets.stats_widgets.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.stats_widgets.R;
import com.pririrex.libs.app_widgets.stats_widgets.receivers.StatsBoxAppWidgetProvider;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;
import com.pririrex.libs.commons.utils.CommonRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.time.LocalTime;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // windows shown, so clocks tick
public class StatsBoxAppWidgetsUpdaterServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final LibSettings.StatsBoxAppWidgets settings = LibSettings.StatsBoxAppWidgets.i;

    private int newWidget() {
        return widgets.createWidget(StatsBoxAppWidgetProvider.class, R.layout.nw__stats_widgets__stats_box_app_widget);
    }

    /** @return the next started service of that class, skipping others. */
    private Intent nextStarted(Class<?> service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        return null;
    }

    private static void insert(Uri uri, String column, int value, String column2, int value2) {
        final ContentValues values = new ContentValues();
        values.put(column, value);
        values.put(column2, value2);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private String text(int appWidgetId, int viewId) {
        final TextView view = widgets.getViewFor(appWidgetId).findViewById(viewId);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void widgetIsDrawnAsSetAndFollowsBroadcasts() {
        Robolectric.setupContentProvider(StandInStore.class, "call_log");
        Robolectric.setupContentProvider(StandInStore.class, "sms");
        insert(CallLog.Calls.CONTENT_URI, "type", CallLog.Calls.MISSED_TYPE, "new", 1);
        insert(CallLog.Calls.CONTENT_URI, "type", CallLog.Calls.INCOMING_TYPE, "new", 1);
        insert(StatsBoxAppWidgetsUpdaterService.SMS_INBOX_URI, "read", 0, "type", 1);
        insert(StatsBoxAppWidgetsUpdaterService.SMS_INBOX_URI, "read", 1, "type", 1);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));

        final int id = newWidget();
        settings.setDateShown(app, id, false);
        settings.setThemeIndex(app, id, 1);
        settings.setTimeFormat(app, CommonRes.TimeFormat.H24);
        assertNotNull(nextStarted(CallsAndSmsesMonitorService.class));
        final Intent update = nextStarted(StatsBoxAppWidgetsUpdaterService.class);
        assertArrayEquals(new int[]{id}, update.getIntArrayExtra(StatsBoxAppWidgetsUpdaterService.EXTRA_APP_WIDGET_IDS));
        Robolectric.buildService(StatsBoxAppWidgetsUpdaterService.class, update).create().get().onHandleIntent(update);

        assertNull(text(id, R.id.nw__stats_widgets__stats_box__text_date));
        // The time is a clock: a minute on, it shows the next minute without another update.
        final String time = text(id, R.id.nw__stats_widgets__stats_box__text_time);
        assertTrue(time.matches("\\d\\d:\\d\\d"));
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(widgets.getViewFor(id)); // on a home screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(LocalTime.parse(time).plusMinutes(1).toString(), text(id, R.id.nw__stats_widgets__stats_box__text_time));
        assertEquals("CALLS 1", text(id, R.id.nw__stats_widgets__stats_box__text_calls));
        assertEquals("MSGS 1", text(id, R.id.nw__stats_widgets__stats_box__text_messages));
        assertEquals("BATTERY 42%", text(id, R.id.nw__stats_widgets__stats_box__text_battery));
        assertEquals(LibSettings.AppWidgets.getThemes(app).get(1).colorScheme.color, ((TextView) widgets.getViewFor(id)
                .findViewById(R.id.nw__stats_widgets__stats_box__text_calls)).getCurrentTextColor());

        // The monitor updates the widgets when the call log changes.
        Robolectric.buildService(CallsAndSmsesMonitorService.class).create().startCommand(0, 1);
        insert(CallLog.Calls.CONTENT_URI, "type", CallLog.Calls.MISSED_TYPE, "new", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextStarted(StatsBoxAppWidgetsUpdaterService.class));

        final int id2 = newWidget();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{id, id2}, nextStarted(StatsBoxAppWidgetsUpdaterService.class)
                .getIntArrayExtra(StatsBoxAppWidgetsUpdaterService.EXTRA_APP_WIDGET_IDS));
    }

    @Test
    public void deletedWidgetLosesOnlyItsOwnSettings() {
        settings.setDateShown(app, 1, false);
        settings.setBatteryStatisticsShown(app, 1, false);
        settings.setDateShown(app, 2, false);
        settings.setBatteryText(app, "PWR");
        new StatsBoxAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertTrue(settings.isDateShown(app, 1));
        assertTrue(settings.areBatteryStatisticsShown(app, 1));
        assertFalse(settings.isDateShown(app, 2));
        assertEquals("PWR", settings.getBatteryText(app));
    }

    private boolean stopCheckerStops() {
        new StatsBoxAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        final ServiceController<CallsAndSmsesMonitorService> monitor = Robolectric.buildService(
                CallsAndSmsesMonitorService.class, nextStarted(CallsAndSmsesMonitorService.class)).create().startCommand(0, 1);
        return shadowOf(monitor.get()).isStoppedBySelf();
    }

    @Test
    public void stopCheckerStopsMonitorOnlyWithoutWidgets() {
        assertTrue(stopCheckerStops());
        newWidget();
        assertFalse(stopCheckerStops());
    }
}
