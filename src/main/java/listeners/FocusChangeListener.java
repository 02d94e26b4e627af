package listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Focus listener of the search fields of the app selection screens; kind names the screen
 * (2 AppSelectActivity, 3 CalcSelectActivity, 4 CalendarSelectActivity, 5 GallerySelectActivity,
 * 7 WeatherAppSelectActivity). Their editor listeners clear the field's focus after a search: when
 * the field loses focus the soft keyboard is put away, on every screen alike.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Activity host;

    public FocusChangeListener(int kind, Activity host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus needs nothing; only losing it puts the keyboard away.
        if (hasFocus) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard even when it was shown explicitly, not only when it was
            // opened implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
