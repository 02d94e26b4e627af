package listeners;

import android.view.View;

import com.renroza.nothing.widgetspro.activities.BookmarkActivityR;
import com.renroza.nothing.widgetspro.activities.ClipBoardActivity;
import com.renroza.nothing.widgetspro.activities.ClipBoardActivityR;

/**
 * The add button of a list screen; the kind names the screen. 3 (BookmarkActivityR) adds the
 * bookmark; 4 (ClipBoardActivity) and 5
 * (ClipBoardActivityR) add the typed entry.
 */
public final class SelectTimeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SelectTimeClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds other than 3, 4 and 5 do nothing. target must be the activity its kind names, or
        // the cast throws on click.
        if (this.kind == 3) {
            ((BookmarkActivityR) this.target).addBookmark();
        } else if (this.kind == 4) {
            ((ClipBoardActivity) this.target).addItem();
        } else if (this.kind == 5) {
            ((ClipBoardActivityR) this.target).addItemFromInput();
        }
    }
}
