package com.renroza.nothing.widgetspro.adapter;

import android.view.View;

import com.renroza.nothing.widgetspro.helper.TutorialHandler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * mode 0 and 1 send item and remove taps to the adapter's listener; any other mode sends the tap
 * to a TutorialHandler.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int position;

    public ClickHandler(int position, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // target has to be a LocalImageAdapter in modes 0 and 1, or this cast throws.
                AppCompatActivity listener = ((LocalImageAdapter) this.target).listener;
                if (listener != null) {
                    ((ImageActionListener) listener).onItemClick(this.position);
                }
                break;
            case 1:
                AppCompatActivity listener2 = ((LocalImageAdapter) this.target).listener;
                if (listener2 != null) {
                    ((ImageActionListener) listener2).onRemoveClick(this.position);
                }
                break;
            default:
                TutorialHandler.handleClick((TutorialHandler) this.target, this.position, view);
                break;
        }
    }

}
