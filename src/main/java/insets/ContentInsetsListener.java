package insets;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window insets listener for an edge-to-edge screen's content root; {@code kind} names the screen
 * and {@code host} is that screen. The root is padded by the system bars.
 */
public final class ContentInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final Activity host;

    public ContentInsetsListener(int kind, Activity host) {
        this.kind = kind;
        this.host = host;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Replaces any padding the root had from its layout with the system bar sizes.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
