package app.ripple;

public interface ProgressCallback {
  /**
   * The ripple math here assumes progress runs from 0 to 1.
   */
  void onProgress(float progress);
}
