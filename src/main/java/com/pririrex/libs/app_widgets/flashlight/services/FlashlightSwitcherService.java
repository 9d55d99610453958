package com.pririrex.libs.app_widgets.flashlight.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.pririrex.libs.app_widgets.flashlight.receivers.FlashlightAppWidgetProvider;

import bratania.android.wake_lock_service.WakeLockService;

/**
 * Switches the torch on or off. Its binder gives the boolean value {@link #VALUE_FLASH_ON}, and
 * its listeners get {@link #STATE_FLASH_ON} or {@link #STATE_FLASH_OFF} on each switch.
 */
public class FlashlightSwitcherService extends WakeLockService {

    private static final String CLASSNAME = FlashlightSwitcherService.class.getName();

    public static final String ACTION_SWITCH_FLASHLIGHT = CLASSNAME + ".SWITCH_FLASHLIGHT";

    public static final String VALUE_FLASH_ON = "FLASH_ON";

    private static final int STATE_FLASH_OFF = 0;

    private static final int STATE_FLASH_ON = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SWITCH_FLASHLIGHT.equals(intent.getAction())) {
            executeCommand(new FlashlightSwitcher(intent, startId));
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns the torch of the first camera with a flash on if it is off, else off; then has the
     * widgets redrawn.
     */
    private class FlashlightSwitcher implements Runnable {

        private final Intent mIntent;
        private final int mStartId;

        public FlashlightSwitcher(@NonNull Intent intent, int startId) {
            mIntent = intent;
            mStartId = startId;
        }

        @Override
        public void run() {
            final boolean flashOn = !mFlashOn;
            try {
                final CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                final String cameraId = findCameraWithFlash(cameraManager);
                // No flash: nothing to switch.
                if (cameraId == null) return;

                cameraManager.setTorchMode(cameraId, flashOn);
                mFlashOn = flashOn;
                setBooleanValue(VALUE_FLASH_ON, flashOn);
                notifyStateChanged(flashOn ? STATE_FLASH_ON : STATE_FLASH_OFF);

                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
                AppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(getContext(),
                        appWidgetManager.getAppWidgetIds(
                                new ComponentName(getContext(), FlashlightAppWidgetProvider.class)))
                        .start();
            } catch (CameraAccessException e) {
                Log.e(CLASSNAME, e.getMessage(), e);
            } finally {
                // The service stays started while the torch is on: it keeps the state, and the
                // system turns the torch off when this process ends.
                if (!mFlashOn) stopSelfResult(mStartId);
                sendPostPendingIntents(mIntent);
            }
        }
    }

    /**
     * Read and written only on the command thread.
     */
    private boolean mFlashOn;

    private static String findCameraWithFlash(CameraManager cameraManager)
            throws CameraAccessException {
        for (String cameraId : cameraManager.getCameraIdList()) {
            if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.FLASH_INFO_AVAILABLE)))
                return cameraId;
        }
        return null;
    }

    /**
     * Builds intents for this service.
     */
    public static class IntentBuilder {
        private final Context mContext;
        private final Intent mResult;

        public static IntentBuilder newFlashlightSwitcher(@NonNull Context context) {
            return new IntentBuilder(context, ACTION_SWITCH_FLASHLIGHT);
        }

        public IntentBuilder(@NonNull Context context, @NonNull String action) {
            mContext = context;
            mResult = new Intent(action, null, context, FlashlightSwitcherService.class);
        }

        @NonNull
        public PendingIntent buildPendingIntent() {
            return PendingIntent.getService(mContext, 0, mResult, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

}
