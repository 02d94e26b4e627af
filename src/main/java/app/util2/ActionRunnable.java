package app.util2;

import android.view.View;

import com.renroza.nothing.widgetspro.helper.TodoListViewModel;
import com.google.android.material.sidesheet.SideSheetBehavior;

public final class ActionRunnable implements Runnable {
  public final int kind;
  public final Object target;
  public final int value;

  /**
   * Arguments come in the order value, kind, target, unlike the field order.
   */
  public ActionRunnable(int value, int kind, Object target) {
    this.kind = kind;
    this.target = target;
    this.value = value;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        ((ButtonClickListener3) target).onFailure(value);
        return;
      case 1:
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) target;
        // Skipped when no view is available, so z is never called with null.
        View view = (View) sideSheetBehavior.p.get();
        if (view != null) {
          sideSheetBehavior.z(view, value, false);
          return;
        }
        return;
      default:
        TodoListViewModel.handleItem((TodoListViewModel) target, value);
        return;
    }
  }
}
