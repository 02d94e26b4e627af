package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.TodoListViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import androidx.appcompat.app.AppCompatActivity;

public class TodoListActivity2 extends AppCompatActivity {

    public static final int defaultWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public TodoListViewModel viewModel;
    public TodoAdapter adapter;
    /**
     * Stays INVALID_APPWIDGET_ID when neither extra is present.
     */
    public int widgetId = defaultWidgetId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todo_list_activity);

        Intent intent = getIntent();

        // Read the widget ID from whichever of the two extra names is present
        if (intent.hasExtra("widget_id")) {
            // "widget_id" takes priority over "appWidgetId" when both are present.
            widgetId =
                    intent.getIntExtra(
                            "widget_id",
                            AppWidgetManager.INVALID_APPWIDGET_ID);
        } else if (intent.hasExtra("appWidgetId")) {
            widgetId =
                    intent.getIntExtra(
                            "appWidgetId",
                            AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Log for debugging
        Log.d("TodoListActivity2", "Activity created for widget ID: " + widgetId);

        // Set title to include widget ID
        if (widgetId > 0) {
            // Only positive ids change the title; the invalid default leaves the app name.
            setTitle(getString(R.string.app_name) + " #" + widgetId);
        }

        // Initialize ViewModel
        viewModel =
                new ViewModelProvider(
                        getViewModelStore(),
                        getDefaultViewModelProviderFactory(),
                        getDefaultViewModelCreationExtras()).get(TodoListViewModel.class);
        // Set before the item observer is registered so the list reflects this widget.
        viewModel.setWidgetId(widgetId);

        // Set up Recycler View
        RecyclerView todoList = findViewById(R.id.todoList);
        todoList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TodoAdapter(this);
        todoList.setAdapter(adapter);

        // Set up FAB
        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> {
            EditText input = new EditText(this);
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Add Task")
                    .setView(input)
                    .setPositiveButton("Add", (dialog, which) -> {
                        // Whitespace-only entries are trimmed to empty and dropped.
                        String text = input.getText().toString().trim();
                        if (!text.isEmpty()) {
                            viewModel.addTodoItem(text);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        });

        // Observe changes in to-do items
        viewModel.getTodoItemsForWidget().observe(this, new TodoListObserver(1, this));
    }
}
