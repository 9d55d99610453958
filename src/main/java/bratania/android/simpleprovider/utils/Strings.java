package bratania.android.simpleprovider.utils;

/**
 * String utilities.
 */
public final class Strings {

  private Strings() {
  }

  /**
   * Joins {@code strings} with {@code separator} between each two of them.
   */
  public static String joinWith(char separator, String... strings) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < strings.length; i++) {
      if (i > 0) result.append(separator);
      result.append(strings[i]);
    }
    return result.toString();
  }//joinWith()

}
