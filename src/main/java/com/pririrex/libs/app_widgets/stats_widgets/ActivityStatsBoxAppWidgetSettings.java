/*
 * Settings activity for the stats box widget. It hosts FragmentActivityStatsBoxAppWidgetSettings,
 * passing the widget id in the fragment arguments, and requires call log, phone state, SMS and MMS
 * permissions. The fragment is registered through assignIntentBuilder before super.onCreate, and
 * the permissions handler is set right after it.
 */
package com.pririrex.libs.app_widgets.stats_widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pririrex.libs.app_widgets.stats_widgets.fragments.FragmentActivityStatsBoxAppWidgetSettings;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;

import bratania.android.fad7.ActivityWithFragments;

public class ActivityStatsBoxAppWidgetSettings extends BaseActivityAppWidgetSettings {

    public static
    final Intent newIntentToUpdateAppWidget(Context context,
                                            int appWidgetId) {
        final Intent result = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE,
                null, context, ActivityStatsBoxAppWidgetSettings.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the intent's own URI as its data keeps intents for different widget ids distinct
        // under Intent.filterEquals.
        result.setData(Uri.parse(result.toUri(Intent.URI_INTENT_SCHEME)));

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        {
            // The fragment class and its arguments are set before super.onCreate is called. The
            // arguments carry the widget id under the standard AppWidgetManager key.
            Bundle args = new Bundle();
            args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    getAppWidgetId());
            assignIntentBuilder().setFragment(FragmentActivityStatsBoxAppWidgetSettings.class, args);
        }
        super.onCreate(savedInstanceState);

        // If any of the five permissions is refused, the activity finishes after showing the
        // denial message. Approval needs no extra action.
        setPermissionsHandler(new ActivityWithFragments.PermissionsHandler() {
            @Override
            public String[] getPermissions() {
                return new String[]{"android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE",
                        "android.permission.READ_SMS", "android.permission.RECEIVE_SMS",
                        "android.permission.RECEIVE_MMS"};
            }

            @Override
            public CharSequence getPermissionsDetailsMessage() {
                return getString(R.string.nw__stats_widgets__msg__stats_box_app_widget__permissions_details);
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

}
