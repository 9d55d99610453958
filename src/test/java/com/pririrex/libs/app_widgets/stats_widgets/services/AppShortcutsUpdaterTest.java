package com.pririrex.libs.app_widgets.stats_widgets.services;

import static com.pririrex.libs.app_widgets.stats_widgets.ActivityStatsListAppWidgetSettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppShortcutsUpdaterTest {

    /** Delivers the broadcast to the receiver the manifest declares for it (Robolectric drops its data filter). */
    private static Intent removed(boolean replacing) throws Exception {
        final Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.gone"))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        final List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app(), intent);
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void removedPackageLosesItsShortcutsAndItsWidgetsAreUpdated() throws Exception {
        insert(SHORTCUTS, "app_widget_id", 3, "group_id", 0, "package_name", "com.gone", "activity_class_name", "com.gone.A");
        insert(SHORTCUTS, "app_widget_id", 3, "group_id", 1, "package_name", "com.kept", "activity_class_name", "com.kept.A");
        insert(SHORTCUTS, "app_widget_id", 4, "group_id", 0, "package_name", "com.kept", "activity_class_name", "com.kept.A");
        assertNull(removed(true));

        Robolectric.buildService(AppShortcutsUpdater.class, removed(false)).create().startCommand(0, 1);
        Intent update = null;
        for (int k = 0; k < 100 && update == null; k++) {
            Thread.sleep(20);
            update = shadowOf(app()).getNextStartedService();
        }
        assertEquals("com.kept,3;com.kept,4;", rows(SHORTCUTS, "package_name,app_widget_id", null));
        assertArrayEquals(new int[]{3}, update.getIntArrayExtra(StatsListAppWidgetsUpdaterService.EXTRA_APP_WIDGET_IDS));
    }
}
