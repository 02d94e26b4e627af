package com.renroza.nothing.widgetspro.helper;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Access to the todo_items table; TodoItemDao_Impl holds the queries.
 */
@Dao
public interface TodoItemDao {

    @Insert
    long insert(TodoItem item);

    /**
     * Update and delete match the row by id only. An unknown id changes nothing.
     */
    @Update
    void update(TodoItem item);

    @Delete
    void delete(TodoItem item);

    /**
     * Unchecked items come first, then oldest first. The synchronous twin uses the same order.
     */
    @Query("SELECT * FROM todo_items WHERE widgetId = :widgetId ORDER BY isChecked ASC, id ASC")
    LiveData<List<TodoItem>> getTodoItemsForWidget(int widgetId);

    /**
     * Blocking. Room refuses it on the main thread.
     */
    @Query("SELECT * FROM todo_items WHERE widgetId = :widgetId ORDER BY isChecked ASC, id ASC")
    List<TodoItem> getTodoItemsForWidgetSync(int widgetId);

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM todo_items WHERE id = :id")
    TodoItem getItemById(int id);

    @Query("SELECT COUNT(*) FROM todo_items WHERE widgetId = :widgetId")
    int getItemCountForWidget(int widgetId);

    @Query("INSERT INTO todo_items (text, isChecked, widgetId) VALUES ('Tap to edit this item', 0, :widgetId)")
    void createDefaultItemForWidget(int widgetId);

    @Query("SELECT * FROM todo_items ORDER BY isChecked ASC, id ASC")
    LiveData<List<TodoItem>> getAllTodoItems();

    @Query("SELECT * FROM todo_items ORDER BY isChecked ASC, id ASC")
    List<TodoItem> getAllTodoItemsSync();
}
