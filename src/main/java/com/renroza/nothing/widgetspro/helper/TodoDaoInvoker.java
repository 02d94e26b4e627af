package com.renroza.nothing.widgetspro.helper;

/**
 * Function applied with a connection object. Type 0 updates the item, 1 deletes it and any other
 * value inserts it.
 */
public final class TodoDaoInvoker implements S6.l_2 {
    public final int type;
    public final TodoItemDao_Impl dao;
    public final TodoItem item;

    public TodoDaoInvoker(TodoItemDao_Impl dao, TodoItem item, int type) {
        this.type = type;
        this.dao = dao;
        this.item = item;
    }

    @Override // S6.l_2
    public final Object invoke(Object obj) {
        int type = this.type;
        B0.a_2 connection = (B0.a_2) obj;
        switch (type) {
            case 0:
                return TodoItemDao_Impl.updateItem(this.dao, this.item, connection);
            case 1:
                return TodoItemDao_Impl.deleteItem(this.dao, this.item, connection);
            default:
                return TodoItemDao_Impl.insertItem(this.dao, this.item, connection);
        }
    }
}
