package app.util2;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ColorStateHolder {
  public final ColorStateList colorStateList;
  public final Configuration configuration;
  public final int themeHash;

  /**
   * Keeps only the theme's hash, 0 for a null theme, so the holder holds no reference to the
   * theme.
   */
  public ColorStateHolder(ColorStateList colorStateList, Configuration configuration, Resources.Theme theme) {
    this.colorStateList = colorStateList;
    this.configuration = configuration;
    this.themeHash = theme == null ? 0 : theme.hashCode();
  }
}
