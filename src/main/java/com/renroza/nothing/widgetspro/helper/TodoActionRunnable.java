package com.renroza.nothing.widgetspro.helper;

public final class TodoActionRunnable implements Runnable {
    public final int type;
    public final TodoListViewModel viewModel;
    public final TodoItem item;

    public TodoActionRunnable(TodoListViewModel viewModel, TodoItem item, int type) {
        this.type = type;
        this.viewModel = viewModel;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                TodoListViewModel.runUpdate(this.viewModel, this.item);
                return;
            case 1:
                TodoListViewModel.runDelete(this.viewModel, this.item);
                return;
            default:
                TodoListViewModel.runInsert(this.viewModel, this.item);
                return;
        }
    }
}
