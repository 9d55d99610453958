package com.pririrex.libs.app_widgets.stats_widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.stats_widgets.providers.AppShortcutsProvider;
import com.pririrex.libs.app_widgets.stats_widgets.services.StatsListAppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;
import com.pririrex.libs.commons.fragments.FragmentActivityPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import bratania.android.fad7.Fad7;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.services.CPOExecutor;

@RunWith(RobolectricTestRunner.class)
public class ActivityStatsListAppWidgetSettingsTest {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static final Uri SHORTCUTS = SimpleContract.getContentUri(app(), AppShortcutsProvider.class, AppShortcutsProvider.AppShortcuts.class);
    public static final Uri GROUPS = SimpleContract.getContentUri(app(), AppShortcutsProvider.class, AppShortcutsProvider.AppShortcutGroups.class);

    public static ActivityStatsListAppWidgetSettings launch(Class<? extends ActivityStatsListAppWidgetSettings> c, int id, boolean existing) {
        shadowOf(app()).grantPermissions("android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE",
                "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.RECEIVE_MMS");
        return Robolectric.buildActivity(c, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(ActivityStatsListAppWidgetSettings.EXTRA_UPDATE_EXISTING_APP_WIDGET, existing)).setup().get();
    }

    /** Runs the CPOExecutor batches started so far (other started services are dropped); returns how many ran. */
    public static int runBatches() {
        int n = 0;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (!i.getComponent().getClassName().equals(CPOExecutor.class.getName())) continue;
            Robolectric.buildService(CPOExecutor.class, i).create().startCommand(0, 1);
            idle();
            n++;
        }
        return n;
    }

    public static void idle() {
        for (int k = 0; k < 3; k++) for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
    }

    /** Idles until the loaders (on their own threads) have delivered {@code count} shortcuts to the list. */
    private static RecyclerView list(Activity a, int count) throws InterruptedException {
        final RecyclerView recycler = a.findViewById(R.id.nw__stats_widgets__recycler);
        for (int k = 0; k < 100 && recycler.getAdapter().getItemCount() != count; k++) {
            Thread.sleep(20);
            idle();
        }
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        return recycler;
    }

    public static Uri insert(Uri uri, Object... pairs) {
        final ContentValues v = new ContentValues();
        for (int k = 0; k < pairs.length; k += 2) v.put((String) pairs[k], String.valueOf(pairs[k + 1]));
        return app().getContentResolver().insert(uri, v);
    }

    /** Rows as "column,column;" for the selection. */
    public static String rows(Uri uri, String columns, String selection) {
        final StringBuilder b = new StringBuilder();
        try (Cursor c = app().getContentResolver().query(uri, columns.split(","), selection, null, null)) {
            while (c.moveToNext()) {
                for (int k = 0; k < c.getColumnCount(); k++) b.append(k > 0 ? "," : "").append(c.getString(k));
                b.append(';');
            }
        }
        return b.toString();
    }

    private static void installApp(String pkg, String label) {
        final ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        final ActivityInfo info = shadowOf(app().getPackageManager()).addActivityIfNotPresent(cn);
        info.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).addOrUpdateActivity(info);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    private static <T extends Fragment> T fragment(Activity a, Class<T> c) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f.getClass() == c) return c.cast(f);
        return null;
    }

    /** Types the text into the shown text input and confirms it. */
    private static void input(Activity a, String text) {
        idle();
        final Fad7 input = fragment(a, com.pririrex.libs.commons.fragments.FragmentTextInput.class);
        ((EditText) input.getDialog().findViewById(android.R.id.edit)).setText(text);
        ((AlertDialog) input.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pick(Activity a, String label) {
        idle();
        final FragmentActivityPicker picker = fragment(a, FragmentActivityPicker.class);
        final android.widget.ListView list = ((AlertDialog) picker.getDialog()).getListView();
        int k = 0;
        while (!label.equals(list.getItemAtPosition(k).toString())) k++;
        shadowOf(list).performItemClick(k);
        idle();
    }

    @Test
    public void newWidgetGetsTitleAndShortcutThenOkSavesAndUpdates() throws Exception {
        installApp("com.example.notes", "Notes");
        final ActivityStatsListAppWidgetSettings a = launch(ActivityStatsListAppWidgetSettings.class, 7, false);
        a.findViewById(R.id.nw__stats_widgets__text_title).performClick();
        input(a, "MY STATS");
        assertEquals("MY STATS", ((TextView) a.findViewById(R.id.nw__stats_widgets__text_title)).getText().toString());

        ((android.support.v4.view.ViewPager) a.findViewById(R.id.nw__stats_widgets__pager)).setCurrentItem(1);
        shadowOf(a).clickMenuItem(R.id.nw__stats_widgets__action_add);
        pick(a, "Notes");
        assertEquals(1, runBatches());
        assertEquals("Notes,com.example.notes,0;", rows(SHORTCUTS, "display_name,package_name,group_id", "app_widget_id=7"));
        list(a, 1).findViewById(R.id.nw__stats_widgets__view_group_app_display_name).performClick();
        input(a, "Memo");
        runBatches();
        assertEquals("Memo;", rows(SHORTCUTS, "display_name", "app_widget_id=7"));

        a.findViewById(R.id.nw__stats_widgets__button_ok).performClick();
        assertEquals("MY STATS", LibSettings.StatsListAppWidgets.i.getTitle(a, 7));
        Intent update = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) update = i;
        assertArrayEquals(new int[]{7}, update.getIntArrayExtra(StatsListAppWidgetsUpdaterService.EXTRA_APP_WIDGET_IDS));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Cancel of a new widget deletes its settings and shortcuts.
        LibSettings.StatsListAppWidgets.i.setTitle(app(), 8, "X");
        insert(SHORTCUTS, "app_widget_id", 8, "package_name", "p", "activity_class_name", "p.A");
        final ActivityStatsListAppWidgetSettings b = launch(ActivityStatsListAppWidgetSettings.class, 8, false);
        b.findViewById(R.id.nw__stats_widgets__button_cancel).performClick();
        assertEquals("STATS", LibSettings.StatsListAppWidgets.i.getTitle(app(), 8));
        assertEquals("", rows(SHORTCUTS, "_id", "app_widget_id=8"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }

    @Test
    public void renameGroupPickGoneActivityAndClearAll() throws Exception {
        insert(GROUPS, "app_widget_id", 5, "group_id", 0, "group_title", "A");
        insert(GROUPS, "app_widget_id", 5, "group_id", 1, "group_title", "B");
        insert(GROUPS, "app_widget_id", 6, "group_id", 0, "group_title", "A");
        for (int[] w : new int[][]{{5, 0}, {5, 1}, {6, 0}})
            insert(SHORTCUTS, "app_widget_id", w[0], "group_id", w[1], "package_name", "p", "activity_class_name", "p.A");
        final ActivityStatsListAppWidgetSettings a = launch(ActivityStatsListAppWidgetSettings.class, 5, true);
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.nw__stats_widgets__pager)).setCurrentItem(1);
        list(a, 1);

        shadowOf(a).clickMenuItem(R.id.nw__stats_widgets__action_rename_group);
        input(a, "Z");
        runBatches();
        assertEquals("0,Z;1,B;", rows(GROUPS, "group_id,group_title", "app_widget_id=5"));
        assertEquals("0,A;", rows(GROUPS, "group_id,group_title", "app_widget_id=6"));

        // The picked app() is uninstalled before it is picked: nothing is added.
        installApp("com.example.gone", "Gone");
        shadowOf(a).clickMenuItem(R.id.nw__stats_widgets__action_add);
        idle();
        shadowOf(app().getPackageManager()).removePackage("com.example.gone");
        pick(a, "Gone");
        assertEquals(0, runBatches());

        // Clear all deletes the widget's shortcuts of every group, after the confirmation.
        shadowOf(a).clickMenuItem(R.id.nw__stats_widgets__action_clear);
        idle();
        ((AlertDialog) fragment(a, Fad7.class).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, runBatches());
        assertEquals("", rows(SHORTCUTS, "_id", "app_widget_id=5"));
        assertEquals("p;", rows(SHORTCUTS, "package_name", "app_widget_id=6"));
    }

    @Test
    public void groupTabsComeBackWhenTheShortcutsViewIsRecreated() throws Exception {
        insert(GROUPS, "app_widget_id", 9, "group_id", 0, "group_title", "A");
        insert(GROUPS, "app_widget_id", 9, "group_id", 1, "group_title", "B");
        final ActivityStatsListAppWidgetSettings a = launch(ActivityStatsListAppWidgetSettings.class, 9, true);
        final Fragment f = fragment(a, com.pririrex.libs.app_widgets.stats_widgets.fragments.FragmentStatsListAppWidgetAppShortcuts.class);
        for (int round = 0; round < 2; round++) {
            android.support.design.widget.TabLayout tabs = null;
            for (int k = 0; k < 100 && (tabs == null || tabs.getTabCount() != 2); k++) {
                Thread.sleep(20);
                idle();
                tabs = f.getView().findViewById(R.id.nw__stats_widgets__tab_layout__app_shortcut_groups);
            }
            assertEquals("B", tabs.getTabAt(1).getText().toString());
            // Detach and attach recreate the view; the groups loader hands back the cursor it holds.
            a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
            a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        }
    }
}
