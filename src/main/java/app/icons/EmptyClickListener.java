package app.icons;

import android.view.View;

/**
 * Click handler that deliberately does nothing.
 */
public final class EmptyClickListener implements View.OnClickListener{@Override public final void onClick(View view){}
}
