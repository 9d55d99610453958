package bratania.android.wake_lock_service;

import android.os.Message;

/**
 * Receives the events of a WakeLockService.
 */
interface IWakeLockServiceEventListener {

  void onStateChanged(int newState);

  void onMessage(in Message message);

}
