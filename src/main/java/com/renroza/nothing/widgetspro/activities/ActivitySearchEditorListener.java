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
                AppSelectActivity clockActivity = (AppSelectActivity) this.target;
                // Either the IME search action or a hardware Enter key runs the search; event is
                // null for IME actions, so it is checked before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    clockActivity.filterApps(clockActivity.searchInput.getText().toString());
                    // Clearing focus after filtering ends editing on the search box.
                    clockActivity.searchInput.clearFocus();
                    // Returning true consumes the action; false lets the default editor handling
                    // run.
                    return true;
                } else {
                    return false;
                }
            case 1:
                CalcSelectActivity calcActivity = (CalcSelectActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    calcActivity.applyFilter(calcActivity.searchInput.getText().toString());
                    calcActivity.searchInput.clearFocus();
                    return true;
                } else {
                    return false;
                }
            case 2:
                CalendarSelectActivity calendarActivity = (CalendarSelectActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    calendarActivity.applyFilter(calendarActivity.searchInput.getText().toString());
                    calendarActivity.searchInput.clearFocus();
                    return true;
                } else {
                    return false;
                }

            case 3:
                GallerySelectActivity galleryActivity = (GallerySelectActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    galleryActivity.filterApps(galleryActivity.searchInput.getText().toString());
                    galleryActivity.searchInput.clearFocus();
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
                TikTokSelectActivity tikTokActivity = (TikTokSelectActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    tikTokActivity.queryApps(tikTokActivity.searchInput.getText().toString());
                    tikTokActivity.searchInput.clearFocus();
                    return true;
                } else {
                    return false;
                }
            default:
                WeatherAppSelectActivity weatherActivity = (WeatherAppSelectActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    weatherActivity.filterAppsInBackground(weatherActivity.searchInput.getText().toString());
                    weatherActivity.searchInput.clearFocus();
                    return true;
                } else {
                    return false;
                }
        }
    }
}
