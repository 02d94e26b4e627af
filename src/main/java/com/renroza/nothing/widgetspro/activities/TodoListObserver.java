package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProviderR;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

public final class TodoListObserver implements Observer {
    public final int kind;
    public final AppCompatActivity target;

    public TodoListObserver(int kind, AppCompatActivity target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * @noinspection ExtractMethodRecommender
     */
    @Override
    public final void onChanged(Object value) {
        List todos = (List) value;
        switch (this.kind) {
            case 0:
                TodoListActivity todoListActivity = (TodoListActivity) this.target;
                TodoAdapter todoAdapter = todoListActivity.adapter;
                // The adapter uses the observed list directly, and a full refresh redraws every
                // row.
                todoAdapter.items = todos;
                todoAdapter.notifyDataSetChanged();
                Intent updateIntent = new Intent(todoListActivity, TodoListWidgetProvider.class);
                // The explicit broadcast tells the widget provider to reload; the action string
                // and the widget_id extra must match what the provider reads.
                updateIntent.setAction("com.example.todowidget.ACTION_DATA_UPDATED");
                updateIntent.putExtra("widget_id", todoListActivity.widgetId);
                todoListActivity.sendBroadcast(updateIntent);
                break;
            default:
                TodoListActivity2 todoListActivity2 = (TodoListActivity2) this.target;
                TodoAdapter adapter = todoListActivity2.adapter;
                adapter.items = todos;
                adapter.notifyDataSetChanged();
                Intent updateIntent2 = new Intent(todoListActivity2, TodoListWidgetProviderR.class);
                updateIntent2.setAction("com.example.todowidget.ACTION_DATA_UPDATED");
                updateIntent2.putExtra("widget_id", todoListActivity2.widgetId);
                todoListActivity2.sendBroadcast(updateIntent2);
        }
    }
}
