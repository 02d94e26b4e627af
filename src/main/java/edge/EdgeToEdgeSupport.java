package edge;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

/**
 * Lets a screen draw behind the system bars, called before super.onCreate as AndroidX asks.
 */
public final class EdgeToEdgeSupport {
    private EdgeToEdgeSupport() {
    }

    public static void apply(ComponentActivity activity) {
        // After this, each screen pads its own root by the system bars through an insets listener.
        EdgeToEdge.enable(activity);
    }
}
