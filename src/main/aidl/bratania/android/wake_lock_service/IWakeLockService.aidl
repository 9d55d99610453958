package bratania.android.wake_lock_service;

import bratania.android.wake_lock_service.IWakeLockServiceEventListener;

/**
 * The binder of a WakeLockService: its values, and its events for registered listeners.
 */
interface IWakeLockService {

  /**
   * The boolean value of {@code key}; false when the service has not set it.
   */
  boolean getBooleanValue(String key);

  /**
   * Registers the listener; it receives the current state at once, then every event.
   */
  void registerEventListener(IWakeLockServiceEventListener listener);

}
