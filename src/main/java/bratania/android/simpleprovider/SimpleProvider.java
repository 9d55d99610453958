/*
 * Collects the Table interfaces nested in the provider's class hierarchy into a name map when the
 * provider is created. Each URI is resolved by getContract into a table and an optional row id,
 * and query, insert, update and delete then run on the database of one SQLiteOpenHelper. For an
 * item URI, an _id=? clause and its argument are put in front of the caller's selection and
 * arguments. Writes that change rows notify the URI, and query cursors watch it.
 */
package bratania.android.simpleprovider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTimingTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A content provider over the {@link Table} interfaces nested in its class (and in its super
 * classes), kept in the SQLite file {@link #getDatabaseFileName()}. URIs: see {@link
 * SimpleContract}. A batch runs in one transaction: all of it or nothing is applied.
 */
public abstract class SimpleProvider extends ContentProvider {

  /**
   * What a URI of this provider points to.
   */
  public static class Contract {

    public final Class<?> tableClass;

    public final String tableName;

    /**
     * The row id of an item URI, or {@code -1}.
     */
    public final long id;

    Contract(Class<?> tableClass, long id) {
      this.tableClass = tableClass;
      // This needs a Table annotation; getContract only passes classes taken from mTables, which
      // all have one.
      this.tableName = tableClass.getAnnotation(Table.class).value();
      this.id = id;
    }

  }//Contract

  /**
   * Keys are Table.value() names, matched against the first URI path segment. A name found later
   * in the class walk replaces an earlier one, so on a clash the superclass's interface is kept.
   */
  private final Map<String, Class<?>> mTables = new HashMap<>();

  /**
   * Null until onCreate() runs.
   */
  private SQLiteOpenHelper mDatabaseHelper;

  /**
   * @return the authorities that the manifest gives to {@code provider}.
   */
  public static String getAuthorities(Context context, Class<? extends SimpleProvider> provider) {
    // This throws NameNotFoundException when the manifest declares no such provider; it is
    // rethrown as IllegalArgumentException.
    try {
      return context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, provider), 0).authority;
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalArgumentException(e);
    }
  }//getAuthorities()

  /**
   * @return the database file name.
   */
  protected abstract String getDatabaseFileName();

  /**
   * @return the database version, 1 by default.
   */
  protected int getDatabaseVersion() {
    return 1;
  }

  /**
   * Called once for each version step, with {@code newVersion == oldVersion + 1}, inside the
   * upgrade transaction. Does nothing by default.
   */
  protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public boolean onCreate() {
    // The walk starts at the concrete class and stops before SimpleProvider, so nested types of
    // SimpleProvider itself, such as Contract, are never taken as tables.
    for (Class<?> c = getClass(); c != SimpleProvider.class; c = c.getSuperclass())
      for (Class<?> table : c.getDeclaredClasses()) {
        Table annotation = table.getAnnotation(Table.class);
        if (annotation != null) mTables.put(annotation.value(), table);
      }

    mDatabaseHelper = new SQLiteOpenHelper(getContext(), getDatabaseFileName(), null,
                                           getDatabaseVersion()) {

      @Override
      public void onCreate(SQLiteDatabase db) {
        // Tables are created in HashMap iteration order, each under its own annotation name.
        for (Class<?> table : mTables.values())
          db.execSQL(SimpleContract.buildSqlCreator(table, null));
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: going from version 1 to 3 calls onDatabaseUpgrade(db, 1, 2), then
        // onDatabaseUpgrade(db, 2, 3).
        for (int version = oldVersion + 1; version <= newVersion; version++)
          onDatabaseUpgrade(db, version - 1, version);
      }

    };
    return true;
  }//onCreate()

  /**
   * @throws IllegalArgumentException if {@code uri} names no table of this provider.
   */
  protected Contract getContract(Uri uri) {
    List<String> segments = uri.getPathSegments();
    Class<?> table = segments.isEmpty() ? null : mTables.get(segments.get(0));
    if (table == null || segments.size() > 2)
      throw new IllegalArgumentException("Unknown URI: " + uri);
    return new Contract(table, segments.size() == 2 ? Long.parseLong(segments.get(1)) : -1);
  }//getContract()

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                      String sortOrder) {
    Contract contract = getContract(uri);
    // If the table's defaultSortOrder is empty too, null is passed as the order below.
    if (TextUtils.isEmpty(sortOrder))
      sortOrder = contract.tableClass.getAnnotation(Table.class).defaultSortOrder();

    Cursor result = mDatabaseHelper.getReadableDatabase()
                                   .query(contract.tableName, projection,
                                          buildSelection(contract, selection),
                                          buildSelectionArgs(contract, selectionArgs),
                                          null, null, TextUtils.isEmpty(sortOrder) ? null : sortOrder);
    // Set so that cursor observers see the notifyChange calls made by insert, update and delete.
    result.setNotificationUri(getContext().getContentResolver(), uri);
    return result;
  }//query()

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Contract contract = getContract(uri);
    // The values are copied so that adding _date_created never changes the caller's object.
    values = values != null ? new ContentValues(values) : new ContentValues();
    // Only tables that extend BaseTimingTable get the current time, and only when no creation time
    // is given.
    if (BaseTimingTable.class.isAssignableFrom(contract.tableClass)
        && !values.containsKey(BaseTimingTable._DATE_CREATED))
      values.put(BaseTimingTable._DATE_CREATED, System.currentTimeMillis());

    long id = mDatabaseHelper.getWritableDatabase().insert(contract.tableName, null, values);
    // SQLiteDatabase.insert returns -1 on error; then nothing is notified and null is returned.
    if (id == -1) return null;

    Uri result = ContentUris.withAppendedId(uri, id);
    getContext().getContentResolver().notifyChange(result, null);
    return result;
  }//insert()

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    Contract contract = getContract(uri);
    int result = mDatabaseHelper.getWritableDatabase()
                                .update(contract.tableName, values,
                                        buildSelection(contract, selection),
                                        buildSelectionArgs(contract, selectionArgs));
    // Observers are notified only when at least one row changed.
    if (result > 0) getContext().getContentResolver().notifyChange(uri, null);
    return result;
  }//update()

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    Contract contract = getContract(uri);
    int result = mDatabaseHelper.getWritableDatabase()
                                .delete(contract.tableName,
                                        buildSelection(contract, selection),
                                        buildSelectionArgs(contract, selectionArgs));
    if (result > 0) getContext().getContentResolver().notifyChange(uri, null);
    return result;
  }//delete()

  /**
   * Applies all {@code operations} in one transaction: if one fails, none is applied.
   */
  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    // super.applyBatch calls this provider's insert, update and delete, whose
    // getWritableDatabase() returns this same open database, so they join this transaction. An
    // exception skips setTransactionSuccessful, and endTransaction then rolls everything back.
    db.beginTransaction();
    try {
      ContentProviderResult[] result = super.applyBatch(operations);
      db.setTransactionSuccessful();
      return result;
    } finally {
      db.endTransaction();
    }
  }//applyBatch()

  /**
   * Limits {@code selection} to the row of an item URI.
   */
  private static String buildSelection(Contract contract, String selection) {
    // An id of -1 marks a table URI, so the caller's selection is used unchanged.
    if (contract.id == -1) return selection;
    // Example: id 5 and "title=?" give "_id=? AND (title=?)". The parentheses keep an OR in the
    // caller's selection from escaping the row limit.
    return BaseTimingTable._ID + "=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
  }//buildSelection()

  private static String[] buildSelectionArgs(Contract contract, String[] selectionArgs) {
    if (contract.id == -1) return selectionArgs;
    int count = selectionArgs != null ? selectionArgs.length : 0;
    String[] result = new String[count + 1];
    // The id fills the leading ?, and the caller's arguments shift by one. Example: ["a"] becomes
    // ["5", "a"].
    result[0] = Long.toString(contract.id);
    if (count > 0) System.arraycopy(selectionArgs, 0, result, 1, count);
    return result;
  }//buildSelectionArgs()

}
