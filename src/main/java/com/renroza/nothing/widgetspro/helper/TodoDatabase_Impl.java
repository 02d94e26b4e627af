package com.renroza.nothing.widgetspro.helper;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database class Room's builder looks up by name: it creates and checks the todo_items table
 * (the columns of TodoItem) and hands out the one TodoItemDao_Impl.
 */
public final class TodoDatabase_Impl extends TodoDatabase {
  /**
   * Stored in room_master_table and compared on each open. It must change with any change to the
   * schema.
   */
  private static final String IDENTITY_HASH = "78e49b06f49a3fd1c5f491d75e07cf02";

  private volatile TodoItemDao _todoItemDao;

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    return new RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `todo_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT, `isChecked` INTEGER NOT NULL, `widgetId` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row, so running the create step again does not add a
        // second.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `todo_items`");
      }

      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        // Removes FTS sync triggers before migrating. This schema has no FTS table.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(4);
        // The 1 marks id as the first, and only, primary key column.
        columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("isChecked", new TableInfo.Column("isChecked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("widgetId", new TableInfo.Column("widgetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo expected = new TableInfo("todo_items", columns,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo existing = TableInfo.read(connection, "todo_items");
        // A false result makes opening the database fail with this message.
        if (!expected.equals(existing)) {
          return new RoomOpenDelegate.ValidationResult(false, "todo_items(com.renroza.nothing.widgetspro.helper.TodoItem).\n"
              + " Expected:\n" + expected + "\n"
              + " Found:\n" + existing);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0),
        new HashMap<String, Set<String>>(0), "todo_items");
  }

  @Override
  public void clearAllTables() {
    super.performClear(false, "todo_items");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> converters = new HashMap<Class<?>, List<Class<?>>>();
    converters.put(TodoItemDao.class, TodoItemDao_Impl.getRequiredConverters());
    return converters;
  }

  @Override
  public TodoItemDao todoItemDao() {
    // Checked without the lock first. The lock makes sure only one DAO is ever built.
    if (_todoItemDao != null) {
      return _todoItemDao;
    }
    synchronized (this) {
      if (_todoItemDao == null) {
        _todoItemDao = new TodoItemDao_Impl(this);
      }
      return _todoItemDao;
    }
  }
}
