package bratania.android.simpleprovider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * URIs and SQL of the {@link Table} interfaces of a {@link SimpleProvider}.
 * <p>
 * Content URI: {@code content://<authority>/<table name>}; item URI: the content URI followed by
 * {@code /<_id>}.
 */
public final class SimpleContract {

  private SimpleContract() {
  }

  public static Uri getContentUri(Context context, Class<? extends SimpleProvider> provider,
                                  Class<?> table) {
    return getContentUri(SimpleProvider.getAuthorities(context, provider), table);
  }//getContentUri()

  public static Uri getContentItemUri(Context context, Class<? extends SimpleProvider> provider,
                                      Class<?> table, long id) {
    return getContentItemUri(SimpleProvider.getAuthorities(context, provider), table, id);
  }//getContentItemUri()

  public static Uri getContentItemUri(String authorities, Class<?> table, long id) {
    return ContentUris.withAppendedId(getContentUri(authorities, table), id);
  }//getContentItemUri()

  private static Uri getContentUri(String authorities, Class<?> table) {
    return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                            .authority(authorities)
                            .appendPath(table.getAnnotation(Table.class).value())
                            .build();
  }//getContentUri()

  /**
   * Builds the {@code CREATE TABLE} statement of {@code table}.
   *
   * @param table     a {@link Table} interface.
   * @param tableName the name of the table to create; {@code null} for the table's own name.
   * @return the statement, or an empty string if {@code table} is no {@link Table} or has no
   * columns.
   */
  public static String buildSqlCreator(Class<?> table, String tableName) {
    Table annotation = table.getAnnotation(Table.class);
    if (annotation == null) return "";

    List<String> columns = new ArrayList<>();
    for (Field field : getColumnFields(table)) {
      Column column = field.getAnnotation(Column.class);
      String name;
      try {
        name = (String) field.get(null);
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
      StringBuilder sql = new StringBuilder(name).append(' ').append(column.type());
      if (column.primaryKey()) sql.append(" PRIMARY KEY AUTOINCREMENT");
      if (column.notNull()) sql.append(" NOT NULL");
      if (column.hasDefaultValue()) sql.append(" DEFAULT ").append(column.defaultValueAsLong());
      columns.add(sql.toString());
    }
    if (columns.isEmpty()) return "";

    return "CREATE TABLE " + (tableName != null ? tableName : annotation.value())
           + " (" + TextUtils.join(", ", columns) + ");";
  }//buildSqlCreator()

  /**
   * @return the {@link Column} fields of {@code table}, those of its super interfaces first.
   */
  private static List<Field> getColumnFields(Class<?> table) {
    List<Field> result = new ArrayList<>();
    for (Class<?> superInterface : table.getInterfaces())
      for (Field field : getColumnFields(superInterface))
        if (!result.contains(field)) result.add(field);
    for (Field field : table.getDeclaredFields())
      if (field.isAnnotationPresent(Column.class)) result.add(field);
    return result;
  }//getColumnFields()

}
