package callbacks;

import androidx.sqlite.SQLiteConnection;

import com.renroza.nothing.widgetspro.helper.TodoItemDao_Impl;

import kotlin.jvm.functions.Function1;

/**
 * Task run by the database with a connection: the kind picks which to-do query body runs with the
 * given value (a widget id, or an item id for kind 4).
 */
public final class PhotoFragment implements Function1 {
    public final int value;
    public final int kind;

    public PhotoFragment(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // The database passes a connection, so the argument must be an SQLiteConnection.
        SQLiteConnection connection = (SQLiteConnection) obj;
        // Kinds 1 to 4 are named; any other value runs runGetTodoItemsForWidget. The result is
        // returned untyped, so the caller must cast to what the chosen query yields.
        switch (this.kind) {
            case 1:
                return TodoItemDao_Impl.runCreateDefaultItemForWidget(this.value, connection);
            case 2:
                return TodoItemDao_Impl.runGetItemCountForWidget(this.value, connection);
            case 3:
                return TodoItemDao_Impl.runGetTodoItemsForWidgetSync(this.value, connection);
            case 4:
                return TodoItemDao_Impl.runGetItemById(this.value, connection);
            default:
                return TodoItemDao_Impl.runGetTodoItemsForWidget(this.value, connection);
        }
    }
}
