package bratania.android.simpleprovider.database;

import android.provider.BaseColumns;

import bratania.android.simpleprovider.annotation.Column;

/**
 * Base of tables whose rows have an id and a creation time (milliseconds, set by the provider on
 * insert when not given).
 */
public interface BaseTimingTable {

  @Column(type = Column.Type.INTEGER, primaryKey = true)
  String _ID = BaseColumns._ID;

  @Column(type = Column.Type.INTEGER, notNull = true)
  String _DATE_CREATED = "_date_created";

}
