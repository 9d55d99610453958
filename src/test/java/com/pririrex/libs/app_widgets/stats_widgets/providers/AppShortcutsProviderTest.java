package com.pririrex.libs.app_widgets.stats_widgets.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pririrex.libs.app_widgets.stats_widgets.providers.AppShortcutsProvider.AppShortcutGroups;
import com.pririrex.libs.app_widgets.stats_widgets.providers.AppShortcutsProvider.AppShortcuts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import bratania.android.simpleprovider.SimpleContract;

@RunWith(RobolectricTestRunner.class)
public class AppShortcutsProviderTest {

  private final Context context = RuntimeEnvironment.getApplication();

  private final ContentResolver resolver = context.getContentResolver();

  private final Uri shortcuts = SimpleContract.getContentUri(context, AppShortcutsProvider.class, AppShortcuts.class);

  private final Uri groups = SimpleContract.getContentUri(context, AppShortcutsProvider.class, AppShortcutGroups.class);

  private Uri insert(String pkg, String displayName, long dateCreated) {
    ContentValues values = new ContentValues();
    values.put(AppShortcuts.COLUMN_PACKAGE_NAME, pkg);
    values.put(AppShortcuts.COLUMN_ACTIVITY_CLASS_NAME, pkg + ".Main");
    values.put(AppShortcuts.COLUMN_DISPLAY_NAME, displayName);
    values.put(AppShortcuts.COLUMN_APP_WIDGET_ID, 7);
    values.put(AppShortcuts._DATE_CREATED, dateCreated);
    return resolver.insert(shortcuts, values);
  }

  /** Rows as "display_name|activity_display_name|group_id", in the provider's order. */
  private String rows() {
    StringBuilder result = new StringBuilder();
    try (Cursor c = resolver.query(shortcuts, null, null, null, null)) {
      while (c.moveToNext())
        result.append(c.getString(c.getColumnIndex(AppShortcuts.COLUMN_DISPLAY_NAME))).append('|')
              .append(c.getString(c.getColumnIndex(AppShortcuts.VIRTUAL_COLUMN_ACTIVITY_DISPLAY_NAME)))
              .append('|').append(c.getString(c.getColumnIndex(AppShortcuts.COLUMN_GROUP_ID))).append(';');
    }
    return result.toString();
  }

  @Test
  public void storesShortcutsWithActivityLabelsInCreationOrder() {
    assertEquals("com.pririrex.piptec.pipboy_live_wallpaper.stats_widgets.app_shortcuts", shortcuts.getAuthority());
    ActivityInfo activity = new ActivityInfo();
    activity.packageName = "com.example.known";
    activity.name = "com.example.known.Main";
    activity.nonLocalizedLabel = "Known app";
    shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);

    Uri known = insert("com.example.known", "K", 2000);
    Uri unknown = insert("com.example.gone", "G", 1000);
    assertEquals("G|null|0;K|Known app|0;", rows());

    ContentValues values = new ContentValues();
    values.put(AppShortcuts.COLUMN_DISPLAY_NAME, "K2");
    assertEquals(1, resolver.update(known, values, null, null));
    assertEquals(1, resolver.delete(unknown, null, null));
    assertEquals(0, resolver.delete(unknown, null, null));
    assertEquals("K2|Known app|0;", rows());

    // Groups come sorted by group_id and without the virtual column.
    for (int groupId : new int[]{2, 1}) {
      values = new ContentValues();
      values.put(AppShortcutGroups.COLUMN_GROUP_ID, groupId);
      values.put(AppShortcutGroups.COLUMN_APP_WIDGET_ID, 7);
      resolver.insert(groups, values);
    }
    try (Cursor c = resolver.query(groups, null, null, null, null)) {
      assertEquals(-1, c.getColumnIndex(AppShortcuts.VIRTUAL_COLUMN_ACTIVITY_DISPLAY_NAME));
      c.moveToFirst();
      assertEquals(1, c.getInt(c.getColumnIndex(AppShortcutGroups.COLUMN_GROUP_ID)));
    }
  }

  /** Keeps the database cursor that query copies into its own. */
  public static class SourceKeepingProvider extends AppShortcutsProvider {
    Cursor source;

    @Override
    protected Cursor addVirtualColumnsToAppShortcuts(Uri uri, Cursor c) {
      return super.addVirtualColumnsToAppShortcuts(uri, source = c);
    }
  }

  @Test
  public void queryClosesTheDatabaseCursorItCopies() {
    insert("com.example.known", "K", 1000);
    SourceKeepingProvider provider = Robolectric.buildContentProvider(SourceKeepingProvider.class)
        .create(shortcuts.getAuthority()).get();
    try (Cursor c = provider.query(shortcuts, null, null, null, null)) {
      assertEquals(1, c.getCount());
    }
    assertTrue(provider.source.isClosed());
  }

  @Test
  public void upgradesVersion1KeepingRowsInGroup0() {
    File file = context.getDatabasePath(new AppShortcutsProvider().getDatabaseFileName());
    file.getParentFile().mkdirs();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("CREATE TABLE app_shortcuts (_id INTEGER PRIMARY KEY AUTOINCREMENT, _date_created INTEGER NOT NULL,"
               + " package_name TEXT NOT NULL, activity_class_name TEXT NOT NULL, display_name TEXT,"
               + " app_widget_id INTEGER NOT NULL)");
    db.execSQL("INSERT INTO app_shortcuts (_date_created, package_name, activity_class_name, display_name,"
               + " app_widget_id) VALUES (?, ?, ?, ?, ?)", new Object[]{1, "com.example.old", "com.example.old.Main", "Old", 7});
    db.setVersion(1);
    db.close();

    assertEquals("Old|null|0;", rows());
    ContentValues values = new ContentValues();
    values.put(AppShortcutGroups.COLUMN_GROUP_ID, 3);
    values.put(AppShortcutGroups.COLUMN_APP_WIDGET_ID, 7);
    assertEquals(1, ContentUris.parseId(resolver.insert(groups, values)));
  }

}
