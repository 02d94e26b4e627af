package app.icons;

// Shows the info button tutorial once the settings screen is still active.
public final class TutorialRunnable implements Runnable {
  public final int caseIndex;
  public final TutorialCallback owner;

  public TutorialRunnable(TutorialCallback owner, int caseIndex) {
    this.caseIndex = caseIndex;
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Both branches do the same thing; the index only tells which tutorial callback path scheduled
    // the run.
    switch (caseIndex) {
      case 0: {
        SettingsFragment fragment = (SettingsFragment) owner.target;
        // The check is repeated at run time because the fragment may have paused or detached
        // during the post delay.
        if (fragment.isAdded() && fragment.resumed) {
          fragment.showInfoButtonTutorial();
        }
        break;
      }
      default: {
        SettingsFragment fragment = (SettingsFragment) owner.target;
        if (fragment.isAdded() && fragment.resumed) {
          fragment.showInfoButtonTutorial();
        }
      }
    }
  }
}
