package com.renroza.nothing.widgetspro.helper;

import android.view.View;
import android.widget.ImageView;

/**
 * Expand/collapse click listener shared by the FAQ and tutorial screens. Type 0 treats the handler
 * as HelpFaqHandler and any other value as TutorialHandler.
 */
public final class ExpandToggleListener implements android.view.View.OnClickListener {
    public final int type;
    public final Object handler;
    public final View header;
    public final int index;
    public final View content;
    public final ImageView arrow;

    public ExpandToggleListener(Object handler, View header, int index, View content, ImageView arrow, int type) {
        this.type = type;
        this.handler = handler;
        this.header = header;
        this.index = index;
        this.content = content;
        this.arrow = arrow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // All captured views and the index are passed through unchanged, together with the clicked
        // view. The handler has to match the type or the cast fails.
        switch (this.type) {
            case 0:
                View faqContent = this.content;
                ImageView faqArrow = this.arrow;
                HelpFaqHandler.toggleExpand((HelpFaqHandler) this.handler, this.header, this.index, faqContent, faqArrow, view);
                return;
            default:
                View tutorialContent = this.content;
                ImageView tutorialArrow = this.arrow;
                TutorialHandler.toggleExpand((TutorialHandler) this.handler, this.header, this.index, tutorialContent, tutorialArrow, view);
                return;
        }
    }
}
