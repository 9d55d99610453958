/*
 * Lets the user manage the app shortcuts of one app widget on a settings screen: the shortcuts of
 * one group appear in a list, and the widget's groups appear as tabs above it. Two CursorLoaders
 * query AppShortcutsProvider by widget ID; the groups cursor builds the tabs, and selecting a tab
 * stores its group ID and restarts the shortcuts query. Adding, retargeting, renaming, removing
 * and clearing are started from menus and dialogs, and each dialog answers through the shared
 * Messenger. The handler turns each answer into a ContentProviderOperation run by CPOExecutor,
 * with a PendingIntent that asks the updater service to redraw the widget. Loaders start in
 * onActivityCreated, after onCreateView and onViewCreated, because their callbacks use the loading
 * view, tab layout and adapter set up there.
 */
package com.pririrex.libs.app_widgets.stats_widgets.fragments;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.stats_widgets.R;
import com.pririrex.libs.app_widgets.stats_widgets.providers.AppShortcutsProvider;
import com.pririrex.libs.app_widgets.stats_widgets.services.StatsListAppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;
import com.pririrex.libs.commons.fragments.FragmentActivityPicker;
import com.pririrex.libs.commons.fragments.FragmentTextInput;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;
import bratania.android.fad7.widgets.LoadingView;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.services.CPOExecutor;
import bratania.android.simpleprovider.utils.Ids;

/**
 * Create an instance of this class (with {@link #newInstance(int, boolean)})
 * to use.
 */
public class FragmentStatsListAppWidgetAppShortcuts
        extends BaseFragmentAppWidgetSettings
        implements LoaderManager.LoaderCallbacks<Cursor>, MessengerProvider<Fad7> {

    /**
     * Codes carried in Message.what by dialog replies. The handler checks the sender's type before
     * the code, so these only need to differ from other codes sent by the same dialog type.
     */
    private static final int MSG_CLEAR_ALL_APP_SHORTCUTS = 0;
    private static final int MSG_SET_APP_SHORTCUT_DISPLAY_NAME = 1;
    private static final int MSG_SET_APP_SHORTCUT_GROUP_TITLE = 2;

    /**
     * Task IDs given to FragmentActivityPicker and read back with getTaskId(), so one reply
     * handler can tell whether a picked activity becomes a new shortcut or the new target of an
     * existing one.
     */
    private static final int TASK_PICK_ACTIVITY_TO_ADD_NEW_SHORTCUT = 0;
    private static final int TASK_PICK_ACTIVITY_TO_UPDATE_EXISTING_SHORTCUT = 1;

    /** The class name. */
    private static final String CLASSNAME
            = FragmentStatsListAppWidgetAppShortcuts.class.getName();

    /** An extra for updating theme (passed by broadcasting). */
    public static final String EXTRA_THEME = CLASSNAME + ".THEME";

    /** Used internally. */
    private static final String EXTRA_APP_SHORTCUT_ID = CLASSNAME + ".APP_SHORTCUT_ID";

    /** Used internally. */
    private static final String EXTRA_APP_SHORTCUT_GROUP_ID
            = CLASSNAME + ".APP_SHORTCUT_GROUP_ID";

    /** Loader ID. */
    private final int mIdLoaderAppShortcuts = Ids.newUid();

    /** Loader ID. */
    private final int mIdLoaderAppShortcutGroups = Ids.newUid();

    /**
     * Groups cursor owned by this fragment and replaced only through
     * changeCursorAppShortcutGroups. Row i matches tab i, which onTabSelected uses to map a tab
     * back to a group_id; its row count also decides whether the rename item is visible.
     */
    private Cursor mCursorAppShortcutGroups;

    /** Result in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}. */
    private LoadingView mLoadingView;

    /** Result in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}. */
    private TabLayout mTabLayoutAppShortcutGroups;

    /** Result in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}. */
    private RecyclerView mRecyclerView;

    /** Result in {@link #onViewCreated(View, Bundle)}. */
    private AppShortcutsAdapter mAdapter;

    /** Updated when a group tab gets selected. */
    private int mSelectedGroupId = AppShortcutsProvider.AppShortcuts.DEFAULT_GROUP_ID;

    /**
     * Create a new instance of the fragment.
     *
     * @param appWidgetId       app widget ID.
     * @return a new instance of the fragment.
     */
    public static final FragmentStatsListAppWidgetAppShortcuts newInstance(
            int appWidgetId,
            boolean updatingExistingAppWidget) {

        // The arguments Bundle is written at once, so this relies on the superclass constructor
        // having given the fragment a non-null arguments Bundle.
        final FragmentStatsListAppWidgetAppShortcuts result
                = new FragmentStatsListAppWidgetAppShortcuts();
        // The widget ID and the update flag travel in the arguments, which the fragment framework
        // keeps when it recreates the fragment.
        result.getArguments().putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        result.getArguments().putBoolean(BaseActivityAppWidgetSettings.EXTRA_UPDATE_EXISTING_APP_WIDGET,
                                         updatingExistingAppWidget);

        return result;
    }//newInstance()

    /**
     * Set theme for this adapter.
     *
     * @param context      a context.
     * @param theme        the theme.
     */
    public static final void setAdapterTheme(Context context, LibSettings.AppWidgets.Theme theme) {
        // Delivery is in-process only, and only to receivers registered for
        // ACTION_SET_ADAPTER_THEME at that moment; with no live fragment the theme is dropped. The
        // receiver reads the extra back with getParcelableExtra.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent()
                .setAction(ACTION_SET_ADAPTER_THEME)
                .putExtra(EXTRA_THEME, theme));
    }//setAdapterTheme()

    /** Constructor. */
    public FragmentStatsListAppWidgetAppShortcuts() {
        super();

        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }//Constructor

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.nw__stats_widgets__fragment_stats_list_app_widget_app_shortcuts,
                         menu);
        // Renaming needs a group, so the item is hidden while the cursor is null (before the first
        // load or after destroy) or empty. changeCursorAppShortcutGroups invalidates the menu so
        // this check runs again after each group load.
        menu.findItem(R.id.nw__stats_widgets__action_rename_group)
                .setVisible(mCursorAppShortcutGroups != null
                            && mCursorAppShortcutGroups.getCount() > 0);
    }//onCreateOptionsMenu()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True means the item was handled here; items not matched below fall through to the
        // superclass.
        boolean result = true;

        if (item.getItemId() == R.id.nw__stats_widgets__action_add) {
            letUserPickActivity(TASK_PICK_ACTIVITY_TO_ADD_NEW_SHORTCUT);

        } else if (item.getItemId() == R.id.nw__stats_widgets__action_rename_group) {
            // The current title is taken from the selected tab so the dialog opens pre-filled with
            // the group's present name.
            final CharSequence groupTitle
                    = mTabLayoutAppShortcutGroups
                    .getTabAt(mTabLayoutAppShortcutGroups.getSelectedTabPosition())
                    .getText();
            final FragmentTextInput fragmentTextInput
                    = FragmentTextInput.newInstance(this, groupTitle)
                    .setHint(R.string.nw__stats_widgets__text__group_name);
            // The reply carries MSG_SET_APP_SHORTCUT_GROUP_TITLE, and the handler expects msg.obj
            // to be the sending dialog, which it casts to Fad7.
            fragmentTextInput.setPositiveButton(android.R.string.ok,
                                                Message.obtain(null, MSG_SET_APP_SHORTCUT_GROUP_TITLE));
            // The group ID is fixed in the dialog's arguments now, so the title goes to the group
            // that was selected when the dialog opened even if another tab is picked before the
            // user confirms.
            fragmentTextInput.getArguments().putInt(EXTRA_APP_SHORTCUT_GROUP_ID,
                                                    mSelectedGroupId);
            fragmentTextInput.show(getFragmentManager());

        } else if (item.getItemId() == R.id.nw__stats_widgets__action_clear) {
            // This count covers only the shortcuts of the selected group, although the delete that
            // follows removes every group's shortcuts. With an empty list nothing happens and the
            // item still counts as handled.
            if (mAdapter.getItemCount() > 0) {
                // This dialog is a plain Fad7, not a FragmentTextInput or FragmentActivityPicker,
                // so its reply reaches the last branch of the handler.
                new Fad7(this)
                        .setMessage(R.string.nw__stats_widgets__msg__confirm_to_clear_all_shortcuts)
                        .setPositiveButton(android.R.string.yes,
                                           Message.obtain(null, MSG_CLEAR_ALL_APP_SHORTCUTS))
                        .setNegativeButton(android.R.string.no)
                        .show(getFragmentManager());
            }

        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }//onOptionsItemSelected()

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        final View rootView = inflater.inflate(R.layout.nw__stats_widgets__fragment_stats_list_app_widget_app_shortcuts,
                                               container, false);
        mTabLayoutAppShortcutGroups = rootView.findViewById(R.id.nw__stats_widgets__tab_layout__app_shortcut_groups);
        mRecyclerView = rootView.findViewById(R.id.nw__stats_widgets__recycler);
        // The loading view shows a progress bar while shortcuts load and a "no shortcuts" text
        // when the group is empty.
        mLoadingView = rootView.findViewById(R.id.fad7_f5f48ccd__widget__loading_view);

        return rootView;
    }//onCreateView()

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final int appWidgetId = getAppWidgetId();
        final LibSettings.AppWidgets.Theme theme
                = LibSettings.StatsListAppWidgets.i.getTheme(getActivity(), appWidgetId);

        // The listener must be in place before groups load, since selecting a tab during the tab
        // rebuild is what restarts the shortcuts loader with the chosen group.
        mTabLayoutAppShortcutGroups.setOnTabSelectedListener(mTabLayoutAppShortcutGroupsOnTabSelectedListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The starting theme comes from saved settings for this widget; later changes arrive by
        // local broadcast. The adapter must exist before any loader delivers data, because
        // onLoadFinished calls it directly.
        mRecyclerView.setAdapter(mAdapter = new AppShortcutsAdapter(theme));
    }//onViewCreated()

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mInternalBroadcastReceiver, new IntentFilter(ACTION_SET_ADAPTER_THEME));

        // The shortcuts loader starts with DEFAULT_GROUP_ID until a tab selection changes mSelectedGroupId.
        getLoaderManager().initLoader(mIdLoaderAppShortcuts, null, this);
        // Both loaders are scoped to this widget; they may finish in either order, as a later
        // group load restarts the shortcuts loader through tab selection anyway.
        getLoaderManager().initLoader(mIdLoaderAppShortcutGroups, null, this);
    }//onActivityCreated()

    @Override
    public void onDestroy() {
        // Stops theme broadcasts reaching this instance. Passing null closes the groups cursor and
        // hides the tab bar.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mInternalBroadcastReceiver);
        changeCursorAppShortcutGroups(null);

        super.onDestroy();
    }//onDestroy()

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for an ID this fragment does not know.
        Loader<Cursor> result = null;
        if (id == mIdLoaderAppShortcuts)  {
            // Runs at start and after each restartLoader from a tab change, so progress shows
            // until onLoadFinished swaps in the list or the empty text.
            mLoadingView.showProgressBar();
            // The selection is built from two ints, e.g. widget 42 and group 3 give
            // "app_widget_id=42 AND group_id=3". mSelectedGroupId is read only when the loader is
            // created, so a new group takes effect only through restartLoader.
            result = new CursorLoader(getActivity(),
                                      SimpleContract.getContentUri(getActivity(),
                                                                   AppShortcutsProvider.class,
                                                                   AppShortcutsProvider.AppShortcuts.class),
                                      null,
                                      "app_widget_id=" + getAppWidgetId()
                                      + " AND "
                                      + "group_id=" + mSelectedGroupId,
                                      null,
                                      null);
        } else if (id == mIdLoaderAppShortcutGroups) {
            // Only the widget filters groups; each returned row becomes one tab, in cursor order.
            result = new CursorLoader(getActivity(),
                                      SimpleContract.getContentUri(getActivity(),
                                                                   AppShortcutsProvider.class,
                                                                   AppShortcutsProvider.AppShortcutGroups.class),
                                      null,
                                      "app_widget_id=" + getAppWidgetId(),
                                      null,
                                      null);
        }
        return result;
    }//onCreateLoader()

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == mIdLoaderAppShortcuts) {
            // The adapter takes over the cursor and redraws; an empty result then shows the text
            // instead of a blank list.
            mAdapter.changeCursor(data);
            if (mAdapter.getItemCount() > 0) mLoadingView.hide();
            else {
                mLoadingView.showTextView(R.string.nw__stats_widgets__text__no_shortcuts);
            }

        } else if (loader.getId() == mIdLoaderAppShortcutGroups) {
            // Group results rebuild the tabs and refresh the rename item.
            changeCursorAppShortcutGroups(data);
        }
    }//onLoadFinished()

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == mIdLoaderAppShortcuts) {
            // A null cursor makes the adapter report zero rows, emptying the list.
            mAdapter.changeCursor(null);

        } else if (loader.getId() == mIdLoaderAppShortcutGroups) {
            changeCursorAppShortcutGroups(null);
        }
    }//onLoaderReset()

    @Override
    public Messenger getMessenger(Fad7 callingUi) {
        // Every dialog this fragment opens gets the same Messenger, so one handler sorts replies
        // by dialog type, then by task ID or message code.
        return mFad7Messenger;
    }//getMessenger()

    /**
     * A Handler built without a Looper argument is bound to the Looper of the thread that
     * constructs the fragment, and messages run there.
     */
    private final Messenger mFad7Messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast is unchecked; the instanceof tests below choose the branch.
            Fad7 fad7 = (Fad7) msg.obj;

            if (fad7 instanceof FragmentTextInput) {
                switch (msg.what) {

                    // The shortcut ID comes from the dialog's arguments, put there by the
                    // adapter's row click, and the update targets that one row through its item
                    // URI.
                    case MSG_SET_APP_SHORTCUT_DISPLAY_NAME: {
                        final CharSequence displayName
                                = fad7.getCharSequenceValue(0);
                        final long appShortcutId = fad7.getArguments().getLong(EXTRA_APP_SHORTCUT_ID);
                        final Uri uri = SimpleContract.getContentItemUri(getActivity(),
                                                                         AppShortcutsProvider.class,
                                                                         AppShortcutsProvider.AppShortcuts.class,
                                                                         appShortcutId);
                        final ContentProviderOperation cpo
                                = ContentProviderOperation
                                .newUpdate(uri)
                                .withValue("display_name", displayName)
                                .build();
                        // Writes run as a batch on the URI's authority; when done, the
                        // PendingIntent starts the updater service for this widget. Nothing here
                        // reloads the list, so shown rows change only when a loader delivers a new
                        // cursor.
                        CPOExecutor.IntentBuilder
                                .newBatchOperations(getActivity(), null, uri.getAuthority())
                                .setPendingIntentResult(getPendingIntentToUpdateAppWidget())
                                .addOperations(cpo)
                                .start();
                        break;
                    }//MSG_SET_APP_SHORTCUT_DISPLAY_NAME

                    // Groups are not addressed by an item URI here but matched by widget ID and
                    // group ID in a selection.
                    case MSG_SET_APP_SHORTCUT_GROUP_TITLE:
                        final CharSequence groupTitle
                                = fad7.getCharSequenceValue(0);
                        final int appShortcutGroupId
                                = fad7.getArguments().getInt(EXTRA_APP_SHORTCUT_GROUP_ID);
                        final Uri uri
                                = SimpleContract.getContentUri(getActivity(),
                                                               AppShortcutsProvider.class,
                                                               AppShortcutsProvider.AppShortcutGroups.class);
                        // The String plus char concatenation gives, for widget 42 and group 3,
                        // "app_widget_id=42 AND group_id=3"; every matching row gets the new
                        // title.
                        final ContentProviderOperation cpo
                                = ContentProviderOperation.newUpdate(uri)
                                .withSelection("app_widget_id"
                                               + '=' + getAppWidgetId()
                                               + ' '
                                               + "AND"
                                               + ' '
                                               + "group_id"
                                               + '=' + appShortcutGroupId,
                                               null)
                                .withValue("group_title", groupTitle)
                                .build();
                        CPOExecutor.IntentBuilder
                                .newBatchOperations(getActivity(), null, uri.getAuthority())
                                .setPendingIntentResult(getPendingIntentToUpdateAppWidget())
                                .addOperations(cpo)
                                .start();
                        break;
                }

            } else if (fad7 instanceof FragmentActivityPicker) {
                // Pickers are told apart by the task ID given in letUserPickActivity. Only message
                // code MSG_ACTIVITY_PICKED is handled, and any other code is ignored.
                switch (fad7.getTaskId()) {
                    // An activity picked for a new shortcut becomes a new row; codes other than
                    // MSG_ACTIVITY_PICKED are ignored.
                    case TASK_PICK_ACTIVITY_TO_ADD_NEW_SHORTCUT:
                        switch (msg.what) {
                            case FragmentActivityPicker.MSG_ACTIVITY_PICKED:
                                final int appWidgetId = getAppWidgetId();

                                // Without a valid widget ID nothing is inserted and no scrolling
                                // is scheduled.
                                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                                    ComponentName componentName;
                                    CharSequence displayName;

                                    try {
                                        // If the activity can no longer be found, the error is
                                        // logged and the break leaves the inner switch, so nothing
                                        // is written.
                                        componentName = fad7.getArguments()
                                                .getParcelable(FragmentActivityPicker.EXTRA_ACTIVITY_COMPONENT_NAME);
                                        final ActivityInfo activityInfo
                                                = getActivity()
                                                .getPackageManager()
                                                .getActivityInfo(componentName, 0);
                                        // The activity's label becomes the initial display name;
                                        // the user can edit it later through the row's name area.
                                        displayName = activityInfo
                                                .loadLabel(getActivity().getPackageManager());

                                    } catch (PackageManager.NameNotFoundException e) {
                                        Log.e(CLASSNAME, e.getMessage(), e);
                                        break;
                                    }

                                    final Uri uri
                                            = SimpleContract.getContentUri(getActivity(),
                                                                           AppShortcutsProvider.class,
                                                                           AppShortcutsProvider.AppShortcuts.class);
                                    // The new row joins whatever group is selected at reply time,
                                    // using the column names the queries above filter on.
                                    final ContentProviderOperation cpo
                                            = ContentProviderOperation
                                            .newInsert(uri)
                                            .withValue("app_widget_id", appWidgetId)
                                            .withValue("group_id", mSelectedGroupId)
                                            .withValue("activity_class_name", componentName.getClassName())
                                            .withValue("package_name", componentName.getPackageName())
                                            .withValue("display_name", displayName)
                                            .build();
                                    CPOExecutor.IntentBuilder
                                            .newBatchOperations(getActivity(), null, uri.getAuthority())
                                            .setPendingIntentResult(getPendingIntentToUpdateAppWidget())
                                            .addOperations(cpo)
                                            .start();
                                    // After 500 ms the list scrolls to its last row at that
                                    // moment; nothing waits for the insert to finish, so if the
                                    // reload has not arrived yet it scrolls to the previous last
                                    // row.
                                    mRecyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            final int itemCount = mAdapter.getItemCount();
                                            if (itemCount > 0) {
                                                mRecyclerView.smoothScrollToPosition(itemCount - 1);
                                            }
                                        }
                                    }, 500);
                                }

                                break;
                        }
                        break;

                    // The shortcut to change was stored in this fragment's own arguments by the
                    // row's pick-activity item, not in the picker's arguments.
                    case TASK_PICK_ACTIVITY_TO_UPDATE_EXISTING_SHORTCUT:
                        switch (msg.what) {
                            case FragmentActivityPicker.MSG_ACTIVITY_PICKED:
                                final long appShortcutId
                                        = getArguments().getLong(EXTRA_APP_SHORTCUT_ID, -1);

                                // -1 is the default when no ID was stored, and then nothing is
                                // updated. A stored ID stays in the arguments after use.
                                if (appShortcutId != -1) {
                                    ComponentName componentName;
                                    CharSequence displayName;

                                    try {
                                        componentName = fad7.getArguments()
                                                .getParcelable(FragmentActivityPicker.EXTRA_ACTIVITY_COMPONENT_NAME);
                                        final ActivityInfo activityInfo
                                                = getActivity()
                                                .getPackageManager()
                                                .getActivityInfo(componentName, 0);
                                        displayName = activityInfo
                                                .loadLabel(getActivity().getPackageManager());

                                    } catch (PackageManager.NameNotFoundException e) {
                                        Log.e(CLASSNAME, e.getMessage(), e);
                                        break;
                                    }

                                    // Only the target activity and display name change; widget and
                                    // group of the row stay as they were.
                                    final Uri uri
                                            = SimpleContract.getContentItemUri(getActivity(),
                                                                               AppShortcutsProvider.class,
                                                                               AppShortcutsProvider.AppShortcuts.class,
                                                                               appShortcutId);
                                    final ContentProviderOperation cpo
                                            = ContentProviderOperation
                                            .newUpdate(uri)
                                            .withValue("activity_class_name", componentName.getClassName())
                                            .withValue("package_name", componentName.getPackageName())
                                            .withValue("display_name", displayName)
                                            .build();
                                    CPOExecutor.IntentBuilder
                                            .newBatchOperations(getActivity(), null, uri.getAuthority())
                                            .setPendingIntentResult(getPendingIntentToUpdateAppWidget())
                                            .addOperations(cpo)
                                            .start();
                                }

                                break;
                        }
                        break;
                }

            } else {
                // Replies from any other dialog type come here; in this code that is the Clear
                // confirmation.
                switch (msg.what) {

                    case MSG_CLEAR_ALL_APP_SHORTCUTS:
                        final Uri uri
                                = SimpleContract.getContentUri(getActivity(),
                                                               AppShortcutsProvider.class,
                                                               AppShortcutsProvider.AppShortcuts.class);
                        // The selection has no group_id, so every shortcut of this widget in every
                        // group is deleted, e.g. "app_widget_id = 42".
                        final ContentProviderOperation cpo
                                = ContentProviderOperation
                                .newDelete(uri)
                                .withSelection("app_widget_id"
                                               + " = " + getAppWidgetId(),
                                               null)
                                .build();
                        CPOExecutor.IntentBuilder
                                .newBatchOperations(getActivity(), null, uri.getAuthority())
                                .setPendingIntentResult(getPendingIntentToUpdateAppWidget())
                                .addOperations(cpo)
                                .start();
                        break;
                }
            }
        }
    });

    /**
     * Replaces the group cursor and closes the previous one. Passing null only closes and clears
     * it. Called from load, reset and onDestroy. A cursor delivered again is kept open.
     */
    private void changeCursorAppShortcutGroups(Cursor newCursor) {
        if (mCursorAppShortcutGroups != null && mCursorAppShortcutGroups != newCursor) {
            mCursorAppShortcutGroups.close();
        }
        mCursorAppShortcutGroups = newCursor;
        // Makes onCreateOptionsMenu run again so the rename item follows the new group count.
        getActivity().supportInvalidateOptionsMenu();

        if (mCursorAppShortcutGroups != null
            && mCursorAppShortcutGroups.getCount() > 0
            && mCursorAppShortcutGroups.moveToFirst())
        {
            // Tabs are rebuilt from scratch on each delivery so tab positions keep matching cursor
            // rows.
            mTabLayoutAppShortcutGroups.removeAllTabs();
            do {
                final int groupId
                        = mCursorAppShortcutGroups.getInt(
                        mCursorAppShortcutGroups.getColumnIndex("group_id"));
                final String groupTitle
                        = mCursorAppShortcutGroups.getString(mCursorAppShortcutGroups
                                                                     .getColumnIndex("group_title"));
                // Only a tab whose group_id equals mSelectedGroupId is selected, which fires
                // onTabSelected and restarts the shortcuts loader. With groups 0 and 5 and group 5
                // selected, the second tab is chosen; if no group matches, no tab is selected
                // here.
                mTabLayoutAppShortcutGroups.addTab(mTabLayoutAppShortcutGroups.newTab()
                                                           .setText(groupTitle),
                                                   groupId == mSelectedGroupId);
            } while (mCursorAppShortcutGroups.moveToNext());
            mTabLayoutAppShortcutGroups.setVisibility(View.VISIBLE);

        } else {
            // With no groups the tab bar is hidden, while the shortcuts loader keeps its current
            // group ID.
            mTabLayoutAppShortcutGroups.setVisibility(View.GONE);
        }
    }//changeCursorAppShortcutGroups()

    private void letUserPickActivity(int taskId) {
        // The task ID is handed back through getTaskId() when the picker replies.
        new FragmentActivityPicker(this, taskId).show(getFragmentManager());
    }//letUserPickActivity()

    private PendingIntent getPendingIntentToUpdateAppWidget() {
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and makes a new one, so
        // the service intent carries the extras built now for this widget.
        return PendingIntent.getService(getActivity(),
                                        0,
                                        StatsListAppWidgetsUpdaterService.newIntentToUpdateAppWidgets(getActivity(),
                                                                                                      getAppWidgetId()),
                                        PendingIntent.FLAG_CANCEL_CURRENT);
    }//getPendingIntentToUpdateAppWidget()

    /**
     * An action to set adapter theme.
     */
    public static final String ACTION_SET_ADAPTER_THEME
            = CLASSNAME + ".SET_ADAPTER_THEME";

    /** Used internally. */
    private final BroadcastReceiver mInternalBroadcastReceiver
            = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The theme is passed on; the adapter redraws only if it is a different instance.
            if (ACTION_SET_ADAPTER_THEME.equals(intent.getAction())) {
                final LibSettings.AppWidgets.Theme theme
                        = intent.getParcelableExtra(EXTRA_THEME);
                mAdapter.changeAppWidgetTheme(theme);
            }
        }
    };//mInternalBroadcastReceiver

    private final TabLayout.OnTabSelectedListener mTabLayoutAppShortcutGroupsOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab position equals cursor row because tabs are added in row order; tabs only exist
            // while this cursor is set.
            mCursorAppShortcutGroups.moveToPosition(tab.getPosition());
            mSelectedGroupId = mCursorAppShortcutGroups.getInt(mCursorAppShortcutGroups.getColumnIndex("group_id"));
            // restartLoader drops the old query and calls onCreateLoader again, which reads the
            // new group ID and shows the progress bar.
            getLoaderManager().restartLoader(mIdLoaderAppShortcuts,
                                             null,
                                             FragmentStatsListAppWidgetAppShortcuts.this);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Do not care about this
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Do not care about this
        }
    };

    /**
     * Cursor-backed list with one item per shortcut row. The cursor is shared by binding and click
     * listeners, so every read first moves it to the needed row.
     */
    private class AppShortcutsAdapter
            extends RecyclerView.Adapter<AppShortcutsAdapter.ViewHolder> {

        /**
         * This field is automatically changed in
         * {@link #changeAppWidgetTheme(com.pririrex.libs.app_widgets.stats_widgets.utils.LibSettings.AppWidgets.Theme)}.
         */
        private LibSettings.AppWidgets.Theme mAppWidgetTheme;

        /**
         * This field is automatically changed in {@link #changeCursor(Cursor)}.
         */
        private Cursor mCursor;

        /**
         * Constructor.
         *
         * @param appWidgetTheme    theme of the app widget that use this adapter.
         */
        public AppShortcutsAdapter(LibSettings.AppWidgets.Theme appWidgetTheme) {
            super();

            mAppWidgetTheme = appWidgetTheme;
        }//Constructor

        @Override
        public AppShortcutsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType)
        {
            final View itemView
                    = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nw__stats_widgets__stats_list_app_widget_settings__list_item_app_shortcut,
                             parent, false);
            return new AppShortcutsAdapter.ViewHolder(itemView);
        }//onCreateViewHolder()

        @Override
        public void onBindViewHolder(final AppShortcutsAdapter.ViewHolder holder,
                                     int position)
        {
            // If the row cannot be reached, the recycled holder keeps whatever it last showed.
            if (mCursor.moveToPosition(position)) {
                final String activityDisplayName
                        = mCursor.getString(mCursor.getColumnIndex("activity_display_name"));
                final String displayName
                        = mCursor.getString(mCursor.getColumnIndex("display_name"));

                holder.toolbarCommands.setTitle(activityDisplayName);
                // Holders are reused, so the menu is inflated only once per holder; without the
                // check each bind would add the items again.
                if (holder.toolbarCommands.getMenu().size() == 0) {
                    holder.toolbarCommands.inflateMenu(R.menu.nw__stats_widgets__fragment_stats_list_app_widget_app_shortcuts__toolbar_app_shortcut_cmds);
                }
                // Listeners are set on every bind, and they look up the row with
                // getAdapterPosition() at click time, so they act on the row shown now even if
                // positions shifted since binding.
                holder.toolbarCommands.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean result = true;

                        // A holder with no current position fails this move, so the click does
                        // nothing but still reports it as handled.
                        if (mCursor.moveToPosition(holder.getAdapterPosition())) {
                            final long appShortcutId
                                    = mCursor.getLong(mCursor.getColumnIndex(BaseColumns._ID));

                            if (item.getItemId() == R.id.nw__stats_widgets__action_pick_activity) {
                                // Stored in the fragment's arguments because the picker's reply
                                // handler reads the ID back from there.
                                getArguments().putLong(EXTRA_APP_SHORTCUT_ID,
                                                       appShortcutId);
                                letUserPickActivity(TASK_PICK_ACTIVITY_TO_UPDATE_EXISTING_SHORTCUT);

                            } else if (item.getItemId() == R.id.nw__stats_widgets__action_remove) {
                                // Removes this one shortcut through its item URI and then has the
                                // widget redrawn.
                                final Uri uri
                                        = SimpleContract.getContentItemUri(getActivity(),
                                                                           AppShortcutsProvider.class,
                                                                           AppShortcutsProvider.AppShortcuts.class,
                                                                           appShortcutId);
                                final ContentProviderOperation cpo
                                        = ContentProviderOperation.newDelete(uri)
                                        .build();
                                CPOExecutor.IntentBuilder
                                        .newBatchOperations(getActivity(), null, uri.getAuthority())
                                        .setPendingIntentResult(getPendingIntentToUpdateAppWidget())
                                        .addOperations(cpo)
                                        .start();

                            } else {
                                result = false;
                            }
                        }

                        return result;
                    }
                });
                holder.textAppDisplayName.setText(displayName);
                holder.textAppDisplayName.setTextColor(mAppWidgetTheme.colorScheme.color);
                holder.viewGroupAppDisplayName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ID is read at click time, while the dialog is pre-filled with the
                        // name captured when the row was bound.
                        if (mCursor.moveToPosition(holder.getAdapterPosition())) {
                            final long appShortcutId
                                    = mCursor.getLong(mCursor.getColumnIndex(BaseColumns._ID));
                            final FragmentTextInput fragmentTextInput
                                    = FragmentTextInput.newInstance(FragmentStatsListAppWidgetAppShortcuts.this,
                                                                    displayName)
                                    .setHint(R.string.nw__stats_widgets__hint__display_name);
                            fragmentTextInput.setPositiveButton(android.R.string.ok,
                                                                Message.obtain(null, MSG_SET_APP_SHORTCUT_DISPLAY_NAME));
                            // The handler reads this ID from the dialog's arguments to know which
                            // row to rename.
                            fragmentTextInput.getArguments().putLong(EXTRA_APP_SHORTCUT_ID,
                                                                     appShortcutId);
                            fragmentTextInput.show(getFragmentManager());
                        }
                    }
                });
            }
        }//onBindViewHolder()

        @Override
        public int getItemCount() {
            // A null cursor, before the first load or after a reset, means an empty list.
            return mCursor != null? mCursor.getCount() : 0;
        }//getItemCount()

        /**
         * Change cursor.  All changes will notify view holders with
         * {@link #notifyDataSetChanged()}.
         *
         * @param cursor    new cursor.
         */
        public synchronized void changeCursor(Cursor cursor) {
            // The old cursor is closed before the new one is stored; passing null only closes and
            // clears.
            if (mCursor != null) {
                mCursor.close();
            }
            mCursor = cursor;
            notifyDataSetChanged();
        }//changeCursor()

        /**
         * Change theme for this adapter.
         *
         * @param appWidgetTheme    theme for this adapter.
         */
        public void changeAppWidgetTheme(LibSettings.AppWidgets.Theme appWidgetTheme) {
            // Themes are compared by reference, so an equal but separate instance still causes a
            // full redraw.
            if (mAppWidgetTheme != appWidgetTheme) {
                mAppWidgetTheme = appWidgetTheme;
                notifyDataSetChanged();
            }
        }//changeAppWidgetTheme()

        /**
         * Get the theme this adapter is using to color the UI.
         *
         * @return the theme this adapter is using.
         */
        public LibSettings.AppWidgets.Theme getAppWidgetTheme() {
            return mAppWidgetTheme;
        }//getAppWidgetTheme()

        /**
         * Looks up the three item views once per item view, so binding does not search the layout
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final Toolbar toolbarCommands;
            public final View viewGroupAppDisplayName;
            public final TextView textAppDisplayName;

            /**
             * Construct a view holder.
             *
             * @param itemView    layout the view holder.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                toolbarCommands = itemView.findViewById(R.id.nw__stats_widgets__toolbar_commands);
                viewGroupAppDisplayName = itemView.findViewById(R.id.nw__stats_widgets__view_group_app_display_name);
                textAppDisplayName = itemView.findViewById(R.id.nw__stats_widgets__text_app_display_name);
            }//Constructor
        }//ViewHolder
    }//AppShortcutsAdapter
}//FragmentStatsListAppWidgetAppShortcuts
