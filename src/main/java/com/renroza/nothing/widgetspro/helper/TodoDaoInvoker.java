package com.renroza.nothing.widgetspro.helper;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

/**
 * Function applied with a connection object. Type 0 updates the item, 1 deletes it and any other
 * value inserts it.
 */
public final class TodoDaoInvoker implements Function1 {
    public final int type;
    public final TodoItemDao_Impl dao;
    public final TodoItem item;

    public TodoDaoInvoker(TodoItemDao_Impl dao, TodoItem item, int type) {
        this.type = type;
        this.dao = dao;
        this.item = item;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        int type = this.type;
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (type) {
            case 0:
                return TodoItemDao_Impl.runUpdate(this.dao, this.item, connection);
            case 1:
                return TodoItemDao_Impl.runDelete(this.dao, this.item, connection);
            default:
                return TodoItemDao_Impl.runInsert(this.dao, this.item, connection);
        }
    }
}
