package com.renroza.nothing.widgetspro.helper;

import kotlin.jvm.functions.Function1;

/**
 * Passes an Integer id, together with the view model, to the view model's id handler.
 */
public final class TodoIdFunction implements Function1 {
    public final TodoListViewModel viewModel;

    public TodoIdFunction(TodoListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override // Function1
    public final Object invoke(Object widgetId) {
        return TodoListViewModel.handleItemId(this.viewModel, (Integer) widgetId);
    }
}
