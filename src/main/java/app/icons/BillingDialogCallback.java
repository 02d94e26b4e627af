package app.icons;

import android.widget.Toast;

import com.renroza.nothing.widgetspro.helper.BillingManager;

// Closes the remove-ads dialog after a purchase and reports purchase errors.
public final class BillingDialogCallback implements BillingManager.BillingCallback {
  public final SettingsFragment fragment;
  public final androidx.appcompat.app.AlertDialog dialog;

  public BillingDialogCallback(SettingsFragment fragment, androidx.appcompat.app.AlertDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public final void onPurchaseComplete() {
    // Dismissed before the activity check, so the dialog closes even when the fragment has
    // detached.
    dialog.dismiss();
    if (fragment.getActivity() == null) return;
    // Follow-up UI is moved to the main thread because the billing callback may come from another
    // thread.
    fragment.requireActivity().runOnUiThread(new CalendarClickListener(fragment, 5));
  }

  @Override
  public final void onPurchaseError(String message) {
    // requireContext throws if the fragment is no longer attached when the error arrives.
    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
  }
}
