package push;

/**
 * Stand-in for the push SDK's continuation handed to requestPermission; the app passes a fresh one
 * and does nothing with the answer.
 */
public class PermissionCallback {

    private Boolean granted;

    public void onResult(boolean granted) {
        this.granted = granted;
    }

    public Boolean getResult() {
        return granted;
    }
}
