/*
 * A SQLite-backed content provider for app shortcut rows and shortcut group rows, whose tables are
 * declared by the annotated nested interfaces and built by the SimpleProvider base. The upgrade to
 * version 2 adds a group column to the existing shortcuts table, puts every existing row in the
 * default group and creates the groups table. Queries on the shortcuts table get their database
 * cursor copied into an in-memory cursor with one extra column, the activity's label from the
 * package manager; queries on other tables are returned as the base class produced them.
 */
package com.pririrex.libs.app_widgets.stats_widgets.providers;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTimingTable;

import java.util.ArrayList;
import java.util.List;

public class AppShortcutsProvider extends SimpleProvider {

    private static final String CLASSNAME = AppShortcutsProvider.class.getName();

    @Override
    protected String getDatabaseFileName() {
        return "stats-widgets.app-shortcuts.3206cf05-97ef-4656-a479-6acbc05fd96a.sqlite";
    }

    @Override
    protected int getDatabaseVersion() {
        return 2;
    }

    @Override
    protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDatabaseUpgrade(db, oldVersion, newVersion);
        // The switch is on the target version, so the version-2 step runs whenever the database is
        // upgraded to 2, whatever the old version was.
        switch (newVersion) {
            case 2: {
                // Reading the name from the @Table annotation keeps this SQL aligned with the
                // table the base class created, here "app_shortcuts".
                String tableNameAppShortcuts = AppShortcuts.class.getAnnotation(Table.class).value();
                Column columnGroupId;
                try {
                    // The Column annotation supplies the type and default used below; if the field
                    // cannot be found, the step is logged and abandoned, leaving the table
                    // unaltered and the groups table uncreated.
                    columnGroupId = AppShortcuts.class.getDeclaredField("COLUMN_GROUP_ID").getAnnotation(Column.class);
                } catch (NoSuchFieldException e) {
                    Log.e(CLASSNAME, e.getMessage(), e);
                    break;
                }
                // Yields e.g. "ALTER TABLE app_shortcuts ADD COLUMN group_id <type> NOT NULL
                // DEFAULT 0;"; SQLite refuses to add a NOT NULL column without a non-null default,
                // so the default is required here.
                String sql = "ALTER TABLE " + tableNameAppShortcuts + " ADD COLUMN " + AppShortcuts.COLUMN_GROUP_ID + " " + columnGroupId.type() + " NOT NULL DEFAULT " + columnGroupId.defaultValueAsLong() + ";";
                db.execSQL(sql);
                // Explicitly assigns every existing shortcut to group 0 (DEFAULT_GROUP_ID).
                sql = "UPDATE " + tableNameAppShortcuts + " SET " + AppShortcuts.COLUMN_GROUP_ID + "=" + AppShortcuts.DEFAULT_GROUP_ID + ";";
                db.execSQL(sql);
                // The CREATE statement is generated from the AppShortcutGroups annotations; an
                // empty result means there is nothing to run.
                sql = SimpleContract.buildSqlCreator(AppShortcutGroups.class, null);
                if (!TextUtils.isEmpty(sql))
                    db.execSQL(sql);
                break;
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The base provider performs the real database query; only its result is post-processed
        // below.
        Cursor result = super.query(uri, projection, selection, selectionArgs, sortOrder);

        Contract contract = getContract(uri);
        if (contract.tableClass == AppShortcuts.class) {
            Cursor source = result;
            result = addVirtualColumnsToAppShortcuts(uri, source);
            // The copy replaces the database cursor, which is closed here.
            if (result != source) source.close();
        }

        return result;
    }

    /**
     * Returns null for a null cursor and the same cursor when the projection lacks the package or
     * activity column; otherwise a new cursor with every source column in the same order plus
     * activity_display_name last, which the caller must treat as a replacement.
     */
    protected Cursor addVirtualColumnsToAppShortcuts(Uri uri, Cursor c) {
        if (c == null) return null;

        int colPackageName = c.getColumnIndex(AppShortcuts.COLUMN_PACKAGE_NAME);
        if (colPackageName < 0)
            return c;
        int colActivityClassName = c.getColumnIndex(AppShortcuts.COLUMN_ACTIVITY_CLASS_NAME);
        if (colActivityClassName < 0)
            return c;
        // The widget id column is optional; when absent its index is -1 and never matches a real
        // column.
        int colAppWidgetId = c.getColumnIndex(AppShortcuts.COLUMN_APP_WIDGET_ID);

        List<String> columns = new ArrayList<>();
        for (String col : c.getColumnNames()) {
            columns.add(col);
        }
        columns.add(AppShortcuts.VIRTUAL_COLUMN_ACTIVITY_DISPLAY_NAME);

        MatrixCursor result = new MatrixCursor(columns.toArray(new String[columns.size()]));
        // The copy would otherwise lose change notifications, so it is registered on the queried
        // URI.
        result.setNotificationUri(getContext().getContentResolver(), uri);

        // An empty source still yields a cursor carrying the extended column list, with no rows.
        if (!c.moveToFirst())
            return result;
        do {
            MatrixCursor.RowBuilder row = result.newRow();

            Object colValue;
            String packageName = null;
            String activityClassName = null;

            // Every value is copied as a string except the widget id, which is read as an int;
            // other numeric columns such as _id therefore arrive as their text form.
            for (int col = 0; col < c.getColumnCount(); col++) {
                if (col == colAppWidgetId) {
                    colValue = c.getInt(col);
                } else {
                    colValue = c.getString(col);
                    if (col == colPackageName)
                        packageName = (String) colValue;
                    else if (col == colActivityClassName)
                        activityClassName = (String) colValue;
                }
                row.add(colValue);
            }

            CharSequence activityDisplayName = null;
            // A label is looked up only when both names are non-empty; otherwise the virtual
            // column is null.
            if (!(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityClassName))) {
                ComponentName componentName = new ComponentName(packageName, activityClassName);
                try {
                    // If the component no longer exists, the exception is logged and the label
                    // stays null, so the row is still returned.
                    ActivityInfo activityInfo = getContext().getPackageManager().getActivityInfo(componentName, 0);
                    activityDisplayName = activityInfo.loadLabel(getContext().getPackageManager());
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(CLASSNAME, e.getMessage(), e);
                }
            }
            // Added last to line up with the column name appended to the header.
            row.add(activityDisplayName);
        } while (c.moveToNext());

        return result;
    }

    @Table(value = "app_shortcuts", defaultSortOrder = "_date_created")
    public interface AppShortcuts extends BaseTimingTable {
        @Column(type = Column.Type.TEXT, notNull = true)
        String COLUMN_PACKAGE_NAME = "package_name";
        @Column(type = Column.Type.TEXT, notNull = true)
        String COLUMN_ACTIVITY_CLASS_NAME = "activity_class_name";
        @Column(type = Column.Type.TEXT)
        String COLUMN_DISPLAY_NAME = "display_name";
        @Column(type = Column.Type.INTEGER, notNull = true)
        String COLUMN_APP_WIDGET_ID = "app_widget_id";
        /**
         * The default is tied to DEFAULT_GROUP_ID, which the upgrade also reads through this
         * annotation.
         */
        @Column(type = Column.Type.INTEGER, notNull = true, hasDefaultValue = true, defaultValueAsLong = AppShortcuts.DEFAULT_GROUP_ID)
        String COLUMN_GROUP_ID = "group_id";

        int DEFAULT_GROUP_ID = 0;

        /**
         * Not stored in the table; it exists only in query results built by
         * addVirtualColumnsToAppShortcuts.
         */
        String VIRTUAL_COLUMN_ACTIVITY_DISPLAY_NAME = "activity_display_name";
    }

    /**
     * Rows are returned in group id order unless the query gives its own sort.
     */
    @Table(value = "app_shortcut_groups", defaultSortOrder = AppShortcutGroups.COLUMN_GROUP_ID)
    public interface AppShortcutGroups extends BaseTimingTable {
        @Column(type = Column.Type.INTEGER, notNull = true)
        String COLUMN_GROUP_ID = "group_id";
        @Column(type = Column.Type.TEXT)
        String COLUMN_GROUP_TITLE = "group_title";
        @Column(type = Column.Type.INTEGER, notNull = true)
        String COLUMN_APP_WIDGET_ID = "app_widget_id";

        int INVALID_GROUP_ID = -1;

    }

}
