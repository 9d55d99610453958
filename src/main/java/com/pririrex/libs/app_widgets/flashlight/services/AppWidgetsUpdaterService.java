/*
 * Refreshes flashlight app widgets on request: an ACTION_UPDATE_APP_WIDGETS intent, usually built
 * with IntentBuilder, becomes an AppWidgetsUpdater handed to executeCommand. The updater binds to
 * FlashlightSwitcherService when it is constructed and learns the flash state through the listener
 * it registers once connected. In run() it waits for that state, then rebuilds each listed
 * widget's RemoteViews with the on or off background and a click action that toggles the
 * flashlight. The connection and the flash flag are shared between the binder callbacks and run().
 * run() unbinds in its finally block and, unless interrupted, sends the intent's post pending
 * intents.
 */
package com.pririrex.libs.app_widgets.flashlight.services;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.flashlight.R;
import com.pririrex.libs.app_widgets.flashlight.utils.AppWidgetTheme;
import com.pririrex.libs.app_widgets.flashlight.utils.LibSettings;

import bratania.android.wake_lock_service.IWakeLockService;
import bratania.android.wake_lock_service.IWakeLockServiceEventListener;
import bratania.android.wake_lock_service.WakeLockService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppWidgetsUpdaterService extends WakeLockService {

    private static final String CLASSNAME = AppWidgetsUpdaterService.class.getName();

    public static final String ACTION_UPDATE_APP_WIDGETS = CLASSNAME + ".UPDATE_APP_WIDGETS";

    /**
     * {@code ArrayList<Integer>}
     */
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";

    @Override
    protected boolean shouldUseWakeLock() {
        return false;
    }

    /**
     * A null intent gets no work here and goes to the base class. START_NOT_STICKY means the
     * system will not restart the service to redeliver an update request if the process is killed.
     * Other actions are left to WakeLockService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        final String action = intent.getAction();

        if (ACTION_UPDATE_APP_WIDGETS.equals(action)) {
            executeCommand(new AppWidgetsUpdater(intent));

            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * One update job that is both the work run by executeCommand and the ServiceConnection for its
     * own binding, so each request opens and closes its own connection to
     * FlashlightSwitcherService.
     */
    private class AppWidgetsUpdater implements Runnable, ServiceConnection {

        private final Intent mIntent;
        private final AppWidgetManager mAppWidgetManager;
        private IWakeLockService mFlashlightSwitcherService;
        /**
         * mFlashOn is assigned only here, when the bound service reports a state change or sends a
         * message whose what is 0. Both callbacks re-read the FLASH_ON value rather than using the
         * callback argument, and a RemoteException leaves the previous value in place.
         */
        private final IWakeLockServiceEventListener mFlashlightSwitcherServiceEventListener
                = new IWakeLockServiceEventListener.Stub() {
            @Override
            public void onStateChanged(int newState) {
                try {
                    mFlashOn = mFlashlightSwitcherService.getBooleanValue("FLASH_ON");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(Message message) {
                switch (message.what) {
                    case 0:
                        try {
                            mFlashOn = mFlashlightSwitcherService.getBooleanValue("FLASH_ON");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        /**
         * Binding starts in the constructor, before run(), so the connection can come up while the
         * job waits to execute. BIND_AUTO_CREATE creates the switcher service if it is not already
         * running.
         */
        public AppWidgetsUpdater(@NonNull Intent intent) {
            mIntent = intent;
            mAppWidgetManager = AppWidgetManager.getInstance(getContext());

            bindService(new Intent(getContext(), FlashlightSwitcherService.class),
                    this, BIND_AUTO_CREATE);
        }

        @Override
        public void run() {
            try {
                ArrayList<Integer> appWidgetIds = mIntent.getIntegerArrayListExtra(EXTRA_APP_WIDGET_IDS);

                // A missing or empty id list ends the job at once, but the finally block below
                // still unbinds and sends the post pending intents.
                if (appWidgetIds == null || appWidgetIds.isEmpty())
                    return;

                // Polls every 50 ms until the service is connected and a flash state has arrived,
                // giving up after 30000 ms, which is about 600 polls. On timeout the widgets are
                // still drawn, with mFlashOn possibly null and therefore showing the flash-off
                // background.
                for (long tick = System.currentTimeMillis(); ; ) {
                    if (mFlashlightSwitcherService != null && mFlashOn != null) break;

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // Re-setting the interrupted flag makes the widget loop below return
                        // before touching any widget, and makes the finally block skip
                        // sendPostPendingIntents.
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }

                    if (Thread.currentThread().isInterrupted()) return;
                    /**
                     * Accept to wait for only 30 seconds
                     */
                    if (System.currentTimeMillis() - tick >= 30000)
                        break;
                }

                RemoteViews rv;
                AppWidgetProviderInfo providerInfo;
                for (int appWidgetId : appWidgetIds) {
                    if (Thread.currentThread().isInterrupted()) return;

                    // Ids no longer bound to a provider give null info and are skipped. The views
                    // are built fresh on the provider's initialLayout, and the finished set
                    // replaces the widget's content.
                    providerInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
                    if (providerInfo == null) continue;

                    rv = new RemoteViews(getPackageName(), providerInfo.initialLayout);
                    updateAppWidget(appWidgetId, rv);
                }
            } finally {
                try {
                    // Any Throwable is caught, so a failing unbind, such as one for a binding that
                    // never succeeded, cannot stop the post pending intents from being sent.
                    unbindService(this);
                } catch (Throwable t) {//catch all!
                    t.printStackTrace();
                }

                if (!Thread.currentThread().isInterrupted())
                    sendPostPendingIntents(mIntent);
            }
        }

        private Boolean mFlashOn;

        /**
         * From this point run() sees a non-null service, but it still waits until the listener
         * sets mFlashOn.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFlashlightSwitcherService = IWakeLockService.Stub.asInterface(service);
            try {
                mFlashlightSwitcherService.registerEventListener(mFlashlightSwitcherServiceEventListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Clearing both fields makes a run() that is still waiting keep polling until the service
         * reconnects and reports again, or until the 30-second limit passes.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFlashlightSwitcherService = null;
            mFlashOn = null;
        }

        /**
         * The background pair comes from this widget's theme. mFlashOn is read once into a local,
         * so the null check and the value used come from the same read, and null counts as off.
         * The progress bar is hidden, the image is shown, and the whole RemoteViews is pushed to
         * the widget.
         */
        private void updateAppWidget(int appWidgetId,
                                     @NonNull RemoteViews rv) {
            AppWidgetTheme theme = LibSettings.AppWidgets.getTheme(getContext(),
                    appWidgetId);
            AppWidgetTheme.ThemeData themeData = theme.parseThemeData(getContext());
            final Boolean flashOn = mFlashOn;
            rv.setImageViewResource(R.id.nw__flashlight_appwidget__image,
                    flashOn != null
                            && flashOn
                            ? themeData.resAppWidgetBackgroundFlashOn
                            : themeData.resAppWidgetBackgroundFlashOff);
            rv.setOnClickPendingIntent(R.id.nw__flashlight_appwidget__image,
                    FlashlightSwitcherService.IntentBuilder.newFlashlightSwitcher(getContext())
                            .buildPendingIntent());
            rv.setViewVisibility(R.id.nw__flashlight_appwidget__progress_bar, View.GONE);
            rv.setViewVisibility(R.id.nw__flashlight_appwidget__image, View.VISIBLE);

            mAppWidgetManager.updateAppWidget(appWidgetId, rv);
        }

    }

    /**
     * Builds explicit intents for this service. The id methods return this builder cast to
     * whatever builder type the caller assigns the result to.
     */
    public static class IntentBuilder {
        private final Context mContext;
        private final Intent mResult;

        public static IntentBuilder newAppWidgetsUpdater(@NonNull Context context,
                                                         @NonNull int... appWidgetIds) {
            return new IntentBuilder(context, ACTION_UPDATE_APP_WIDGETS)
                    .addAppWidgetIds(appWidgetIds);
        }

        public IntentBuilder(@NonNull Context context, @NonNull String action) {
            mContext = context;
            mResult = new Intent(action, null, context, AppWidgetsUpdaterService.class);
        }

        @NonNull
        public Intent build() {
            return mResult;
        }

        public void start() {
            mContext.startService(build());
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T addAppWidgetIds(@Nullable int... appWidgetIds) {
            // Null or empty input leaves the intent untouched, so any id list already stored is
            // kept.
            if (appWidgetIds == null || appWidgetIds.length == 0)
                return (T) this;

            List<Integer> list = new ArrayList<>();
            for (int appWidgetId : appWidgetIds)
                list.add(appWidgetId);

            return addAppWidgetIds(list);
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T addAppWidgetIds(@NonNull Collection<Integer> appWidgetIds) {
            // Appends to the list already in the intent without removing duplicates. For example,
            // newAppWidgetsUpdater(context, 3, 5) followed by addAppWidgetIds(5) gives [3, 5, 5],
            // and run() then updates widget 5 twice.
            ArrayList<Integer> list = mResult.getIntegerArrayListExtra(EXTRA_APP_WIDGET_IDS);
            if (list == null) list = new ArrayList<>();

            list.addAll(appWidgetIds);

            mResult.putIntegerArrayListExtra(EXTRA_APP_WIDGET_IDS, list);

            return (T) this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setAppWidgetIds(@Nullable int... appWidgetIds) {
            // Removing the extra first turns the add into a replace. With null or no ids the
            // intent ends up with no list at all, and the service then updates nothing.
            mResult.removeExtra(EXTRA_APP_WIDGET_IDS);

            return addAppWidgetIds(appWidgetIds);
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setAppWidgetIds(@NonNull Collection<Integer> appWidgetIds) {
            mResult.removeExtra(EXTRA_APP_WIDGET_IDS);

            return addAppWidgetIds(appWidgetIds);
        }
    }

}
