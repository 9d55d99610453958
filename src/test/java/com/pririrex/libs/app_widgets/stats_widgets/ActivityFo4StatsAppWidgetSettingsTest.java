package com.pririrex.libs.app_widgets.stats_widgets;

import static com.pririrex.libs.app_widgets.stats_widgets.ActivityStatsListAppWidgetSettingsTest.*;
import static org.junit.Assert.*;

import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityFo4StatsAppWidgetSettingsTest {

    @Test
    public void newWidgetGetsPresetExistingKeepsItsOwn() {
        launch(ActivityFo4StatsAppWidgetSettings.class, 9, false);
        assertEquals(1, runBatches());
        assertEquals("STAT", LibSettings.StatsListAppWidgets.i.getTitle(app(), 9));
        assertEquals(1, LibSettings.StatsListAppWidgets.i.getActiveGroupId(app(), 9));
        assertEquals("0,MAIN;1,APPS;2,TOOLS;", rows(GROUPS, "group_id,group_title", "app_widget_id=9"));

        LibSettings.StatsListAppWidgets.i.setTitle(app(), 10, "MINE");
        LibSettings.StatsListAppWidgets.i.setActiveGroupId(app(), 10, 2);
        launch(ActivityFo4StatsAppWidgetSettings.class, 10, true);
        assertEquals(0, runBatches());
        assertEquals("MINE", LibSettings.StatsListAppWidgets.i.getTitle(app(), 10));
        assertEquals(2, LibSettings.StatsListAppWidgets.i.getActiveGroupId(app(), 10));
    }
}
