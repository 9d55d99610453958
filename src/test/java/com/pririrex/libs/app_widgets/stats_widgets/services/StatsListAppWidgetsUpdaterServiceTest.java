/*
 * Checks the stats list widget end to end: one missed call goes into the "call_log" provider, a
 * widget is created, its per-widget title, active group and message flag are stored, and shortcuts
 * in two groups are added. The queued updater intent is then handled on the test thread, and the
 * drawn views and their click targets are checked.
 */
package com.pririrex.libs.app_widgets.stats_widgets.services;

import static com.pririrex.libs.app_widgets.stats_widgets.ActivityStatsListAppWidgetSettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.stats_widgets.ActivityFo4StatsAppWidgetSettings;
import com.pririrex.libs.app_widgets.stats_widgets.R;
import com.pririrex.libs.app_widgets.stats_widgets.receivers.Fo4StatsAppWidgetProvider;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class StatsListAppWidgetsUpdaterServiceTest {

    @Test
    public void drawsTitleStatsAndActiveGroupShortcutsThatOpenTheirApps() {
        // Registers StandInStore for the "call_log" authority so the CallLog insert below lands
        // there; the single missed, new row is what makes "CALLS 1" expected.
        Robolectric.setupContentProvider(StandInStore.class, "call_log");
        app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values("type", CallLog.Calls.MISSED_TYPE, "new", 1));
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Creating the widget queues the updater intent found below, and that intent is handled
        // only after the settings and shortcuts are written, so the service sees them.
        final int id = widgets.createWidget(Fo4StatsAppWidgetProvider.class, R.layout.nw__stats_widgets__stats_list_app_widget);
        LibSettings.StatsListAppWidgets.i.setTitle(app(), id, "STAT");
        LibSettings.StatsListAppWidgets.i.setActiveGroupId(app(), id, 1);
        LibSettings.StatsListAppWidgets.i.setMessageStatisticsShown(app(), id, false);
        // Group 0 is not the active group, so its shortcut must not be drawn: one child, "Notes",
        // is expected.
        insert(SHORTCUTS, "app_widget_id", id, "group_id", 0, "package_name", "a", "activity_class_name", "a.A", "display_name", "Other");
        insert(SHORTCUTS, "app_widget_id", id, "group_id", 1, "package_name", "com.example.notes", "activity_class_name", "com.example.notes.Main", "display_name", "Notes");

        Intent update = null;
        // Drains every started service and keeps the last one aimed at the updater service; if
        // none was started, update stays null.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(StatsListAppWidgetsUpdaterService.class.getName())) update = i;
        // onHandleIntent runs on the test thread rather than the service's worker, so drawing has
        // finished before the assertions.
        Robolectric.buildService(StatsListAppWidgetsUpdaterService.class, update).create().get().onHandleIntent(update);

        final View root = widgets.getViewFor(id);
        assertEquals("STAT", text(root, R.id.nw__stats_widgets__stats_list__text_title));
        assertEquals("CALLS 1", text(root, R.id.nw__stats_widgets__stats_list__text_calls));
        assertEquals(LibSettings.StatsAppWidgets.i.getTimeFormat(app()).pattern,
                ((TextClock) root.findViewById(R.id.nw__stats_widgets__stats_list__text_time)).getFormat24Hour());
        assertEquals(View.GONE, root.findViewById(R.id.nw__stats_widgets__stats_list__text_messages).getVisibility());
        final ViewGroup shortcuts = root.findViewById(R.id.nw__stats_widgets__stats_list__shortcuts);
        assertEquals(1, shortcuts.getChildCount());
        assertEquals("Notes", ((TextView) shortcuts.getChildAt(0)).getText().toString());

        // Clicks fire the widget's pending intents, and each launched activity is taken from the
        // queue in click order.
        shortcuts.getChildAt(0).performClick();
        assertEquals("com.example.notes.Main", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.nw__stats_widgets__stats_list__text_title).performClick();
        assertEquals(ActivityFo4StatsAppWidgetSettings.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Pairs alternate name and Integer value, e.g. ("type", MISSED_TYPE, "new", 1) gives two
     * integer columns; a non-Integer value fails the cast and an odd count runs past the array.
     */
    private static android.content.ContentValues values(Object... pairs) {
        final android.content.ContentValues v = new android.content.ContentValues();
        for (int k = 0; k < pairs.length; k += 2) v.put((String) pairs[k], (Integer) pairs[k + 1]);
        return v;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
