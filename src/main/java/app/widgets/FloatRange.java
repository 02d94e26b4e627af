package app.widgets;

public final class FloatRange {
    public float start;
    public float end;

    public FloatRange() {}

    /**
     * The int argument is ignored, so start and end stay 0 as with the no-argument constructor.
     */
    public FloatRange(int i) {}
}
