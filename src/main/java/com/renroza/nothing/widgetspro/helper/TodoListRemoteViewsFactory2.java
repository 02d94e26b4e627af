package com.renroza.nothing.widgetspro.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProviderR;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Rows of TodoListWidgetProviderR, written after its twin TodoListRemoteViewsFactory: the items of
 * one widget from the to-do database, checked ones struck through, each row toggling its item.
 */
public class TodoListRemoteViewsFactory2 implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = "TodoRemoteFactory";

    private Context context;
    private final int widgetId;
    /**
     * The list object is never replaced, only cleared and refilled, which is why it can double as
     * the lock for the swap in loadItemsFromDatabase.
     */
    private List<TodoItem> todoItems;
    /**
     * A single thread means reload tasks run one at a time, in the order they were queued.
     */
    private final ExecutorService executor;
    private final Handler mainHandler;


    public TodoListRemoteViewsFactory2(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
        this.todoItems = new ArrayList<>();

        // Create a single thread executor for background tasks
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());

        Log.d(TAG, "Factory created for widget ID: " + widgetId);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate called for widget ID: " + widgetId);
    }

    @Override
    public void onDataSetChanged() {
        Log.d(TAG, "onDataSetChanged called for widget ID: " + widgetId);

        // Use a synchronous approach to ensure data is loaded before returning
        final Object lock = new Object();
        // The lock is held before the task is queued, and wait releases it, so the background
        // notify cannot run before the wait starts and be lost.
        synchronized (lock) {
            // The task runs on the executor thread and can enter synchronized (lock) only once the
            // caller's wait has released the monitor.
            executor.execute(() -> {
                try {
                    // loadItemsFromDatabase catches its own exceptions and returns normally, so
                    // the notify inside the try block is the one that normally runs.
                    loadItemsFromDatabase();
                    synchronized (lock) {
                        // Notify is sent on success and on failure alike, so the waiting caller is
                        // released either way rather than waiting out the timeout.
                        lock.notify();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error loading data", e);
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            });

            // Wait for data loading to complete
            try {
                // After five seconds this returns even if loading has not finished, leaving the
                // previous list in place for this round.
                lock.wait(5000); // Wait up to 5 seconds
            } catch (InterruptedException e) {
                // On interrupt the method returns at once; the background load may still finish
                // later and swap in the new list.
                Log.e(TAG, "Interrupted while waiting for data", e);
            }
        }
    }

    private void loadItemsFromDatabase() {
        try {
            // Create a fresh list
            List<TodoItem> freshList = new ArrayList<>();

            // Get items directly from database
            TodoDatabase db = TodoDatabase.getInstance(context);
            // This is a blocking query, which is acceptable because it runs on the executor thread
            // rather than the caller's.
            List<TodoItem> items = db.todoItemDao().getTodoItemsForWidgetSync(widgetId);
            Log.d(TAG, "Loaded " + items.size() + " items for widget ID: " + widgetId);

            for (TodoItem item : items) {
                // Copy each item into a new TodoItem
                TodoItem newItem = new TodoItem(item.getText(), item.isChecked(), item.getWidgetId());
                // The constructor takes no id, so setId restores it; getItemId and the click
                // extras both depend on the real row id.
                newItem.setId(item.getId());
                freshList.add(newItem);
            }

            // Replace the list
            synchronized (todoItems) {
                todoItems.clear();
                todoItems.addAll(freshList);
            }

            // Log the items for debugging
            for (int i = 0; i < todoItems.size(); i++) {
                TodoItem item = todoItems.get(i);
                Log.d(TAG, "Item " + i + ": ID=" + item.getId() +
                        ", Text=" + item.getText() +
                        ", Checked=" + item.isChecked() +
                        ", WidgetID=" + item.getWidgetId());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading todo items", e);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy called for widget ID: " + widgetId);
        todoItems.clear();
        // After shutdown the executor accepts no more tasks, so onDataSetChanged must not be
        // called on this instance afterwards.
        executor.shutdown();
    }

    @Override
    public int getCount() {
        return todoItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Log.d(TAG, "getViewAt position: " + position + " for widget ID: " + widgetId);

        // A position outside the current list returns null, since the list may have shrunk after a
        // reload.
        if (position < 0 || position >= todoItems.size()) {
            return null;
        }

        TodoItem item = todoItems.get(position);
        Log.d(TAG, "Creating view for item ID: " + item.getId() + ", checked: " + item.isChecked());

        // Get shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Check if widget is enabled
        if (!sharedPreferences.getBoolean(TodoListWidgetProviderR.class.getSimpleName(), false)) {
            // Widget disabled - show activation layout
            views = new RemoteViews(context.getPackageName(), R.layout.widget_activation);

            // Set click listener for activation
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 with FLAG_UPDATE_CURRENT means every row shares one PendingIntent,
            // and each call refreshes that same intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.activation_widget_main, pendingIntent);
        } else if (sharedPreferences.getBoolean("material_you", false)) {
            // Widget enabled with Material You theme
            views = new RemoteViews(context.getPackageName(), R.layout.todo_item_layout_material_you);
        } else {
            // Widget enabled with normal theme
            views = new RemoteViews(context.getPackageName(), R.layout.todo_item_layout);
        }

        // Set item text
        views.setTextViewText(R.id.todo_item_text, item.getText());

        // Set checkbox state
        views.setCompoundButtonChecked(R.id.todo_item_checkbox, item.isChecked());

        // Apply strikethrough effect for checked items
        if (item.isChecked()) {
            // setPaintFlags replaces all flags rather than adding to them, so anti-aliasing is
            // passed explicitly. Passing only ANTI_ALIAS_FLAG in the else branch is what removes
            // the strike-through when an item is unchecked.
            views.setInt(R.id.todo_item_text, "setPaintFlags",
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            views.setTextColor(R.id.todo_item_text,
                    context.getResources().getColor(R.color.gray_500));
        } else {
            views.setInt(R.id.todo_item_text, "setPaintFlags",
                    Paint.ANTI_ALIAS_FLAG);
            views.setTextColor(R.id.todo_item_text,
                    context.getResources().getColor(R.color.primary_txt));
        }

        // Extras for click handling
        final Intent fillInIntent = new Intent();
        fillInIntent.putExtra("item_id", item.getId());
        fillInIntent.putExtra("widget_id", widgetId);

        // Also put the extras in a bundle
        Bundle extras = new Bundle();
        extras.putInt("item_id", item.getId());
        extras.putInt("widget_id", widgetId);
        // The bundle holds the same keys and values as the putExtra calls, so the receiver gets
        // identical extras whichever way it reads them.
        fillInIntent.putExtras(extras);

        // Set click listener for the entire item
        views.setOnClickFillInIntent(R.id.todo_item_layout, fillInIntent);

        // Set click listener for the checkbox
        views.setOnClickFillInIntent(R.id.todo_item_checkbox, fillInIntent);

        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null; // Default loading view
    }

    @Override
    public int getViewTypeCount() {
        // Three view types, matching the three layouts getViewAt can return: activation, Material
        // You and normal.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < todoItems.size()) {
            return todoItems.get(position).getId();
        }
        // Out of range, the position itself is returned as the id, which could match a real item
        // id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from database row ids, so a given row keeps its id across reloads.
        return true;
    }
}
