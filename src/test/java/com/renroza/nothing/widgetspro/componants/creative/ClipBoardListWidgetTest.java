package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ClipBoardActivity;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.renroza.nothing.widgetspro.services.ClipBoardWidgetService2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The clipboard list: entries added in ClipBoardActivity are the widget's rows, and a row tap copies its text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class ClipBoardListWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This binds the service as the launcher would, with the widget id in the intent.
     * onDataSetChanged runs before getCount because the factory loads its entries there. Building
     * a fresh factory on each call rereads what is stored at that moment.
     */
    private RemoteViewsService.RemoteViewsFactory rows(int id) {
        Intent bind = new Intent(app, ClipBoardWidgetService2.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService service = Robolectric.buildService(ClipBoardWidgetService2.class, bind).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(bind);
        factory.onDataSetChanged();
        return factory;
    }

    private String rowText(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // Applying the RemoteViews inflates a real row, so its text can be read the way the widget
        // shows it.
        View row = factory.getViewAt(position).apply(app, new FrameLayout(app));
        return ((TextView) row.findViewById(R.id.clip_item_text)).getText().toString();
    }

    @Test
    public void entryAddedInTheEditorBecomesARowAndATapCopiesIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ClipBoardListWidget", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(ClipBoardListWidget.class);
        // A newly placed widget starts with 5 entries, and the editor lists the same 5.
        assertEquals(5, rows(id).getCount());

        host.view(id).findViewById(R.id.note_pencil).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        ClipBoardActivity screen = Robolectric.buildActivity(ClipBoardActivity.class, edit).setup().get();
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.reminderList)).getAdapter().getItemCount());
        EditText field = screen.findViewById(R.id.contentEditText);
        // 51 characters is one over the 50 limit, so this add is refused with a toast and the
        // count stays at 5.
        field.setText("x".repeat(51));
        screen.findViewById(R.id.addButton).performClick();
        assertEquals("Maximum 50 characters allowed", ShadowToast.getTextOfLatestToast());
        field.setText("Wi-Fi password");
        screen.findViewById(R.id.addButton).performClick();
        // Idling lets the save and the widget update posted to the main looper run before the rows
        // are reread.
        shadowOf(Looper.getMainLooper()).idle();

        RemoteViewsService.RemoteViewsFactory factory = rows(id);
        // 5 + 1 = 6. The new entry is last, at position 5, and its row text carries a "• " prefix.
        assertEquals(6, factory.getCount());
        assertEquals("• Wi-Fi password", rowText(factory, 5));

        // The copy broadcast goes straight to onReceive. The action string has to match the
        // widget's action exactly, or nothing is copied.
        Intent copy = new Intent(app, ClipBoardListWidget.class).setAction("com.renroza.darknothing.widgetspro.COPY_ITEM_TO_CLIPBOARD")
                .putExtra("item_text", rowText(factory, 5));
        new ClipBoardListWidget().onReceive(app, copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the row text as shown, bullet included.
        assertEquals("• Wi-Fi password", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied: • Wi-Fi password", ShadowToast.getTextOfLatestToast());
    }
}
