package app.icons;

import android.content.Context;
import android.content.SharedPreferences;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.renroza.nothing.widgetspro.MainActivity;

// Tap target listener for the settings tutorials; the case index selects the tutorial.
public final class TutorialCallback extends TapTargetView.Listener {
  public final int caseIndex;
  public final Object target;

  public TutorialCallback(int caseIndex, Object target) {
    this.caseIndex = caseIndex;
    this.target = target;
  }

  /**
   * Called when the target is tapped; each case first passes true to sequence.b before its own
   * work.
   */
  @Override
  public final void onTargetClick(TapTargetView sequence) {
    switch (caseIndex) {
      case 0: {
        // Battery tutorial is done, so the info button tutorial is chained after a 300 ms delay.
        sequence.dismiss(true);
        SettingsFragment fragment = (SettingsFragment) target;
        // Mark as shown
        fragment.prefs.edit()
                .putBoolean("battery_optimization_tutorial_shown", true)
                .apply();
        // Clear the flag before posting, since showInfoButtonTutorial returns early while it is
        // set.
        fragment.tutorialShowing = false;
        // Show next tutorial after delay
        fragment.handler.postDelayed(new TutorialRunnable(this, 0), 300);
        break;
      }
      case 1: {
        sequence.dismiss(true);
        SettingsFragment fragment = (SettingsFragment) target;
        fragment.prefs.edit()
                .putBoolean("info_button_tutorial_shown", true)
                .apply();
        // The tapped info tutorial goes on to open the info dialog; dismissing it in B does not.
        fragment.showInfoTutorial(fragment.getActivity());
        fragment.tutorialShowing = false;
        break;
      }
      default: {
        sequence.dismiss(true);
        MainActivity activity = (MainActivity) target;
        // Select the nav item and show the fragment so the screen matches the highlighted tab.
        activity.bottomNavigation.
            setSelectedItemId(
                com.renroza.nothing.widgetspro.R.id.
                    nav_settings); // Switch to Settings fragment

        activity.showFragment(new SettingsFragment());

        // Mark the tutorial as complete in shared preferences
        SharedPreferences preferences =
            activity.
                getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("settings_tutorial_shown", true);
        editor.apply();
      }
    }
  }

  /**
   * The dismiss path stores the same "shown" flags as a tap, so a dismissed tutorial is not shown
   * again.
   */
  @Override
  public final void onTargetCancel(TapTargetView view) {
    super.onTargetCancel(view);
    switch (caseIndex) {
      case 0: {
        SettingsFragment fragment = (SettingsFragment) target;
        // Mark as shown
        fragment.prefs.edit()
                .putBoolean("battery_optimization_tutorial_shown", true)
                .apply();
        fragment.tutorialShowing = false;
        // Show next tutorial after delay
        fragment.handler.postDelayed(new TutorialRunnable(this, 1), 300);
        break;
      }
      case 1: {
        SettingsFragment fragment = (SettingsFragment) target;
        fragment.prefs.edit()
                .putBoolean("info_button_tutorial_shown", true)
                .apply();
        fragment.tutorialShowing = false;
        break;
      }
      default: {
        MainActivity activity = (MainActivity) target;
        SharedPreferences preferences =
            activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("settings_tutorial_shown", true);
        editor.apply();
      }
    }
  }
}
