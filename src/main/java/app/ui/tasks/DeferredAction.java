package app.ui.tasks;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.J_2;
import androidx.recyclerview.widget.N;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

/**
 * Runs one of several deferred UI actions, selected by {@code kind}.
 */
public final class DeferredAction implements Runnable {
    public final Object target;
    public final Object argument;
    public final int position;
    public final int kind;

    public DeferredAction(int position, int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.position = position;
    }

    public DeferredAction(Object argument, Object target, int position, int kind, boolean argument2) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.position = position;
    }

    @Override
    public final void run() {
        // Each case reads position, target and argument differently; the constructor that built
        // this instance must match the kind it passes.
        switch (kind) {
            case 0: {
                Intent intent = (Intent) argument;
                int viewId = position;
                ((ResolveItem) target).onResult(viewId, intent);
                return;
            }
            // Swipe completion: only fires when the view is still attached, the item is not
            // already handled, its holder is bound, no item animation runs and every pending item
            // in the list has its l flag set; otherwise it re-posts itself.
            case 1: {
                N touchHelper = (N) argument;
                RecyclerView rv = touchHelper.r;
                if (rv != null && rv.y) {
                    J_2 swipedItem = (J_2) target;
                    if (!swipedItem.k) {
                        RecyclerView.ViewHolder vh = swipedItem.e;
                        // -1 means the holder is no longer bound to an adapter position, so the
                        // swipe is dropped without re-posting.
                        if (vh.getAbsoluteAdapterPosition() != -1) {
                            RecyclerView.ItemAnimator animator = touchHelper.r.getItemAnimator();
                            boolean busy = (animator != null && animator.isRunning(null));
                            if (!busy) {
                                ArrayList pending = touchHelper.p;
                                int x = position;
                                int n = pending.size();
                                boolean allCleared = true;
                                for (int i = 0; i < n; i++) {
                                    if (!((J_2) pending.get(i)).l) {
                                        allCleared = false;
                                        break;
                                    }
                                }
                                if (allCleared) {
                                    touchHelper.m.onSwiped(vh, x);
                                } else {
                                    // Re-posting retries on the next frame; it repeats until every
                                    // pending item reports cleared, so a flag that never sets
                                    // keeps this looping.
                                    touchHelper.r.post(this);
                                }
                            } else {
                                touchHelper.r.post(this);
                            }
                        }
                    }
                }
                return;
            }
            // position carries the typeface style here, not an index.
            case 2: {
                Typeface tf = (Typeface) argument;
                int style = position;
                ((TextView) target).setTypeface(tf, style);
                return;
            }
            // Any kind other than 0, 1 or 2 lands here, so an unexpected kind is treated as the
            // bottom-sheet case and will fail the cast if the objects differ.
            default: {
                ((BottomSheetBehavior) argument).N((View) target, position, false);
                return;
            }
        }
    }
}
