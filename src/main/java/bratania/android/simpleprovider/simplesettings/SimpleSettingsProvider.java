package bratania.android.simpleprovider.simplesettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;

/**
 * A {@link SimpleProvider} with one key/value table, {@link Settings}. Read and write it with
 * {@link SimpleSettings}; every value is stored as text.
 */
public abstract class SimpleSettingsProvider extends SimpleProvider {

  /**
   * The key/value table. Its content URI: {@code SimpleContract.getContentUri(context,
   * providerClass, Settings.class)}.
   */
  @Table("settings")
  public interface Settings {

    @Column(type = Column.Type.TEXT, notNull = true)
    String COLUMN_KEY = "setting_key";

    @Column(type = Column.Type.TEXT)
    String COLUMN_VALUE = "setting_value";

  }//Settings

  /**
   * Reads and writes the settings of a {@link SimpleSettingsProvider} through the content
   * resolver.
   */
  public static final class SimpleSettings {

    private SimpleSettings() {
    }

    /**
     * @return the value of {@code key}, or {@code null} if it is not set.
     */
    public static String getValue(Context context, Class<? extends SimpleSettingsProvider> provider,
                                  String key) {
      Cursor c = context.getContentResolver()
                        .query(SimpleContract.getContentUri(context, provider, Settings.class),
                               new String[]{Settings.COLUMN_VALUE},
                               Settings.COLUMN_KEY + "=?", new String[]{key}, null);
      if (c == null) return null;
      try {
        return c.moveToFirst() ? c.getString(0) : null;
      } finally {
        c.close();
      }
    }//getValue()

    public static boolean getBoolean(Context context,
                                     Class<? extends SimpleSettingsProvider> provider, String key,
                                     boolean defaultValue) {
      String value = getValue(context, provider, key);
      return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }//getBoolean()

    public static int getInt(Context context, Class<? extends SimpleSettingsProvider> provider,
                             String key, int defaultValue) {
      String value = getValue(context, provider, key);
      return value != null ? Integer.parseInt(value) : defaultValue;
    }//getInt()

    public static void setValue(Context context, Class<? extends SimpleSettingsProvider> provider,
                                String key, boolean value) {
      setValue(context, provider, key, Boolean.toString(value));
    }

    public static void setValue(Context context, Class<? extends SimpleSettingsProvider> provider,
                                String key, int value) {
      setValue(context, provider, key, Integer.toString(value));
    }

    /**
     * Sets {@code key} to {@code value} (which may be {@code null}).
     */
    public static void setValue(Context context, Class<? extends SimpleSettingsProvider> provider,
                                String key, CharSequence value) {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = SimpleContract.getContentUri(context, provider, Settings.class);
      ContentValues values = new ContentValues();
      values.put(Settings.COLUMN_VALUE, value != null ? value.toString() : null);
      if (resolver.update(uri, values, Settings.COLUMN_KEY + "=?", new String[]{key}) == 0) {
        values.put(Settings.COLUMN_KEY, key);
        resolver.insert(uri, values);
      }
    }//setValue()

  }//SimpleSettings

}
