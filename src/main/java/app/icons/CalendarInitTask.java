package app.icons;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetSizeControlActivity;
import com.renroza.nothing.widgetspro.adapter.ChangelogAdapter;
import com.renroza.nothing.widgetspro.helper.ChangelogItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import widgetids.WidgetUtils;

/**
 * The settings screen's click handler, chosen by kind: 0 update notes; 1-4 and 14 the social
 * buttons; 5 the premium card's offer; 6 rate; 7 buy and 16 restore in the billing dialog, 20/21
 * its back and close; 8-13 the remove-ads card, its buttons and the buy-now buttons open the
 * billing dialog; 15 reset padding; 17 the widget size screen; 18 padding info; 19 the footer info.
 */
public final class CalendarInitTask implements View.OnClickListener {
  /** The first donation product of BillingManager; its rating id only opens the store page. */
  public static final String PRODUCT_ID = "d_coffee";

  public final SettingsFragment fragment;
  public final int kind;

  public CalendarInitTask(SettingsFragment fragment, int kind) {
    this.fragment = fragment;
    this.kind = kind;
  }

  @Override
  public final void onClick(View v) {
    SettingsFragment fragment = this.fragment;
    // Kinds 8-13, and any kind not listed, fall through to the default and open the billing
    // dialog.
    switch (kind) {
      case 0:
        showUpdateNotes(fragment);
        return;
      case 1:
      case 2:
      case 3:
      case 4:
      case 14:
        // The only social link the code holds is openSocialLink's.
        fragment.openSocialLink(v);
        return;
      case 5:
        fragment.welcomeOfferHandler.showWelcomeOffer();
        return;
      case 6:
        openStorePage(fragment);
        return;
      case 7:
      case 16:
        // Play hands a purchase the app still owns back through onPurchasesUpdated, so the restore
        // button asks for the same product.
        if (fragment.billingManager != null) {
          // requireActivity throws if the fragment is no longer attached. The billing flow needs
          // an Activity to show its purchase screen.
          fragment.billingManager.launchBillingFlow(fragment.requireActivity(), PRODUCT_ID);
        }
        return;
      case 15:
        // The reset itself (both keys, widgets redrawn, toast) is DialogClickListener's case 0.
        new MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle("Reset widget size")
            .setMessage("Set the widget size back to its default value?")
            .setPositiveButton("Reset", new DialogClickListener(0, fragment))
            .setNegativeButton("Cancel", new DismissDialogListener(0))
            .show();
        return;
      case 17:
        fragment.startActivity(new Intent(fragment.requireContext(), WidgetSizeControlActivity.class));
        return;
      case 18:
        SettingsFragment.showInfoTutorial(fragment.requireActivity());
        return;
      case 19:
        fragment.helpFaqHandler.showHelpFaq();
        return;
      case 20:
      case 21:
        // The dialog may never have been shown. Back and close both only dismiss it; neither does
        // anything else.
        if (fragment.billingDialog != null) {
          fragment.billingDialog.dismiss();
        }
        return;
      default:
        // 8-13: the remove-ads card (or the main content without it), its buttons, the buy-now buttons.
        fragment.showBillingDialog();
        return;
    }
  }

  /** The store page of this app, in the store app or else in the browser. */
  static void openStorePage(SettingsFragment fragment) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Only a store app handles the market: scheme. If none is installed, startActivity throws
    // ActivityNotFoundException, which is caught below.
    WidgetUtils.appendPackageId(fragment.requireContext(), new StringBuilder("market://details?id="), intent);
    try {
      fragment.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // The same intent is reused with the web address in place of the market: one.
      WidgetUtils.appendPackageId(
          fragment.requireContext(), new StringBuilder("https://play.google.com/store/apps/details?id="), intent);
      fragment.startActivity(intent);
    }
  }

  /** The installed version's notes: its name, its install date and the update card's title. */
  static void showUpdateNotes(SettingsFragment fragment) {
    // These defaults let the dialog still open, with an empty version and today's date, if the
    // package lookup fails.
    String version = "";
    long updated = System.currentTimeMillis();
    try {
      PackageInfo info = fragment.requireContext().getPackageManager()
          .getPackageInfo(fragment.requireContext().getPackageName(), 0);
      version = info.versionName;
      updated = info.lastUpdateTime;
    } catch (PackageManager.NameNotFoundException e) {
      // The app's own package is always there.
    }
    List<ChangelogItem> items = new ArrayList<>();
    // There is a single item: the installed version, its last update date in the device locale's
    // default date style, and the update card's title as its only line.
    items.add(new ChangelogItem(version, DateFormat.getDateInstance().format(new Date(updated)),
        Collections.singletonList(fragment.getString(R.string.settings_update_title))));
    // The list is built in code and becomes the dialog's whole content. A RecyclerView with no
    // layout manager lays out nothing, so one is set before the adapter.
    RecyclerView list = new RecyclerView(fragment.requireContext());
    list.setLayoutManager(new LinearLayoutManager(fragment.requireContext()));
    list.setAdapter(new ChangelogAdapter(items));
    new MaterialAlertDialogBuilder(fragment.requireContext())
        .setTitle(R.string.settings_update_notes)
        .setView(list)
        .setPositiveButton("Got it", new DismissDialogListener(1))
        .show();
  }
}
