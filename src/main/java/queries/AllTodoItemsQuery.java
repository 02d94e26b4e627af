package queries;

import androidx.sqlite.SQLiteConnection;

import com.renroza.nothing.widgetspro.helper.TodoItemDao_Impl;

import kotlin.jvm.functions.Function1;

/**
 * Task run by the database with a connection: kind 4 reads all to-do items for a blocking call,
 * any other kind for the live list.
 */
public final class AllTodoItemsQuery implements Function1 {
    public final int kind;

    public AllTodoItemsQuery(int kind) {
        this.kind = kind;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // Any argument other than a SQLiteConnection throws ClassCastException.
        SQLiteConnection connection = (SQLiteConnection) obj;
        // Only kind 4 takes the synchronous read; every other value, unknown ones included, goes
        // to runGetAllTodoItems.
        if (this.kind == 4) {
            return TodoItemDao_Impl.runGetAllTodoItemsSync(connection);
        }
        return TodoItemDao_Impl.runGetAllTodoItems(connection);
    }
}
