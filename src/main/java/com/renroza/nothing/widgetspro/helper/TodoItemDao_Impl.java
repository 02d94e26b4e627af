package com.renroza.nothing.widgetspro.helper;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import callbacks.PhotoFragment;
import queries.AllTodoItemsQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TodoItemDao_Impl implements TodoItemDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<TodoItem> __insertAdapterOfTodoItem;

  private final EntityDeleteOrUpdateAdapter<TodoItem> __deleteAdapterOfTodoItem;

  private final EntityDeleteOrUpdateAdapter<TodoItem> __updateAdapterOfTodoItem;

  public TodoItemDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTodoItem = new EntityInsertAdapter<TodoItem>() {
      @Override
      public String createQuery() {
        // Binding 0 as the id makes nullif turn it into NULL, so SQLite assigns a new rowid; an
        // item with a nonzero id is inserted under that exact id and aborts on a clash.
        return "INSERT OR ABORT INTO `todo_items` (`id`,`text`,`isChecked`,`widgetId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SQLiteStatement statement, final TodoItem entity) {
        // Slots 1, 3 and 4 are bound by position and must match the column order in the INSERT
        // text above.
        statement.bindLong(1, entity.getId());
        if (entity.getText() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getText());
        }
        // The boolean is stored as an integer, 1 for checked and 0 for unchecked; the read paths
        // map any nonzero value back to true.
        final int _tmp = entity.isChecked() ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.getWidgetId());
      }
    };
    this.__deleteAdapterOfTodoItem = new EntityDeleteOrUpdateAdapter<TodoItem>() {
      @Override
      public String createQuery() {
        return "DELETE FROM `todo_items` WHERE `id` = ?";
      }

      @Override
      public void bind(final SQLiteStatement statement, final TodoItem entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfTodoItem = new EntityDeleteOrUpdateAdapter<TodoItem>() {
      @Override
      public String createQuery() {
        // The id is both set and matched, so the row to change is found by the entity's current
        // id; an entity whose id matches no row changes nothing.
        return "UPDATE OR ABORT `todo_items` SET `id` = ?,`text` = ?,`isChecked` = ?,`widgetId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SQLiteStatement statement, final TodoItem entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getText() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getText());
        }
        final int _tmp = entity.isChecked() ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.getWidgetId());
        // Slot 5 feeds the WHERE clause, so it has to carry the same id as slot 1.
        statement.bindLong(5, entity.getId());
      }
    };
  }

  @Override
  public long insert(final TodoItem item) {
    int i = 0 ^ 1;
    // The boxed result is the row id returned by the insert adapter, unboxed here to long.
    return (Long) DBUtil.performBlocking(__db, false, true, new TodoDaoInvoker(this, item, 2));
  }

  private Long insertItemBody(final TodoItem item, SQLiteConnection _connection) {
    return __insertAdapterOfTodoItem.insertAndReturnId(_connection, item);
  }

  @Override
  public void update(final TodoItem item) {
    DBUtil.performBlocking(__db, false, true, new TodoDaoInvoker(this, item, 0));
  }

  @Override
  public void delete(final TodoItem item) {
    DBUtil.performBlocking(__db, false, true, new TodoDaoInvoker(this, item, 1));
  }

  @Override
  public LiveData<List<TodoItem>> getTodoItemsForWidget(final int widgetId) {
    final InvalidationTracker invalidationTracker = __db.getInvalidationTracker();
    final String[] tableNames = new String[]{"todo_items"};
    // The number passed with the widget id selects which body the task object runs; it must stay
    // in step with the dispatch in that class.
    final PhotoFragment query = new PhotoFragment(widgetId, 5);
    return invalidationTracker.createLiveData(tableNames, false, query);
  }

  private static List lambdaTodoItemsForWidgetBody(int widgetId, SQLiteConnection _connection) {
    try {
      // Unchecked items sort ahead of checked ones, with ties ordered by id, so the widget list
      // keeps a steady order between reloads.
      final String _sql = "SELECT * FROM todo_items WHERE widgetId = ? ORDER BY isChecked ASC, id ASC";
      SQLiteStatement _stmt2 = _connection.prepare(_sql);
      long temp = widgetId;
      try {
        _stmt2.bindLong(1, temp);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "id");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "text");
        final int _columnIndexOfIsChecked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "isChecked");
        final int _columnIndexOfWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "widgetId");
        final List<TodoItem> _result = new ArrayList<TodoItem>();
        // Each pass reads one row; when no row matches, the loop never runs and an empty list is
        // returned rather than null.
        while (_stmt2.step()) {
          final TodoItem _item;
          final String _tmpText;
          if (_stmt2.isNull(_columnIndexOfText)) {
            _tmpText = null;
          } else {
            _tmpText = _stmt2.getText(_columnIndexOfText);
          }
          final boolean _tmpIsChecked;
          final int _tmp_1 = (int) (_stmt2.getLong(_columnIndexOfIsChecked));
          _tmpIsChecked = _tmp_1 != 0;
          final int _tmpWidgetId = (int) (_stmt2.getLong(_columnIndexOfWidgetId));
          _item = new TodoItem(_tmpText,_tmpIsChecked,_tmpWidgetId);
          // The id is not a constructor argument, so it is set after construction from the id
          // column.
          _item.setId((int) (_stmt2.getLong(_columnIndexOfId)));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt2.close();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public List<TodoItem> getTodoItemsForWidgetSync(final int widgetId) {
    // This call is the blocking read used from the widget factory's background thread; the boolean
    // flags differ from the write calls, which pass false then true.
    return (List<TodoItem>) DBUtil.performBlocking(__db, true, false, new PhotoFragment(widgetId, 3));
  }

  private static List lambdaTodoItemsForWidgetSyncBody(int widgetId, SQLiteConnection _connection) {
    try {
      final String _sql = "SELECT * FROM todo_items WHERE widgetId = ? ORDER BY isChecked ASC, id ASC";
      SQLiteStatement _stmt2 = _connection.prepare(_sql);
      long temp = widgetId;
      try {
        _stmt2.bindLong(1, temp);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "id");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "text");
        final int _columnIndexOfIsChecked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "isChecked");
        final int _columnIndexOfWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "widgetId");
        final List<TodoItem> _result = new ArrayList<TodoItem>();
        while (_stmt2.step()) {
          final TodoItem _item;
          final String _tmpText;
          if (_stmt2.isNull(_columnIndexOfText)) {
            _tmpText = null;
          } else {
            _tmpText = _stmt2.getText(_columnIndexOfText);
          }
          final boolean _tmpIsChecked;
          final int _tmp_1 = (int) (_stmt2.getLong(_columnIndexOfIsChecked));
          _tmpIsChecked = _tmp_1 != 0;
          final int _tmpWidgetId = (int) (_stmt2.getLong(_columnIndexOfWidgetId));
          _item = new TodoItem(_tmpText,_tmpIsChecked,_tmpWidgetId);
          _item.setId((int) (_stmt2.getLong(_columnIndexOfId)));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt2.close();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public TodoItem getItemById(final int id) {
    return (TodoItem) DBUtil.performBlocking(__db, true, false, new PhotoFragment(id, 4));
  }

  private static TodoItem lambdaItemByIdBody(int id, SQLiteConnection _connection) {
    try {
      final String _sql = "SELECT * FROM todo_items WHERE id = ?";
      SQLiteStatement _stmt2 = _connection.prepare(_sql);
      long temp = id;
      try {
        _stmt2.bindLong(1, temp);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "id");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "text");
        final int _columnIndexOfIsChecked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "isChecked");
        final int _columnIndexOfWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "widgetId");
        final TodoItem _result;
        // At most one row can match the id; if none does, the method returns null, so callers must
        // check for it.
        if (_stmt2.step()) {
          final String _tmpText;
          if (_stmt2.isNull(_columnIndexOfText)) {
            _tmpText = null;
          } else {
            _tmpText = _stmt2.getText(_columnIndexOfText);
          }
          final boolean _tmpIsChecked;
          final int _tmp = (int) (_stmt2.getLong(_columnIndexOfIsChecked));
          _tmpIsChecked = _tmp != 0;
          final int _tmpWidgetId = (int) (_stmt2.getLong(_columnIndexOfWidgetId));
          _result = new TodoItem(_tmpText,_tmpIsChecked,_tmpWidgetId);
          _result.setId((int) (_stmt2.getLong(_columnIndexOfId)));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt2.close();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public int getItemCountForWidget(final int widgetId) {
    return (Integer) DBUtil.performBlocking(__db, true, false, new PhotoFragment(widgetId, 2));
  }

  private static Integer lambdaItemCountBody(int widgetId, SQLiteConnection _connection) {
    try {
      final String _sql = "SELECT COUNT(*) FROM todo_items WHERE widgetId = ?";
      SQLiteStatement _stmt2 = _connection.prepare(_sql);
      long temp = widgetId;
      try {
        _stmt2.bindLong(1, temp);
        final Integer _result;
        // COUNT(*) always yields one row, so the zero branch is a fallback only.
        if (_stmt2.step()) {
          final int _tmp = (int) (_stmt2.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt2.close();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public void createDefaultItemForWidget(final int widgetId) {
    DBUtil.performBlocking(__db, false, true, new PhotoFragment(widgetId, 1));
  }

  private static Object lambdaInsertDefaultItemBody(int widgetId, SQLiteConnection _connection) {
    try {
      // The id column is left out, so SQLite assigns it; the text and unchecked state are fixed
      // literals and only the widget id is bound.
      final String _sql = "INSERT INTO todo_items (text, isChecked, widgetId) VALUES ('Tap to edit this item', 0, ?)";
      SQLiteStatement _stmt2 = _connection.prepare(_sql);
      long temp = widgetId;
      try {
        _stmt2.bindLong(1, temp);
        // The step runs the insert; its result is ignored since an INSERT yields no rows.
        _stmt2.step();
        return null;
      } finally {
        _stmt2.close();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public LiveData<List<TodoItem>> getAllTodoItems() {
    final InvalidationTracker invalidationTracker = __db.getInvalidationTracker();
    final String[] tableNames = new String[]{"todo_items"};
    // The number passed here picks the live variant of the all-items body, and 4 in the sync call
    // picks the blocking variant; both must match the task class's dispatch.
    final AllTodoItemsQuery query = new AllTodoItemsQuery(5);
    return invalidationTracker.createLiveData(tableNames, false, query);
  }

  private static List lambdaAllTodoItemsBody(SQLiteConnection _connection) {
    try {
      final String _sql = "SELECT * FROM todo_items ORDER BY isChecked ASC, id ASC";
      SQLiteStatement _stmt2 = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "id");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "text");
        final int _columnIndexOfIsChecked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "isChecked");
        final int _columnIndexOfWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "widgetId");
        final List<TodoItem> _result = new ArrayList<TodoItem>();
        while (_stmt2.step()) {
          final TodoItem _item;
          final String _tmpText;
          if (_stmt2.isNull(_columnIndexOfText)) {
            _tmpText = null;
          } else {
            _tmpText = _stmt2.getText(_columnIndexOfText);
          }
          final boolean _tmpIsChecked;
          final int _tmp = (int) (_stmt2.getLong(_columnIndexOfIsChecked));
          _tmpIsChecked = _tmp != 0;
          final int _tmpWidgetId = (int) (_stmt2.getLong(_columnIndexOfWidgetId));
          _item = new TodoItem(_tmpText,_tmpIsChecked,_tmpWidgetId);
          _item.setId((int) (_stmt2.getLong(_columnIndexOfId)));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt2.close();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public List<TodoItem> getAllTodoItemsSync() {
    int i = 5 | 1;
    return (List<TodoItem>) DBUtil.performBlocking(__db, true, false, new AllTodoItemsQuery(4));
  }

  private static List lambdaAllTodoItemsSyncBody(SQLiteConnection _connection) {
    try {
      final String _sql = "SELECT * FROM todo_items ORDER BY isChecked ASC, id ASC";
      SQLiteStatement _stmt2 = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "id");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "text");
        final int _columnIndexOfIsChecked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "isChecked");
        final int _columnIndexOfWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt2, "widgetId");
        final List<TodoItem> _result = new ArrayList<TodoItem>();
        while (_stmt2.step()) {
          final TodoItem _item;
          final String _tmpText;
          if (_stmt2.isNull(_columnIndexOfText)) {
            _tmpText = null;
          } else {
            _tmpText = _stmt2.getText(_columnIndexOfText);
          }
          final boolean _tmpIsChecked;
          final int _tmp = (int) (_stmt2.getLong(_columnIndexOfIsChecked));
          _tmpIsChecked = _tmp != 0;
          final int _tmpWidgetId = (int) (_stmt2.getLong(_columnIndexOfWidgetId));
          _item = new TodoItem(_tmpText,_tmpIsChecked,_tmpWidgetId);
          _item.setId((int) (_stmt2.getLong(_columnIndexOfId)));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt2.close();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private Object updateItemBody(final TodoItem item, SQLiteConnection _connection) {
    __updateAdapterOfTodoItem.handle(_connection, item);
    return null;
  }

  private Object deleteItemBody(final TodoItem item, SQLiteConnection _connection) {
    __deleteAdapterOfTodoItem.handle(_connection, item);
    return null;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Entry points called by the task classes passed to the database
  public static Integer runGetItemCountForWidget(int widgetId, SQLiteConnection _connection) {
    return lambdaItemCountBody(widgetId, _connection);
  }

  public static List runGetAllTodoItemsSync(SQLiteConnection _connection) {
    return lambdaAllTodoItemsSyncBody(_connection);
  }

  public static List runGetTodoItemsForWidgetSync(int widgetId, SQLiteConnection _connection) {
    return lambdaTodoItemsForWidgetSyncBody(widgetId, _connection);
  }

  public static List runGetAllTodoItems(SQLiteConnection _connection) {
    return lambdaAllTodoItemsBody(_connection);
  }

  public static TodoItem runGetItemById(int id, SQLiteConnection _connection) {
    return lambdaItemByIdBody(id, _connection);
  }

  public static Long runInsert(TodoItemDao_Impl impl, TodoItem item, SQLiteConnection _connection) {
    return impl.insertItemBody(item, _connection);
  }

  public static Object runCreateDefaultItemForWidget(int widgetId, SQLiteConnection _connection) {
    return lambdaInsertDefaultItemBody(widgetId, _connection);
  }

  public static Object runUpdate(TodoItemDao_Impl impl, TodoItem item, SQLiteConnection _connection) {
    return impl.updateItemBody(item, _connection);
  }

  public static List runGetTodoItemsForWidget(int widgetId, SQLiteConnection _connection) {
    return lambdaTodoItemsForWidgetBody(widgetId, _connection);
  }

  public static Object runDelete(TodoItemDao_Impl impl, TodoItem item, SQLiteConnection _connection) {
    return impl.deleteItemBody(item, _connection);
  }

  /**
   * The unchecked generic cast lets a checked exception leave through a method with no throws
   * clause, so database errors reach callers unwrapped.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
    throw (T) th;
  }
}
