package bratania.android.wake_lock_service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A service that runs its commands one after another on its own thread, each holding a partial
 * wake lock unless {@link #shouldUseWakeLock()} answers {@code false}. Its binder, an
 * {@link IWakeLockService}, gives the values and events its subclass sets.
 */
public abstract class WakeLockService extends Service {

  private static final String CLASSNAME = WakeLockService.class.getName();

  /**
   * {@code ArrayList<PendingIntent>}: sent by {@link #sendPostPendingIntents(Intent)} when the
   * command for that intent is done.
   */
  public static final String EXTRA_POST_PENDING_INTENTS = CLASSNAME + ".POST_PENDING_INTENTS";

  private ExecutorService mExecutor;

  private final Map<String, Boolean> mBooleanValues = new ConcurrentHashMap<>();

  private final RemoteCallbackList<IWakeLockServiceEventListener> mEventListeners =
          new RemoteCallbackList<>();

  private int mState;

  private final IWakeLockService.Stub mBinder = new IWakeLockService.Stub() {

    @Override
    public boolean getBooleanValue(String key) {
      final Boolean value = mBooleanValues.get(key);
      return value != null && value;
    }

    @Override
    public void registerEventListener(IWakeLockServiceEventListener listener)
            throws RemoteException {
      synchronized (mEventListeners) {
        mEventListeners.register(listener);
        // The listener learns the current state without waiting for the next change.
        listener.onStateChanged(mState);
      }
    }

  };

  @Override
  public void onCreate() {
    super.onCreate();
    mExecutor = Executors.newSingleThreadExecutor();
  }//onCreate()

  @Override
  public void onDestroy() {
    // Interrupts the running command; the queued ones never run, so their wake locks go now.
    for (Runnable command : mExecutor.shutdownNow())
      ((Command) command).releaseWakeLock();
    mEventListeners.kill();
    super.onDestroy();
  }//onDestroy()

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }//onBind()

  /**
   * @return {@code true} (the default) to hold a partial wake lock while each command runs.
   */
  protected boolean shouldUseWakeLock() {
    return true;
  }//shouldUseWakeLock()

  protected Context getContext() {
    return this;
  }//getContext()

  /**
   * Queues the command to run on this service's thread, after the commands queued before it.
   */
  protected void executeCommand(Runnable command) {
    PowerManager.WakeLock wakeLock = null;
    if (shouldUseWakeLock()) {
      wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
              .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASSNAME + ":command");
      wakeLock.acquire();
    }
    mExecutor.execute(new Command(command, wakeLock));
  }//executeCommand()

  /**
   * Sends the pending intents {@code intent} carries in {@link #EXTRA_POST_PENDING_INTENTS}, if
   * any.
   */
  protected void sendPostPendingIntents(Intent intent) {
    final ArrayList<PendingIntent> pendingIntents =
            intent.getParcelableArrayListExtra(EXTRA_POST_PENDING_INTENTS);
    if (pendingIntents == null) return;

    for (PendingIntent pendingIntent : pendingIntents) {
      try {
        pendingIntent.send();
      } catch (PendingIntent.CanceledException e) {
        Log.e(CLASSNAME, e.getMessage(), e);
      }
    }
  }//sendPostPendingIntents()

  /**
   * Sets the value the binder gives for {@code key}.
   */
  protected void setBooleanValue(String key, boolean value) {
    mBooleanValues.put(key, value);
  }//setBooleanValue()

  /**
   * Keeps {@code newState} and tells every registered listener.
   */
  protected void notifyStateChanged(int newState) {
    synchronized (mEventListeners) {
      mState = newState;
      for (int i = mEventListeners.beginBroadcast() - 1; i >= 0; i--) {
        try {
          mEventListeners.getBroadcastItem(i).onStateChanged(newState);
        } catch (RemoteException | RuntimeException e) {
          // As across processes, a listener's failure stays with that listener (a listener in
          // this process is called directly, and may outlive its client's binding).
          Log.e(CLASSNAME, e.getMessage(), e);
        }
      }
      mEventListeners.finishBroadcast();
    }
  }//notifyStateChanged()

  /**
   * A command with the wake lock held for it (or {@code null}).
   */
  private static class Command implements Runnable {

    private final Runnable mCommand;
    private final PowerManager.WakeLock mWakeLock;

    Command(Runnable command, PowerManager.WakeLock wakeLock) {
      mCommand = command;
      mWakeLock = wakeLock;
    }

    @Override
    public void run() {
      try {
        mCommand.run();
      } finally {
        releaseWakeLock();
      }
    }

    void releaseWakeLock() {
      if (mWakeLock != null) mWakeLock.release();
    }

  }//Command

}
