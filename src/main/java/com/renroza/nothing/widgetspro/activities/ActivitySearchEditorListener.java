package com.renroza.nothing.widgetspro.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Routes an editor action to one of several activities, chosen by kind; the target passed in must
 * be the activity type that kind casts to, or the cast throws ClassCastException.
 */
public final class ActivitySearchEditorListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final AppCompatActivity target;

    public ActivitySearchEditorListener(int kind, AppCompatActivity target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * @noinspection ExtractMethodRecommender
     */
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Kinds 0 to 6 are listed; any other value falls to the default branch and is treated as a
        // WeatherAppSelectActivity.
        switch (this.kind) {
            case 0:
                AppSelectActivity activity = (AppSelectActivity) this.target;
                // Either the IME search action or a hardware Enter key runs the search; event is
                // null for IME actions, so it is checked before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    activity.filterApps(activity.searchInput.getText().toString());
                    // Clearing focus after filtering ends editing on the search box.
                    activity.searchInput.clearFocus();
                    // Returning true consumes the action; false lets the default editor handling
                    // run.
                    return true;
                } else {
                    return false;
                }
            case 1:
                CalcSelectActivity activity2 = (CalcSelectActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    activity2.applyFilter(activity2.searchInput.getText().toString());
                    activity2.searchInput.clearFocus();
                    return true;
                } else {
                    return false;
                }
            case 2:
                CalendarSelectActivity activity3 = (CalendarSelectActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    activity3.applyFilter(activity3.searchInput.getText().toString());
                    activity3.searchInput.clearFocus();
                    return true;
                } else {
                    return false;
                }

            case 3:
                GallerySelectActivity activity4 = (GallerySelectActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    activity4.filterApps(activity4.searchInput.getText().toString());
                    activity4.searchInput.clearFocus();
                    return true;
                } else {
                    return false;
                }

            case 4:
                NoteActivity noteActivity = (NoteActivity) this.target;
                // Note editors only react to the IME done action, not to Enter keys, so Enter can
                // still insert text.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    noteActivity.saveNote();
                    return true;
                }
                return false;
            case 5:
                NoteActivityR noteActivityR = (NoteActivityR) this.target;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    noteActivityR.saveNote();
                    return true;
                }
                return false;
            case 6:
                TikTokSelectActivity activity6 = (TikTokSelectActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    activity6.queryApps(activity6.searchInput.getText().toString());
                    activity6.searchInput.clearFocus();
                    return true;
                } else {
                    return false;
                }
            default:
                WeatherAppSelectActivity activity7 = (WeatherAppSelectActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    activity7.filterAppsInBackground(activity7.searchInput.getText().toString());
                    activity7.searchInput.clearFocus();
                    return true;
                } else {
                    return false;
                }
        }
    }
}
