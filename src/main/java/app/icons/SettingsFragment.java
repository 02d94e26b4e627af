package app.icons;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.SizeChangeListener;
import com.renroza.nothing.widgetspro.helper.BillingManager;
import com.renroza.nothing.widgetspro.helper.HelpFaqHandler;
import com.renroza.nothing.widgetspro.helper.TutorialHandler;
import com.renroza.nothing.widgetspro.helper.WelcomeOfferHandler;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.DynamicColors;
import com.google.android.material.color.DynamicColorsOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

/**
 * Settings screen: preferences toggles, widget size slider, tutorials, remove-ads dialog and
 * social links.
 */
public class SettingsFragment extends Fragment {

  public MaterialSwitch materialYouSwitch;
  public SharedPreferences prefs;
  /**
   * Set to false only while refreshBatteryOptimizationSwitch changes the switch from code, then
   * back to true.
   */
  public boolean suppressSwitchListener = true;

  public MaterialSwitch batteryOptSwitch;

  public ShimmerFrameLayout
      shimmerHeader, shimmerBody, shimmerFooter, shimmerStatus, shimmerPreview;

  /**
   * Raw list so it can hold views whose findViewById result may be null; later code skips null
   * entries.
   */
  public ArrayList animatedViews;

  public MaterialCardView cardView;
  public MaterialButton primaryButton;
  public MaterialButton secondaryButton;
  public View rootView;

  public MaterialSwitch clock24Switch, fahrenheitSwitch;
  public Slider heightSlider;
  public MaterialTextView heightText;
  public BillingManager billingManager;
  /** The open billing dialog; its back and close buttons dismiss it. */
  public AlertDialog billingDialog;
  public HelpFaqHandler helpFaqHandler;
  public TutorialHandler tutorialHandler;
  public WelcomeOfferHandler welcomeOfferHandler;
  /**
   * Bound to the main looper so delayed tutorial and animation tasks touch views on the UI thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public boolean tutorialShowing = false;
  /**
   * Set in onResume and cleared in onPause; delayed tutorial code checks it before showing
   * anything.
   */
  public boolean resumed = false;

  /**
   * Registered as a field initialiser, so registration happens before the fragment is created, as
   * the activity result API requires.
   */
  public final ActivityResultLauncher<Intent> permissionLauncher =
      registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          isGranted -> {
            // Re-reads the real system state after the permission screen instead of trusting the
            // switch position.
            refreshBatteryOptimizationSwitch();
          });

  // ── Apply shared touch-feedback listener to a view ────────────
  public static void applyTouchFeedback(View view) {
    // Null views are skipped so optional buttons missing from a layout cause no crash.
    if (view == null) return;
    view.setOnTouchListener(new TouchFeedbackListener(2));
  }

  /**
   * Static, so the activity must be passed in; the dialog only has a "Got it" button that closes
   * it.
   */
  public static void showInfoTutorial(FragmentActivity activity) {
    View view =
        LayoutInflater.from(activity)
            .inflate(com.renroza.nothing.widgetspro.R.layout.dialog_info, null);

    MaterialAlertDialogBuilder builder =
        new MaterialAlertDialogBuilder(activity, com.renroza.nothing.widgetspro.R.style.CustomAlertDialog);
    builder.setView(view);
    builder.setPositiveButton(
        "Got it",
        new DismissDialogListener(1));
    Dialog dialog = builder.create();

    // The window may be null before show, hence the check before setting the animation.
    if (dialog.getWindow() != null) {
      dialog.getWindow().getAttributes().windowAnimations =
          com.renroza.nothing.widgetspro.R.style.DialogAnimation_Appscoming;
    }

    dialog.show();
  }

  /**
   * With a view, the link opens from the end action of a 100 ms fade to 70% alpha.
   */
  public final void openSocialLink(View v) {
    if (v != null) {
      v.animate()
          .alpha(0.7f)
          .setDuration(100)
          .withEndAction(new AppItem(this, v, 2))
          .start();
    } else {
      // Fallback without animation
      try {
        // Probes for the installed app; if it is missing, NameNotFoundException falls back to the
        // web profile.
        requireContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
        startActivity(
            new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleStudio")));
      } catch (PackageManager.NameNotFoundException e) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.com/ExampleStudio")));
      }
    }
  }

  public final void refreshBatteryOptimizationSwitch() {
    if (batteryOptSwitch != null) {
      // getContext is not null-checked, so this must only run while the fragment is attached.
      PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
      String packageName = getContext().getPackageName();
      // The listener is muted around setChecked so a refresh is not taken as a user toggle.
      suppressSwitchListener = false;
      boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
      batteryOptSwitch.setChecked(isIgnoring);
      suppressSwitchListener = true;
    }
  }

  /**
   * Returns early when detached, since requireContext below would throw.
   */
  public final void showBillingDialog() {
    if (getActivity() == null) {
      return;
    }
    View view =
        LayoutInflater.from(requireContext())
            .inflate(com.renroza.nothing.widgetspro.R.layout.layout_removeads_dialog, null);

    MaterialAlertDialogBuilder builder =
        new MaterialAlertDialogBuilder(requireContext(), com.renroza.nothing.widgetspro.R.style.AlertDialogTheme_NoSquare);
    builder.setView(view);
    AlertDialog dialog = builder.create();
    billingDialog = dialog;

    dialog.show();

    // A fresh BillingManager replaces any earlier one each time the dialog opens; only the latest
    // is destroyed in onDestroy.
    billingManager = new BillingManager(requireContext());
    billingManager.setBillingCallback(new BillingDialogCallback(this, dialog));

    // Apply touch feedback to all buttons inside the dialog layout
    applyTouchFeedback(view.findViewById(com.renroza.nothing.widgetspro.R.id.button_buy_now));
    applyTouchFeedback(
        view.findViewById(com.renroza.nothing.widgetspro.R.id.button_restore_purchases));
    applyTouchFeedback(view.findViewById(com.renroza.nothing.widgetspro.R.id.icon_back));
    applyTouchFeedback(view.findViewById(com.renroza.nothing.widgetspro.R.id.icon_close));

    view.findViewById(com.renroza.nothing.widgetspro.R.id.button_buy_now)
        .setOnClickListener(new CalendarInitTask(this, 7));
    view.findViewById(com.renroza.nothing.widgetspro.R.id.button_restore_purchases)
        .setOnClickListener(new CalendarInitTask(this, 16));
    view.findViewById(com.renroza.nothing.widgetspro.R.id.icon_back)
        .setOnClickListener(new CalendarInitTask(this, 20));
    view.findViewById(com.renroza.nothing.widgetspro.R.id.icon_close)
        .setOnClickListener(new CalendarInitTask(this, 21));
  }

  /**
   * The "already shown" check comes after the early return, from the preference read below.
   */
  public final void showInfoButtonTutorial() {
    // Don't show if:
    // 1. Tutorial is already showing
    // 2. Fragment isn't resumed or attached to activity
    // 3. Tutorial was already shown previously
    if (!isAdded() || !resumed || tutorialShowing) {
      return;
    }

    boolean shown = prefs.getBoolean("info_button_tutorial_shown", false);
    ImageView infoButton =
        (ImageView) rootView.findViewById(com.renroza.nothing.widgetspro.R.id.info_button);

    // A missing info button or an earlier showing both reset the flag so later calls are not
    // blocked.
    if (!shown && infoButton != null) {
      tutorialShowing = true;

      FragmentActivity activity = requireActivity();
      TapTarget config =
          TapTarget.forView(
              infoButton,
              "Widget Padding Info",
              "Tap here to learn more about widget padding and how it affects widget display");
      config.outerCircleColor(R.color.outer_circle_color);
      config.targetCircleColor(R.color.target_circle_color);
      config.titleTextSize(22);
      config.descriptionTextSize(16);
      config.titleTextColor(android.R.color.white);
      config.descriptionTextColor(android.R.color.white);
      config.dimColor(android.R.color.black);
      config.drawShadow(true);
      config.cancelable(false);
      config.tintTarget(true);
      config.targetRadius(35);

      // TutorialCallback index 1 marks the info tutorial shown on tap or dismiss and clears
      // tutorialShowing.
      TapTargetView.showFor(activity, config, new TutorialCallback(1, this));
    } else {
      tutorialShowing = false;
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Preferences are loaded in onCreate because onCreateView reads them straight away.
    prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
    helpFaqHandler = new HelpFaqHandler(requireContext());
    tutorialHandler = new TutorialHandler(requireContext());
    welcomeOfferHandler = new WelcomeOfferHandler(requireContext());
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.settings_ui_layout, container, false);

    // Dynamic colours are applied before any views are looked up, so only with the stored flag on.
    boolean isMaterialYouEnabled = prefs.getBoolean("material_you", false);
    if (isMaterialYouEnabled) {
      FragmentActivity activity = requireActivity();
      DynamicColorsOptions.Builder colorOptions = new DynamicColorsOptions.Builder();
      DynamicColors.applyToActivityIfAvailable(activity, colorOptions.build());
    }

    MaterialToolbar toolbar = rootView.findViewById(R.id.topAppBar);
    shimmerHeader = rootView.findViewById(R.id.shimmerHeader);
    shimmerBody = rootView.findViewById(R.id.shimmerBody);
    shimmerFooter = rootView.findViewById(R.id.shimmerFooter);
    shimmerStatus = rootView.findViewById(R.id.shimmerStatus);
    shimmerPreview = rootView.findViewById(R.id.shimmerPreview);

    // removeAds
    cardView = rootView.findViewById(R.id.removeAds);
    primaryButton = rootView.findViewById(R.id.primaryButton);
    secondaryButton = rootView.findViewById(R.id.secondaryButton);

    if (cardView != null) {
      cardView.setOnTouchListener(new TouchFeedbackListener(0));
    }

    if (primaryButton != null) {
      primaryButton.setOnTouchListener(new TouchFeedbackListener(1));
    }

    if (secondaryButton != null) {
      secondaryButton.setOnTouchListener(new TouchFeedbackListener(1));
    }

    // Collect the views that animate in on load
    animatedViews = new ArrayList<>();
    // Cleared on every view creation, so the list holds only views of the current layout.
    animatedViews.clear();
    animatedViews.add(rootView.findViewById(R.id.shimmerHeader));

    // First card: Update Bug Fixes and Improvements
    animatedViews.add(rootView.findViewById(R.id.textBugFix));
    // Material You card
    animatedViews.add(rootView.findViewById(R.id.materialYouCard));
    // Battery optimization card
    animatedViews.add(rootView.findViewById(R.id.batteryOptimizationCard));
    // Widget Preview card
    animatedViews.add(rootView.findViewById(R.id.widgetPreview));
    // Padding card
    animatedViews.add(rootView.findViewById(R.id.widgetHeightCard));
    // Third card: Setting Changed
    animatedViews.add(rootView.findViewById(R.id.widgetSettingsCard));
    // Fourth card: Premium Features
    animatedViews.add(rootView.findViewById(R.id.premiumFeatures));
    // Fifth card: Your Support Matters
    animatedViews.add(rootView.findViewById(R.id.supportMattersTitle));
    // Buttons card
    animatedViews.add(rootView.findViewById(R.id.cardButtons));

    // Apply touch feedback to first card buttons
    MaterialButton updateNotesButton =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.buttonUpdateNotes);
    applyTouchFeedback(updateNotesButton);
    // Unlike the optional views, these buttons are not null-checked and must exist in the layout.
    updateNotesButton.setOnClickListener(new CalendarInitTask(this, 0));

    // Apply touch feedback to fourth card button
    MaterialButton getUnlimitedWidgetsButton =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.buttonGetUnlimitedWidgets);
    applyTouchFeedback(getUnlimitedWidgetsButton);
    getUnlimitedWidgetsButton.setOnClickListener(new CalendarInitTask(this, 5));

    // Apply touch feedback to fifth card buttons
    MaterialButton starButton =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.buttonStar);
    applyTouchFeedback(starButton);
    starButton.setOnClickListener(new CalendarInitTask(this, 6));

    // Remove ads card
    if (cardView != null) {
      // With no remove-ads card, the click goes to the main content view instead.
      cardView.setOnClickListener(new CalendarInitTask(this, 8));
    } else {
      View mainContent = rootView.findViewById(R.id.main_content);
      if (mainContent != null) {
        mainContent.setOnClickListener(new CalendarInitTask(this, 9));
      }
    }
    if (primaryButton != null) {
      primaryButton.setOnClickListener(new CalendarInitTask(this, 10));
    }
    if (secondaryButton != null) {
      secondaryButton.setOnClickListener(new CalendarInitTask(this, 11));
    }

    // Not null-checked, so the view must exist in this layout.
    MaterialButton buyNowButton = rootView.findViewById(R.id.buttonBuyNow);
    applyTouchFeedback(buyNowButton);
    buyNowButton.setOnClickListener(new CalendarInitTask(this, 12));

    // Apply touch feedback to footer social icons
    MaterialButton footerBuyNowButton =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.buttonFooterBuyNow);
    applyTouchFeedback(footerBuyNowButton);
    footerBuyNowButton.setOnClickListener(new CalendarInitTask(this, 13));

    MaterialButton footerSocialIcon1 =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.socialIcon1);
    applyTouchFeedback(footerSocialIcon1);
    footerSocialIcon1.setOnClickListener(new CalendarInitTask(this, 14));

    View socialRedditButton =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.socialIcon2);
    if (socialRedditButton != null) {
      applyTouchFeedback(socialRedditButton);
      socialRedditButton.setOnClickListener(new CalendarInitTask(this, 1));
    }

    View socialDiscordButton =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.socialIcon3);
    if (socialDiscordButton != null) {
      applyTouchFeedback(socialDiscordButton);
      socialDiscordButton.setOnClickListener(new CalendarInitTask(this, 2));
    }

    View socialTelegramButton =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.socialIcon4);
    if (socialTelegramButton != null) {
      applyTouchFeedback(socialTelegramButton);
      socialTelegramButton.setOnClickListener(new CalendarInitTask(this, 3));
    }

    View socialXButton =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.socialIcon5);
    if (socialXButton != null) {
      applyTouchFeedback(socialXButton);
      socialXButton.setOnClickListener(new CalendarInitTask(this, 4));
    }
    // Material You components
    materialYouSwitch = rootView.findViewById(com.renroza.nothing.widgetspro.R.id.material_you);
    batteryOptSwitch = rootView.findViewById(com.renroza.nothing.widgetspro.R.id.battery_optimization_switch);

    if (materialYouSwitch != null) {
      materialYouSwitch.setEnabled(true);
      boolean isSwitchChecked = prefs.getBoolean("material_you", false);
      // Set the stored state before attaching the listener so restoring it does not fire a change.
      materialYouSwitch.setChecked(isSwitchChecked);
      materialYouSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 2));
    }

    if (batteryOptSwitch != null) {
      // Refresh before attaching the listener for the same reason.
      refreshBatteryOptimizationSwitch();
      batteryOptSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 3));
    }

    // Time setting
    clock24Switch =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.switchClock24);
    fahrenheitSwitch =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.switchFahrenheit);

    if (clock24Switch != null) {
      clock24Switch.setChecked(prefs.getBoolean("enable_24_hour_clock", false));
      clock24Switch.setOnCheckedChangeListener(new SettingsToggleListener(this, 0));
    }

    if (fahrenheitSwitch != null) {
      fahrenheitSwitch.setChecked(prefs.getBoolean("show_temp_fahrenheit", false));
      fahrenheitSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 1));
    }

    // Initialize Slider
    heightSlider =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.widgetHeightSlider);
    heightText =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.widgetHeightText);
    MaterialButton resetPaddingButton =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.resetPaddingButton);
    MaterialButton settingsButton =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.settingsButton);
    ImageView infoButton =
        (ImageView) rootView.findViewById(com.renroza.nothing.widgetspro.R.id.info_button);

    // Slider setup runs only when all four views exist; otherwise the slider has no listener at
    // all.
    if (heightSlider != null
        && heightText != null
        && resetPaddingButton != null
        && settingsButton != null) {
      // Load saved widget size or use default
      int savedSize = prefs.getInt("widget_min_height_threshold", 145);
      // Slider.setValue throws if the stored value is outside the slider range or off its step
      // size.
      heightSlider.setValue(savedSize);
      heightText.setText(String.valueOf(savedSize));

      // Always set the max width to 200 dp
      prefs.edit().putInt("widget_max_width_for_scaling", 200).apply();

      // Listen for slider changes
      heightSlider.addOnChangeListener(new SizeChangeListener(3, this));

      // Reset padding button
      applyTouchFeedback(resetPaddingButton);
      resetPaddingButton.setOnClickListener(new CalendarInitTask(this, 15));

      // Settings button
      applyTouchFeedback(settingsButton);
      settingsButton.setOnClickListener(new CalendarInitTask(this, 17));
    }

    if (infoButton != null) {
      applyTouchFeedback(infoButton);
      infoButton.setOnClickListener(new CalendarInitTask(this, 18));
    }

    // Privacy Policy & Terms of Service links
    View footerPrivacyInfo =
        rootView.findViewById(com.renroza.nothing.widgetspro.R.id.footerPrivacyInfo);
    if (footerPrivacyInfo != null) {
      applyTouchFeedback(footerPrivacyInfo);
      footerPrivacyInfo.setOnClickListener(new CalendarInitTask(this, 19));
    }

    // Hide and offset the animated views before their entry animation
    // Views start hidden, 100 px lower and at 85% scale; the posted runnable animates them in.
    for (Object o : animatedViews) {
      View view = (View) o;
      if (view != null) {
        view.setAlpha(0f);
        view.setTranslationY(100f);
        view.setScaleX(0.85f);
        view.setScaleY(0.85f);
      }
    }

    // Start animations after a short delay
    rootView.post(new CalendarClickListener(this, 0));
    handler.postDelayed(new CalendarClickListener(this, 4), 1000);

    return rootView;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (billingManager != null) {
      billingManager.destroy();
    }
  }

  @Override
  public final void onDestroyView() {
    // Drops pending tasks so none runs against a destroyed view hierarchy.
    handler.removeCallbacksAndMessages(null);
    super.onDestroyView();
  }

  @Override
  public final void onPause() {
    resumed = false;
    if (shimmerHeader != null) shimmerHeader.stopShimmer();
    if (shimmerBody != null) shimmerBody.stopShimmer();
    if (shimmerFooter != null) shimmerFooter.stopShimmer();
    if (shimmerStatus != null) shimmerStatus.stopShimmer();
    if (shimmerPreview != null) shimmerPreview.stopShimmer();
    // Also cancels the delayed tutorial posts, which is why the runnable's resumed check is a
    // second guard.
    handler.removeCallbacksAndMessages(null); // Prevent scheduled tasks from executing
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    resumed = true;
    // Start shimmer animations
    if (shimmerHeader != null) shimmerHeader.startShimmer();
    if (shimmerBody != null) shimmerBody.startShimmer();
    if (shimmerFooter != null) shimmerFooter.startShimmer();
    if (shimmerStatus != null) shimmerStatus.startShimmer();
    if (shimmerPreview != null) shimmerPreview.startShimmer();
  }
}
