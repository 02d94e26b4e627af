package com.renroza.nothing.widgetspro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Help/FAQ and tutorials: questions listed, a tap opens and closes the answer; the welcome dialog closes on its button. */
@RunWith(RobolectricTestRunner.class)
public class HelpDialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void faqAnswerOpensAndCloses() {
        HelpFaqHandler handler = new HelpFaqHandler(activity);
        handler.showHelpFaq();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout items = dialog.findViewById(R.id.help_items);
        // One row per entry in faq_questions.
        assertEquals(activity.getResources().getStringArray(R.array.faq_questions).length, items.getChildCount());
        // The second row, index 1, is the index that expandedIndex must report once it is open.
        View second = items.getChildAt(1);
        TextView answer = second.findViewById(R.id.help_answer);
        assertEquals(View.GONE, answer.getVisibility());
        second.findViewById(R.id.help_header).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(1, handler.expandedIndex);
        second.findViewById(R.id.help_header).performClick();
        assertEquals(View.GONE, answer.getVisibility());
        // A second tap on the same header closes it, and -1 means no answer is open.
        assertEquals(-1, handler.expandedIndex);
    }

    @Test
    public void tutorialTapByPositionOpensIt() {
        TutorialHandler handler = new TutorialHandler(activity);
        handler.showTutorial();
        // Opening by position works with a null view, so the handler needs only the index.
        TutorialHandler.handleClick(handler, 2, null);
        assertEquals(View.VISIBLE, handler.items.getChildAt(2).findViewById(R.id.help_answer).getVisibility());
        assertEquals(2, handler.expandedIndex);
    }

    @Test
    public void welcomeButtonShowsThenCloses() {
        WelcomeOfferHandler handler = new WelcomeOfferHandler(activity);
        handler.showWelcomeOffer();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button starts fully transparent and fades in.
        assertEquals(0f, handler.button.getAlpha(), 0.01f);
        // Two seconds of main-looper time let the fade reach full opacity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1f, handler.button.getAlpha(), 0.01f);
        handler.button.performClick();
        // The button dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
