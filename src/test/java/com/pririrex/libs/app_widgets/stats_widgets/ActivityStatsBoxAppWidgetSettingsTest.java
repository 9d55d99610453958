package com.pririrex.libs.app_widgets.stats_widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.stats_widgets.services.StatsBoxAppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;
import com.pririrex.libs.commons.fragments.FragmentTextInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityStatsBoxAppWidgetSettingsTest {

    private static final String[] PERMISSIONS = {"android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE",
            "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.RECEIVE_MMS"};

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityStatsBoxAppWidgetSettings launch(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(ActivityStatsBoxAppWidgetSettings.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7))
                .setup().get();
    }

    private int[] okAndGetUpdatedIds(Activity a) {
        a.findViewById(R.id.nw__stats_widgets__button_ok).performClick();
        final Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StatsBoxAppWidgetsUpdaterService.class.getName(), service.getComponent().getClassName());
        return service.getIntArrayExtra(StatsBoxAppWidgetsUpdaterService.EXTRA_APP_WIDGET_IDS);
    }

    @Test
    public void newWidgetIsConfiguredAndUpdatedAlone() {
        final ActivityStatsBoxAppWidgetSettings a = launch(true);
        assertEquals(2, ((Spinner) a.findViewById(R.id.nw__stats_widgets__spinner_themes)).getCount());
        a.findViewById(R.id.nw__stats_widgets__switch_date).performClick();
        a.findViewById(R.id.nw__stats_widgets__switch_statistics_messages).performClick();

        a.findViewById(R.id.nw__stats_widgets__view_group__battery_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentTextInput input = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentTextInput) input = (FragmentTextInput) f;
        ((EditText) input.getDialog().findViewById(android.R.id.edit)).setText("PWR");
        ((AlertDialog) input.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PWR", ((TextView) a.findViewById(R.id.nw__stats_widgets__text__battery_text)).getText().toString());

        assertArrayEquals(new int[]{7}, okAndGetUpdatedIds(a));
        assertFalse(LibSettings.StatsAppWidgets.i.isDateShown(a, 7));
        assertTrue(LibSettings.StatsBoxAppWidgets.i.areCallStatisticsShown(a, 7));
        assertFalse(LibSettings.StatsBoxAppWidgets.i.areMessageStatisticsShown(a, 7));
        assertEquals("PWR", LibSettings.StatsBoxAppWidgets.i.getBatteryText(a));
        final ShadowActivity shadow = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(7, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void changedSharedFormatUpdatesAllWidgets() {
        final ActivityStatsBoxAppWidgetSettings a = launch(true);
        ((Spinner) a.findViewById(R.id.nw__stats_widgets__spinner_time_formats)).setSelection(1);
        assertNull(okAndGetUpdatedIds(a));
        assertEquals(1, LibSettings.StatsAppWidgets.i.getTimeFormat(a).ordinal());
    }

    @Test
    public void withoutWidgetIdFinishesAtOnce() {
        final Activity a = Robolectric.buildActivity(ActivityStatsBoxAppWidgetSettings.class).create().get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void deniedPermissionsFinishCancelled() {
        final ActivityStatsBoxAppWidgetSettings a = launch(false);
        final AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.nw__stats_widgets__msg__stats_box_app_widget__permissions_details),
                ((TextView) details.findViewById(android.R.id.message)).getText().toString());
        details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0, 0});
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.nw_commons__msg_sorry_widget_cant_work_without_permissions),
                ShadowToast.getTextOfLatestToast());
    }
}
