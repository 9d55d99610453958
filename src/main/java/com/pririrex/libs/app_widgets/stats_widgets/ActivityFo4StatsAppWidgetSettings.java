/*
 * Settings activity for the Fo4 stats list widget that reuses the parent's tabs, buttons and
 * saving logic. For a newly added widget, it stores a default title and active group 1 before the
 * parent's onCreate runs. After that it queues inserts of the initial app shortcut groups, taken
 * from a string array, for that widget. When the parent has set a permissions handler, it swaps in
 * one that differs only in its details message.
 */
package com.pririrex.libs.app_widgets.stats_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pririrex.libs.app_widgets.stats_widgets.providers.AppShortcutsProvider;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.services.CPOExecutor;

import java.util.ArrayList;

public class ActivityFo4StatsAppWidgetSettings extends ActivityStatsListAppWidgetSettings {

    public static Intent newIntentToUpdateAppWidget(Context context,
                                                    int appWidgetId) {
        final Intent result = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE,
                null, context, ActivityFo4StatsAppWidgetSettings.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra(EXTRA_UPDATE_EXISTING_APP_WIDGET, true);
        // Using the intent's own URI as its data makes intents for different widget ids unequal
        // under Intent.filterEquals, so PendingIntents built from them are kept apart.
        result.setData(Uri.parse(result.toUri(Intent.URI_INTENT_SCHEME)));

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These defaults are written before super.onCreate, so they exist before the parent
        // activity sets up its settings pages. An existing widget keeps its saved title and group.
        if (!isUpdatingExistingAppWidget()) {
            LibSettings.StatsListAppWidgets.i.setTitle(this,
                    getAppWidgetId(),
                    getString(R.string.nw__stats_widgets__text__stat__AA));

            LibSettings.StatsListAppWidgets.i.setActiveGroupId(this,
                    getAppWidgetId(),
                    1);
        }

        super.onCreate(savedInstanceState);

        // If the parent's onCreate finished the activity, no shortcut rows are inserted and no
        // handler is wrapped.
        if (!isFinishing()) {
            if (!isUpdatingExistingAppWidget()) {
                ArrayList<ContentProviderOperation> insertAppShortcuts = new ArrayList<>();
                final Uri uri = SimpleContract.getContentUri(this,
                        AppShortcutsProvider.class,
                        AppShortcutsProvider.AppShortcutGroups.class);
                for (String initialGroup : getResources().getStringArray(R.array.nw__stats_widgets__fo4_stats_widget__initial_app_shortcut_groups)) {
                    // group_id is the list size before the add, so groups are numbered in array
                    // order starting at 0. With three strings in the array, they get ids 0, 1 and
                    // 2.
                    final ContentProviderOperation cpo = ContentProviderOperation.newInsert(uri)
                            .withValue("app_widget_id", getAppWidgetId())
                            .withValue("group_id", insertAppShortcuts.size())
                            .withValue("group_title", initialGroup)
                            .build();
                    insertAppShortcuts.add(cpo);
                }

                // All inserts are handed to CPOExecutor as one batch, addressed to the authority
                // of the shortcut groups uri.
                CPOExecutor.IntentBuilder.newBatchOperations(this,
                        null,
                        uri.getAuthority())
                        .addOperations(insertAppShortcuts)
                        .start();
            }

            // getPermissionsHandler may return null. Otherwise every method except the details
            // message forwards to the original handler.
            final ActivityWithFragments.PermissionsHandler orgPermissionsHandler = getPermissionsHandler();
            if (orgPermissionsHandler != null)
                setPermissionsHandler(new ActivityWithFragments.PermissionsHandler() {
                    @Override
                    public String[] getPermissions() {
                        return orgPermissionsHandler.getPermissions();
                    }

                    @Override
                    public CharSequence getPermissionsDetailsMessage() {
                        return getString(R.string.nw__stats_widgets__msg__fo4_stats_app_widget__permissions_details);
                    }

                    @Override
                    public CharSequence getUserDenialExplainingMessage() {
                        return orgPermissionsHandler.getUserDenialExplainingMessage();
                    }

                    @Override
                    public boolean shouldFinishWhenRequestingPermissionsNotApproved() {
                        return orgPermissionsHandler.shouldFinishWhenRequestingPermissionsNotApproved();
                    }

                    @Override
                    public void onPermissionsApproved() {
                        orgPermissionsHandler.onPermissionsApproved();
                    }

                });
        }
    }

}
