package com.renroza.nothing.widgetspro.helper;

/**
 * Passes an Integer id, together with the view model, to the view model's id handler.
 */
public final class TodoIdFunction implements S6.l_2 {
    public final TodoListViewModel viewModel;

    public TodoIdFunction(TodoListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override // S6.l_2
    public final Object invoke(Object obj) {
        return TodoListViewModel.handleItemId(this.viewModel, (Integer) obj);
    }
}
