package com.renroza.nothing.widgetspro.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;

/**
 * The tutorials dialog: one row per tutorial (string arrays tutorial_titles / tutorial_steps);
 * tapping a title shows or hides its steps, as in the help dialog.
 */
public class TutorialHandler {
    /**
     * expandedIndex is the open tutorial, or -1 when none is open.
     */
    public final Context context;
    public Dialog dialog;
    public LinearLayout items;
    public int expandedIndex = -1;

    public TutorialHandler(Context context) {
        this.context = context;
    }

    public void showTutorial() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_help_list);
        ((TextView) dialog.findViewById(R.id.help_title)).setText(R.string.tutorials_title);
        items = dialog.findViewById(R.id.help_items);
        HelpFaqHandler.fillEntries(this, context, items, R.array.tutorial_titles, R.array.tutorial_steps, 1);
        // Queued on the view until the dialog is shown and attached, so it runs after layout.
        items.post(new LayoutActionRunnable(items, 1));
        dialog.show();
    }

    public static void onLayoutPosted(LinearLayout layout) {
        HelpFaqHandler.onLayoutPosted(layout);
    }

    public static void toggleExpand(TutorialHandler handler, View header, int index, View content, ImageView arrow, View clicked) {
        // Only the last toggled index is recorded; -1 when toggle reports false.
        handler.expandedIndex = HelpFaqHandler.toggle(content, arrow) ? index : -1;
    }

    /** A tap on the tutorial at position opens or closes it, like a tap on its title. */
    public static void handleClick(TutorialHandler handler, int position, View view) {
        // Positions outside the rows are ignored. A valid tap goes through the header's own
        // listener, exactly as a tap on the title does.
        if (handler.items != null && position >= 0 && position < handler.items.getChildCount()) {
            handler.items.getChildAt(position).findViewById(R.id.help_header).performClick();
        }
    }
}
