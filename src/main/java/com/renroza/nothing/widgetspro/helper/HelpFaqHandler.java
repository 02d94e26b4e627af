package com.renroza.nothing.widgetspro.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;

/**
 * The help / FAQ dialog of the main screen and the settings: one row per question; tapping a
 * question shows or hides its answer, with the arrow turned to match. Questions and answers are
 * the string arrays faq_questions / faq_answers.
 */
public class HelpFaqHandler {
    public final Context context;
    public Dialog dialog;
    /**
     * -1 means no row is open. toggleExpand sets it to the row just opened, or back to -1 whenever
     * any row closes, even if another row is still open.
     */
    public int expandedIndex = -1;

    public HelpFaqHandler(Context context) {
        this.context = context;
    }

    public void showHelpFaq() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_help_list);
        ((TextView) dialog.findViewById(R.id.help_title)).setText(R.string.help_faq_title);
        LinearLayout items = dialog.findViewById(R.id.help_items);
        fillEntries(this, context, items, R.array.faq_questions, R.array.faq_answers, 0);
        // Posted so it runs after the rows just added have gone through layout.
        items.post(new LayoutActionRunnable(items, 0));
        dialog.show();
    }

    /** Adds one collapsed row per question; the answers start hidden. */
    static void fillEntries(Object handler, Context context, LinearLayout items, int questionsRes, int answersRes, int type) {
        // handler and type are only passed on to each row's click listener.
        String[] questions = context.getResources().getStringArray(questionsRes);
        String[] answers = context.getResources().getStringArray(answersRes);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < questions.length; i++) {
            View entry = inflater.inflate(R.layout.item_help_entry, items, false);
            View header = entry.findViewById(R.id.help_header);
            TextView answer = entry.findViewById(R.id.help_answer);
            ImageView arrow = entry.findViewById(R.id.help_arrow);
            ((TextView) entry.findViewById(R.id.help_question)).setText(questions[i]);
            // If the answers array is shorter than the questions, the extra rows get an empty
            // answer. Extra answers are ignored.
            answer.setText(i < answers.length ? answers[i] : "");
            answer.setVisibility(View.GONE);
            header.setOnClickListener(new ExpandToggleListener(handler, header, i, answer, arrow, type));
            items.addView(entry);
        }
    }

    /** Once laid out, the rows fade in one after another. */
    public static void onLayoutPosted(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setAlpha(0f);
            // Each row starts 40 ms after the one before, so row 5 begins at 200 ms.
            child.animate().alpha(1f).setStartDelay(40L * i).setDuration(200).start();
        }
    }

    public static void toggleExpand(HelpFaqHandler handler, View header, int index, View content, ImageView arrow, View clicked) {
        handler.expandedIndex = toggle(content, arrow) ? index : -1;
    }

    /** Shows or hides the answer and turns the arrow; true when now shown. */
    static boolean toggle(View content, ImageView arrow) {
        // GONE and INVISIBLE both count as hidden, so a tap shows the answer from either.
        boolean show = content.getVisibility() != View.VISIBLE;
        content.setVisibility(show ? View.VISIBLE : View.GONE);
        arrow.animate().rotation(show ? 180f : 0f).setDuration(200).start();
        return show;
    }
}
