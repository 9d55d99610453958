package bratania.android.fad7;

import android.os.Messenger;

/**
 * Implemented by a target (usually a fragment) that receives the messages of the UI elements
 * targeting it, e.g. the buttons of a {@link Fad7}.
 *
 * @param <T> the type of the UI element asking.
 */
public interface MessengerProvider<T> {

  /**
   * @param callingUi the UI element that is about to send a message.
   * @return the messenger to send to.
   */
  Messenger getMessenger(T callingUi);

}
