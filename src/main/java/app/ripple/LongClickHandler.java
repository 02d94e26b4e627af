package app.ripple;

import android.view.View;

public final class LongClickHandler implements View.OnLongClickListener {
  public final l_2 rippleView;

  public LongClickHandler(l_2 view) {
    rippleView = view;
  }

  /**
   * Consumes the long press only when o0 is set and the point (j0, k0) lies inside y. Otherwise it
   * returns false so normal handling continues.
   */
  @Override
  public final boolean onLongClick(View v) {
    if (rippleView.o0 == null
        || !rippleView.y.contains((int) rippleView.j0, (int) rippleView.k0)) {
      return false;
    }
    rippleView.o0.A(rippleView);
    return true;
  }
}
