package com.renroza.nothing.widgetspro.helper;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the to-do list of the widget the screen was opened for; writes go to the database on one
 * background thread, reads come back as live data that follows the widget id.
 */
public class TodoListViewModel extends AndroidViewModel {

    private final TodoItemDao dao;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MutableLiveData<Integer> widgetId = new MutableLiveData<>();
    private final LiveData<List<TodoItem>> todoItemsForWidget;

    /**
     * Writes run on a single background thread, one at a time in the order they were submitted.
     */
    public TodoListViewModel(Application application) {
        super(application);
        dao = TodoDatabase.getInstance(application).todoItemDao();
        TodoIdFunction itemsForId = new TodoIdFunction(this);
        // The list emits nothing until setWidgetId is first called; a new id drops the old query
        // and follows the new one.
        todoItemsForWidget = Transformations.switchMap(widgetId,
                id -> (LiveData<List<TodoItem>>) itemsForId.invoke(id));
    }

    /**
     * LiveData.setValue must be called on the main thread.
     */
    public void setWidgetId(int id) {
        widgetId.setValue(id);
    }

    public LiveData<List<TodoItem>> getTodoItemsForWidget() {
        return todoItemsForWidget;
    }

    public void addTodoItem(String text) {
        // With no widget id set yet, the new item is filed under widget 0.
        Integer id = widgetId.getValue();
        executor.execute(new TodoActionRunnable(this, new TodoItem(text, false, id == null ? 0 : id), 2));
    }

    public void update(TodoItem item) {
        executor.execute(new TodoActionRunnable(this, item, 0));
    }

    public void delete(TodoItem item) {
        executor.execute(new TodoActionRunnable(this, item, 1));
    }

    public static LiveData<List<TodoItem>> handleItemId(TodoListViewModel viewModel, Integer id) {
        return viewModel.dao.getTodoItemsForWidget(id);
    }

    public static void runUpdate(TodoListViewModel viewModel, TodoItem item) {
        viewModel.dao.update(item);
    }

    public static void runDelete(TodoListViewModel viewModel, TodoItem item) {
        viewModel.dao.delete(item);
    }

    public static void runInsert(TodoListViewModel viewModel, TodoItem item) {
        viewModel.dao.insert(item);
    }

    /**
     * Writes already queued still run; a write submitted after shutdown is rejected by the
     * executor.
     */
    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
