package app.icons;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.renroza.nothing.widgetspro.activities.NoteEditActivity;
import com.renroza.nothing.widgetspro.activities.NoteEditActivity2;
import com.renroza.nothing.widgetspro.componants.creative.StyleNoteWidget;
import com.renroza.nothing.widgetspro.componants.creative.StyleNoteWidgetR;

/**
 * One click listener for several screens; the kind names the screen and the target is that screen.
 * 12 and 13 save the styled note of NoteEditActivity / NoteEditActivity2 for its widget
 * (StyleNoteWidget / StyleNoteWidgetR), redraw that widget and close the screen.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 12: {
                NoteEditActivity screen = (NoteEditActivity) this.target;
                saveStyleNote(screen, screen.noteId, screen.noteInput.getText().toString(), StyleNoteWidget.class);
                return;
            }
            case 13: {
                NoteEditActivity2 screen = (NoteEditActivity2) this.target;
                saveStyleNote(screen, screen.noteId, screen.noteInput.getText().toString(), StyleNoteWidgetR.class);
                return;
            }
            default:
                return;
        }
    }

    /** Stores the text under the key StyleNoteWidget(R) reads, asks that widget to redraw, and closes. */
    private static void saveStyleNote(android.app.Activity screen, int widgetId, String text, Class<?> provider) {
        PreferenceManager.getDefaultSharedPreferences(screen).edit()
                .putString("stylenotewidget_notetext_" + widgetId, text).apply();
        Intent update = new Intent(screen, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        screen.sendBroadcast(update);
        screen.finish();
    }
}
