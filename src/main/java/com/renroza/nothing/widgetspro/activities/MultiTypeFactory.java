package com.renroza.nothing.widgetspro.activities;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * One class serving several callback interfaces; the type value picks the behavior within
 * whichever interface is being called.
 */
public final class MultiTypeFactory
  implements OnApplyWindowInsetsListener, TabLayoutMediator.TabConfigurationStrategy {
  public final int type;

  public MultiTypeFactory(int type) {
    this.type = type;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
    switch (type) {
      case 0:
        // Pads by the full system bar insets on all sides so content clears the status and
        // navigation bars.
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(
            systemBarInsets.left,
            systemBarInsets.top,
            systemBarInsets.right,
            systemBarInsets.bottom);
        return insets;

      case 1:
        Insets systemBarInsets2 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(
            systemBarInsets2.left,
            systemBarInsets2.top,
            systemBarInsets2.right,
            systemBarInsets2.bottom);
        return insets;

      case 2:
        Insets systemBarInsets3 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(
            systemBarInsets3.left,
            systemBarInsets3.top,
            systemBarInsets3.right,
            systemBarInsets3.bottom);
        return insets;

      case 3:
        Insets systemBarInsets4 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(
            systemBarInsets4.left,
            systemBarInsets4.top,
            systemBarInsets4.right,
            systemBarInsets4.bottom);
        return insets;

      case 4:
        Insets systemBarInsets5 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Bottom padding is 0, so content runs under the navigation bar, e.g. for a list that pads
        // itself.
        v.setPadding(systemBarInsets5.left,
          systemBarInsets5.top,
          systemBarInsets5.right,
          0);
        return insets;

      case 5:
        Insets systemBarInsets6 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarInsets6.left,
          systemBarInsets6.top,
          systemBarInsets6.right,
          0);
        return insets;

      case 6:
        Insets systemBarInsets7 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarInsets7.left,
          systemBarInsets7.top,
          systemBarInsets7.right,
          0);
        return insets;

      case 7:
        Insets systemBarInsets8 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarInsets8.left,
          systemBarInsets8.top,
          systemBarInsets8.right,
          0);
        return insets;

      case 8:
        Insets systemBarInsets9 = insets.getInsets(
          WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarInsets9.left,
          systemBarInsets9.top,
          systemBarInsets9.right,
          0);
        return insets;

      // There is no case 9, so type 9 falls through to the default.
      case 10:
        Insets systemBarInsets10 = insets.getInsets(
          WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarInsets10.left,
          systemBarInsets10.top,
          systemBarInsets10.right,
          0);
        return insets;

      default:
        // Insets are returned unconsumed in every case, so child views still receive them.
        return insets;
    }
  }

  /** Tab titles of the custom launcher screens' pages (kinds 9 and 11, TabPagerAdapter 0 and 1). */
  @Override
  public void onConfigureTab(TabLayout.Tab tab, int position) {
    switch (type) {
      case 9:
      case 11:
        tab.setText(position == 0 ? "Emoji" : position == 1 ? "Icons" : "Photo");
        return;
      default:
        return;
    }
  }
}
