package callbacks;

import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * One callback class for several of MainActivity's hooks, picked by kind: 3 receives the answer to
 * the permission the activity asks for at start, 4 pads the main view by the system bars.
 */
public final class SharedCallback implements ActivityResultCallback<Boolean>, OnApplyWindowInsetsListener {
    public final int kind;

    public SharedCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        // The result is only logged; a refusal changes nothing else.
        Log.d("MainActivity", "Permission result: " + granted);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The padding replaces any padding from the layout.
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
