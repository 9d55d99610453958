package bratania.android.simpleprovider.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Id utilities.
 */
public final class Ids {

  private static final AtomicInteger UID = new AtomicInteger();

  private Ids() {
  }

  /**
   * @return a new int, unique within this process.
   */
  public static int newUid() {
    return UID.incrementAndGet();
  }//newUid()

}
