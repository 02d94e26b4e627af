package com.renroza.nothing.widgetspro.helper;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the to-do list of one widget instance (table todo_items).
 */
@Entity(tableName = "todo_items")
public class TodoItem {

    /**
     * The id is 0 on a new item. The database assigns it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String text;
    /**
     * Stored as 0 or 1, so sorting by it puts unchecked items first.
     */
    private boolean isChecked;
    /**
     * There is no setter, so an item stays with the widget it was created for.
     */
    private int widgetId;

    public TodoItem(String text, boolean isChecked, int widgetId) {
        this.text = text;
        this.isChecked = isChecked;
        this.widgetId = widgetId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getWidgetId() {
        return widgetId;
    }
}
