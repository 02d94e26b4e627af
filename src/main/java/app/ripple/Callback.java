package app.ripple;

/**
 * Completion hook; RippleAnimator and RippleShrinkAnimator both implement it.
 */
public interface Callback {
  /** Called when the animation is complete. */
  void onAnimationFinished();
}
