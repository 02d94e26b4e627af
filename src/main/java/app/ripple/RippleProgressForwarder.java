package app.ripple;

public final class RippleProgressForwarder implements ProgressCallback {
    public final l_2 rippleView;
    public final int type;

    public RippleProgressForwarder(final l_2 rippleView, final int type) {
        this.type = type;
        this.rippleView = rippleView;
    }

    /**
     * Relays each progress value to q0 unchanged.
     */
    @Override
    public final void onProgress(final float n) {
        switch (this.type) {
            default: {
                this.rippleView.q0.onProgress(n);
                return;
            }
            case 0: {
                this.rippleView.q0.onProgress(n);
                return;
            }
        }
    }
}
