/*
 * Configuration screen for the stats list widget, used when a widget is added and, with
 * EXTRA_UPDATE_EXISTING_APP_WIDGET set, when an existing one is edited. A tabbed ViewPager shows
 * one settings fragment per SubFragment constant. OK makes each created settings fragment save,
 * then asks StatsListAppWidgetsUpdaterService to redraw this widget, or all widgets if the shared
 * date or time format changed since onCreate. Cancel drops the settings of a widget that was being
 * added. The screen also requires call log, phone state, SMS and MMS permissions and finishes if
 * they are refused.
 */
package com.pririrex.libs.app_widgets.stats_widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pririrex.libs.app_widgets.stats_widgets.fragments.BaseFragmentAppWidgetSettings;
import com.pririrex.libs.app_widgets.stats_widgets.fragments.FragmentStatsListAppWidgetAppShortcuts;
import com.pririrex.libs.app_widgets.stats_widgets.fragments.FragmentStatsListAppWidgetMisc;
import com.pririrex.libs.app_widgets.stats_widgets.services.StatsListAppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;

import bratania.android.fad7.ActivityWithFragments;

import java.util.List;

public class ActivityStatsListAppWidgetSettings extends BaseActivityAppWidgetSettings {

    /**
     * Constant order is tab order: getItem and getPageTitle index values() by pager position, and
     * getCount is the number of constants. A new constant needs its own case in getItem, or that
     * page's fragment stays null.
     */
    private enum SubFragment {

        MISCELLANEOUS(R.string.nw__stats_widgets__text__misc),
        APP_SHORTCUTS(R.string.nw__stats_widgets__shortcuts);

        public final int resTitle;

        SubFragment(int resTitle) {
            this.resTitle = resTitle;
        }
    }

    public static
    Intent newIntentToUpdateAppWidget(Context context,
                                      int appWidgetId) {
        // This intent marks the widget as existing. Using the intent's own URI as its data keeps
        // intents for different widget ids apart under Intent.filterEquals.
        final Intent result = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE,
                null, context, ActivityStatsListAppWidgetSettings.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra(EXTRA_UPDATE_EXISTING_APP_WIDGET, true);
        result.setData(Uri.parse(result.toUri(Intent.URI_INTENT_SCHEME)));

        return result;
    }

    private TabLayout mTabLayout;
    private ViewPager mPager;
    /**
     * Ordinals of the global date and time formats when the screen opened. On OK they are compared
     * with the current values to decide whether every widget must be redrawn.
     */
    private int mOrgDateFormatIndex, mOrgTimeFormatIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate. The tab layout, pager and buttons looked up below come from
        // this layout.
        assignIntentBuilder().setLayoutId(R.layout.nw__stats_widgets__activity_stats_list_app_widget_settings);

        super.onCreate(savedInstanceState);

        // If the base activity finished during its onCreate, everything after this point is
        // skipped, including the format snapshot.
        if (isFinishing()) return;

        mOrgDateFormatIndex = LibSettings.StatsAppWidgets.i.getDateFormat(this).ordinal();
        mOrgTimeFormatIndex = LibSettings.StatsAppWidgets.i.getTimeFormat(this).ordinal();

        mTabLayout = findViewById(R.id.nw__stats_widgets__tab_layout);
        mPager = findViewById(R.id.nw__stats_widgets__pager);

        // setupWithViewPager fills the tabs from the adapter's page titles, so each tab's text is
        // its SubFragment's resTitle.
        mPager.setAdapter(new SubFragmentAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mPager);

        for (int resId : new int[]{R.id.nw__stats_widgets__button_cancel,
                R.id.nw__stats_widgets__button_ok})
            findViewById(resId).setOnClickListener(mButtonsOnClickListener);

        setPermissionsHandler(new ActivityWithFragments.PermissionsHandler() {
            @Override
            public String[] getPermissions() {
                return new String[]{"android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE",
                        "android.permission.READ_SMS", "android.permission.RECEIVE_SMS",
                        "android.permission.RECEIVE_MMS"};
            }

            @Override
            public CharSequence getPermissionsDetailsMessage() {
                return getString(R.string.nw__stats_widgets__msg__stats_list_app_widget__permissions_details);
            }

            @Override
            public CharSequence getUserDenialExplainingMessage() {
                return getString(R.string.nw_commons__msg_sorry_widget_cant_work_without_permissions);
            }

            @Override
            public boolean shouldFinishWhenRequestingPermissionsNotApproved() {
                return true;
            }

            @Override
            public void onPermissionsApproved() {
            }
        });
    }//onCreate(Bundle)

    private final View.OnClickListener mButtonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int appWidgetId = getAppWidgetId();

            int[] appWidgetIds;
            // For a widget being added, cancelling deletes the settings stored so far, while an
            // edited widget keeps its saved settings. RESULT_CANCELED tells the widget host not to
            // place a new widget.
            if (view.getId() == R.id.nw__stats_widgets__button_cancel) {
                if (!isUpdatingExistingAppWidget())
                    StatsListAppWidgetsUpdaterService.deleteAppWidgetSettings(ActivityStatsListAppWidgetSettings.this, getAppWidgetId());
                setResult(RESULT_CANCELED);
                finish();
            } else if (view.getId() == R.id.nw__stats_widgets__button_ok) {
                // Only fragments already created by the pager are held by the manager. Each
                // settings fragment saves its own part, and fragments of other types are skipped.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null)
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof BaseFragmentAppWidgetSettings)
                            ((BaseFragmentAppWidgetSettings) fragment).saveAppWidgetSettings();
                    }

                // A changed date or time format affects all app widgets, so null updates them all
                appWidgetIds = mOrgDateFormatIndex != LibSettings.StatsAppWidgets.i.getDateFormat(ActivityStatsListAppWidgetSettings.this).ordinal()
                        || mOrgTimeFormatIndex != LibSettings.StatsAppWidgets.i.getTimeFormat(ActivityStatsListAppWidgetSettings.this).ordinal()
                        ? null
                        : new int[]{getAppWidgetId()};

                // Example: if the date format ordinal was 2 when the screen opened and is 0 after
                // saving, null is passed and every stats list widget is redrawn. If both formats
                // are unchanged, only an array holding this widget's id is passed.
                StatsListAppWidgetsUpdaterService.startToUpdateAppWidgets(ActivityStatsListAppWidgetSettings.this,
                        appWidgetIds);

                // The widget host expects RESULT_OK with EXTRA_APPWIDGET_ID in order to keep a
                // widget after configuration. Saving and the update request both happen before
                // finish.
                setResult(RESULT_OK,
                        new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
                finish();
            }
        }
    };

    private class SubFragmentAdapter extends FragmentPagerAdapter {

        public SubFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragmentAppWidgetSettings fragment = null;

            // Both pages get the widget id and whether an existing widget is being edited, read
            // from the launching intent with false as the default.
            switch (SubFragment.values()[position]) {
                case MISCELLANEOUS:
                    fragment = FragmentStatsListAppWidgetMisc.newInstance(getAppWidgetId(),
                            getIntent().getBooleanExtra(EXTRA_UPDATE_EXISTING_APP_WIDGET,
                                    false));
                    break;
                case APP_SHORTCUTS:
                    fragment = FragmentStatsListAppWidgetAppShortcuts.newInstance(getAppWidgetId(),
                            getIntent().getBooleanExtra(EXTRA_UPDATE_EXISTING_APP_WIDGET,
                                    false));
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return SubFragment.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(SubFragment.values()[position].resTitle);
        }

    }

}
