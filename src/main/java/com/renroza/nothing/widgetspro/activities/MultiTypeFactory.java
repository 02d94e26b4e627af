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
        Insets navBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(
            navBarsInsets.left,
            navBarsInsets.top,
            navBarsInsets.right,
            navBarsInsets.bottom);
        return insets;

      case 1:
        Insets navBarsInsets2 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(
            navBarsInsets2.left,
            navBarsInsets2.top,
            navBarsInsets2.right,
            navBarsInsets2.bottom);
        return insets;

      case 2:
        Insets navBarsInsets3 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(
            navBarsInsets3.left,
            navBarsInsets3.top,
            navBarsInsets3.right,
            navBarsInsets3.bottom);
        return insets;

      case 3:
        Insets navBarsInsets4 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(
            navBarsInsets4.left,
            navBarsInsets4.top,
            navBarsInsets4.right,
            navBarsInsets4.bottom);
        return insets;

      case 4:
        Insets navBarsInsets5 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Bottom padding is 0, so content runs under the navigation bar, e.g. for a list that pads
        // itself.
        v.setPadding(navBarsInsets5.left,
          navBarsInsets5.top,
          navBarsInsets5.right,
          0);
        return insets;

      case 5:
        Insets navBarsInsets6 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(navBarsInsets6.left,
          navBarsInsets6.top,
          navBarsInsets6.right,
          0);
        return insets;

      case 6:
        Insets navBarsInsets7 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(navBarsInsets7.left,
          navBarsInsets7.top,
          navBarsInsets7.right,
          0);
        return insets;

      case 7:
        Insets navBarsInsets8 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(navBarsInsets8.left,
          navBarsInsets8.top,
          navBarsInsets8.right,
          0);
        return insets;

      case 8:
        Insets navBarsInsets9 = insets.getInsets(
          WindowInsetsCompat.Type.systemBars());
        v.setPadding(navBarsInsets9.left,
          navBarsInsets9.top,
          navBarsInsets9.right,
          0);
        return insets;

      // There is no case 9, so type 9 falls through to the default.
      case 10:
        Insets navBarsInsets10 = insets.getInsets(
          WindowInsetsCompat.Type.systemBars());
        v.setPadding(navBarsInsets10.left,
          navBarsInsets10.top,
          navBarsInsets10.right,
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
