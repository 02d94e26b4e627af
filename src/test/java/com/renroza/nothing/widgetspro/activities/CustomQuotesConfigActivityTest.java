/*
 * Places CustomQuotesWidget in the test WidgetHost and reaches its configuration screen the way a
 * user would, by clicking the widget's settings area and building the activity from the intent
 * this starts. Quotes are then added, edited and removed through the screen's dialogs and list
 * rows, and after saving, the host's rendered widget must show the one quote that is left. A
 * second test seeds the stored quotes directly and checks a row whose delete is still in progress.
 * Runs with ShadowWidgetHost installed.
 */
package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.CustomQuotesWidget;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The custom quotes screen: quotes added, edited and removed there are what the widget shows after saving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class CustomQuotesConfigActivityTest {
    /** Fills the two fields of the dialog the screen just opened and presses its positive button. */
    private static void fill(int first, String firstText, int second, String secondText) {
        // Takes the latest dialog, so call it right after the click that opened the dialog, before
        // anything else shows one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(first)).setText(firstText);
        ((EditText) dialog.findViewById(second)).setText(secondText);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's effect on the list land before the next step reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActionViewHolder row(RecyclerView list, int position) {
        // Forces a measure and a 1000 by 1000 layout so that rows are bound; the holder lookup
        // only finds positions that are laid out, and it returns null otherwise.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return (ActionViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void addedEditedAndRemovedQuotesReachTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The field is static, so it is cleared before placing the widget to keep state from
        // earlier tests out.
        CustomQuotesWidget.updateReceiver = null;
        WidgetHost host = new WidgetHost(app);
        // place returns the widget id that view(id) later uses to read the rendered layout.
        int id = host.place(CustomQuotesWidget.class);
        host.view(id).findViewById(R.id.legacy_settings_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings click starts the configuration activity, and its intent is used as is to
        // build the screen.
        Intent config = shadowOf(app).getNextStartedActivity();
        CustomQuotesConfigActivity screen = Robolectric.buildActivity(CustomQuotesConfigActivity.class, config).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.list_quotes);

        screen.findViewById(R.id.fab_add).performClick();
        fill(R.id.quote_input, "Zeal wins", R.id.author_input, "Zed");
        screen.findViewById(R.id.fab_add).performClick();
        fill(R.id.quote_input, "Aim high", R.id.author_input, "Al");
        screen.findViewById(R.id.fab_add).performClick();
        // A quote made only of spaces is dropped, which keeps the count at two.
        fill(R.id.quote_input, "   ", R.id.author_input, "Nobody");
        assertEquals(2, list.getAdapter().getItemCount());
        // "Aim high" sits at row 0 even though it was added after "Zeal wins".
        assertEquals("Aim high", row(list, 0).titleView.getText().toString());

        row(list, 0).editButton.performClick();
        // The edit dialog uses other field ids than the add dialog: quote_title for the quote and
        // quote_text for the author.
        fill(R.id.quote_title, "Be brave", R.id.quote_text, "Bo");
        // After the edit, row 1 still holds "Zeal wins", and deleting it leaves a single quote.
        row(list, 1).deleteButton.performClick();
        assertEquals(1, list.getAdapter().getItemCount());

        // Pressing btn_add saves: the result is OK and the host's view is rerendered with the
        // quote that remains.
        screen.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Be brave", ((TextView) host.view(id).findViewById(R.id.quote_text)).getText().toString());
        // The author is shown with a "- " prefix.
        assertEquals("- Bo", ((TextView) host.view(id).findViewById(R.id.quote_author)).getText().toString());
    }

    /** Edit tapped on a row that is fading out after its delete opens nothing. */
    @Test
    public void editOnARowBeingRemovedOpensNothing() {
        // Seeds the key layout the screen reads for widget 4, a count and one quote at index 0.
        // commit is used instead of apply so the write is finished before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("customquoteswidget_quotes_count_4", 1).putString("customquoteswidget_quote_4_0", "Aim high").commit();
        Intent config = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4);
        CustomQuotesConfigActivity screen = Robolectric.buildActivity(CustomQuotesConfigActivity.class, config).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.list_quotes);
        // The holder is kept from before the delete, so the edit click reaches the row while its
        // removal is still running.
        ActionViewHolder quote = row(list, 0);

        quote.deleteButton.performClick();
        quote.editButton.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // A null latest dialog means no dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
