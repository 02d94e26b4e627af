/*
 * Routes a click on a list row to one of several host screens and applies that screen's selection
 * rule. The integer type, fixed at construction, picks a branch that casts the host to one
 * concrete activity and reads or writes that activity's public fields directly. Branches 0–4 keep
 * a capped multi-selection of package names in step with the list's checked rows. Branches 5, 6,
 * 10 and the default match the clicked label against the host's label/package pairs and store the
 * package. Branches 7–9 copy a suggested location into the host's input field and hide the card
 * holding the suggestions.
 */
package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/** Handles list item clicks for several screens; {@code type} selects which screen the host is. */
public final class ItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Chooses the branch in onItemClick: 0–4 app multi-selection screens, 5–6 personalize screens,
     * 7–9 weather location screens, 10 and anything else the two custom-app config screens. The
     * value must match the host's class, because each branch casts host to one activity type and a
     * mismatch throws ClassCastException on the first click.
     */
    public final int type;
    /**
     * The screen whose fields this listener reads and changes; held for the listener's lifetime.
     */
    public final AppCompatActivity host;

    public ItemClickListener(int type, AppCompatActivity host) {
        this.type = type;
        this.host = host;
    }

    /**
     * Work happens on the caller's thread with no checks on position beyond what the host's lists
     * allow; an out-of-range position fails inside getItem, getItemAtPosition or get.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int listenerType = type;
        AppCompatActivity baseActivity = this.host;
        // Shared cursor for the linear label searches in branches 5, 6, 10 and default; it starts
        // at 0 on every click because it is a local.
        int index = 0;
        switch (listenerType) {
            case 0:
                AppSelectionActivity appSelectionActivity = (AppSelectionActivity) baseActivity;
                // The package name comes from the adapter's item at the clicked position, so the
                // adapter's order must match the list rows.
                String packageName = ((AppInfo2) appSelectionActivity.appAdapter.getItem(position)).resolveInfo.activityInfo.packageName;
                // The row's checked state after the click decides the action: unchecked removes
                // the package, checked adds it only below the cap. With 8 already selected, size()
                // < 8 is false, so a 9th check is undone instead of added.
                if (!appSelectionActivity.appListView.isItemChecked(position)) {
                    appSelectionActivity.selectedPackages.remove(packageName);
                } else if (appSelectionActivity.selectedPackages.size() < 8) {
                    appSelectionActivity.selectedPackages.add(packageName);
                } else {
                    // Unchecking the row keeps the list's visible checks in line with
                    // selectedPackages when the cap refuses the add.
                    appSelectionActivity.appListView.setItemChecked(position, false);
                    Toast.makeText(appSelectionActivity, "Maximum 8 apps can be selected!", Toast.LENGTH_SHORT).show();
                }
                // Called on every path, including the refused add, so the host can redraw after
                // any change to the checks.
                appSelectionActivity.refreshCheckedItems();
                return;
            case 1:
                AppSelectionActivityR appSelectionActivityR = (AppSelectionActivityR) baseActivity;
                String packageNameR = ((AppEntry3) appSelectionActivityR.appAdapter.getItem(position)).resolveInfo.activityInfo.packageName;
                if (appSelectionActivityR.appListView.isItemChecked(position)) {
                    if (appSelectionActivityR.selectedPackages.size() < 8) {
                        appSelectionActivityR.selectedPackages.add(packageNameR);
                    } else {
                        appSelectionActivityR.appListView.setItemChecked(position, false);
                        Toast.makeText(appSelectionActivityR, "Maximum 8 apps can be selected!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    appSelectionActivityR.selectedPackages.remove(packageNameR);
                }
                appSelectionActivityR.refreshCheckedItems();
                return;
            case 2:
                AppSelectionActivityRounded appSelectionActivityRounded = (AppSelectionActivityRounded) baseActivity;
                String roundedPackageName = ((AppInfoEntry) appSelectionActivityRounded.appAdapter.getItem(position)).info.activityInfo.packageName;
                if (!appSelectionActivityRounded.appListView.isItemChecked(position)) {
                    appSelectionActivityRounded.selectedPackages.remove(roundedPackageName);
                } else if (appSelectionActivityRounded.selectedPackages.size() < 6) {
                    appSelectionActivityRounded.selectedPackages.add(roundedPackageName);
                } else {
                    appSelectionActivityRounded.appListView.setItemChecked(position, false);
                    Toast.makeText(appSelectionActivityRounded, "Maximum 6 apps can be selected!", Toast.LENGTH_SHORT).show();
                }
                appSelectionActivityRounded.refreshCheckedItems();
                return;
            case 3:
                AppSelectionActivityRoundedWave appSelectionActivityRoundedWave = (AppSelectionActivityRoundedWave) baseActivity;
                String wavePackageName = ((AppListItem) appSelectionActivityRoundedWave.appAdapter.getItem(position)).info.activityInfo.packageName;
                if (!appSelectionActivityRoundedWave.appListView.isItemChecked(position)) {
                    appSelectionActivityRoundedWave.selectedPackages.remove(wavePackageName);
                } else if (appSelectionActivityRoundedWave.selectedPackages.size() < 6) {
                    appSelectionActivityRoundedWave.selectedPackages.add(wavePackageName);
                } else {
                    appSelectionActivityRoundedWave.appListView.setItemChecked(position, false);
                    Toast.makeText(appSelectionActivityRoundedWave, "Maximum 6 apps can be selected!", Toast.LENGTH_SHORT).show();
                }
                appSelectionActivityRoundedWave.refreshCheckedItems();
                return;
            case 4:
                AppSelectionActivityTriangle appSelectionActivityTriangle = (AppSelectionActivityTriangle) baseActivity;
                String trianglePackageName = ((AppEntry4) appSelectionActivityTriangle.appAdapter.getItem(position)).resolveInfo.activityInfo.packageName;
                if (appSelectionActivityTriangle.appListView.isItemChecked(position)) {
                    // Cap of 5 here; as in the other branches, the check is size() < 5, so the 5th
                    // package is still accepted and the 6th is refused.
                    if (appSelectionActivityTriangle.selectedPackages.size() < 5) {
                        appSelectionActivityTriangle.selectedPackages.add(trianglePackageName);
                    } else {
                        appSelectionActivityTriangle.appListView.setItemChecked(position, false);
                        Toast.makeText(appSelectionActivityTriangle, "Maximum 5 apps can be selected!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    appSelectionActivityTriangle.selectedPackages.remove(trianglePackageName);
                }
                appSelectionActivityTriangle.refreshCheckedItems();
                return;
            case 5:
                int personalizeDefault = PersonalizeNameWithAppActivity.DEFAULT_RESULT;
                PersonalizeNameWithAppActivity personalizeNameWithAppActivity = (PersonalizeNameWithAppActivity) baseActivity;
                // The clicked item is taken from the parent's adapter as a String label, not from
                // the host's list, so the search below maps the label back to a package.
                String selectedLabel = (String) parent.getItemAtPosition(position);
                // Position 0 never searches; it sets the selected package to an empty string, so
                // the first row acts as a "none" choice.
                if (position != 0) {
                    ArrayList pairList = personalizeNameWithAppActivity.apps;
                    int size = pairList.size();
                    // Linear scan of the host's pairs; the first pair whose label equals the
                    // clicked label wins, so with duplicate labels later pairs are never chosen.
                    while (true) {
                        if (index < size) {
                            int nextIndex = index + 1;
                            Object element = pairList.get(index);
                            index = nextIndex;
                            LabelPair2 labelPair2 = (LabelPair2) element;
                            String label = labelPair2.label;
                            if (label.equals(selectedLabel)) {
                                personalizeNameWithAppActivity.selectedPackage = labelPair2.packageName;
                                return;
                            }
                        } else {
                            // When no label matches, selectedPackage keeps its previous value
                            // rather than being cleared.
                            return;
                        }
                    }
                } else {
                    personalizeNameWithAppActivity.selectedPackage = "";
                    return;
                }
            case 6:
                int personalizeRDefault = PersonalizeNameWithAppActivityR.DEFAULT_RESULT;
                PersonalizeNameWithAppActivityR personalizeNameWithAppActivityR = (PersonalizeNameWithAppActivityR) baseActivity;
                String selectedLabelR = (String) parent.getItemAtPosition(position);
                // Same rule as branch 5: position 0 clears selectedName to an empty string, any
                // other position searches the pairs list.
                if (position != 0) {
                    ArrayList choiceList = personalizeNameWithAppActivityR.pairs;
                    int choiceCount = choiceList.size();
                    while (true) {
                        if (index < choiceCount) {
                            int nextIndex = index + 1;
                            Object element = choiceList.get(index);
                            index = nextIndex;
                            AppChoice appChoice = (AppChoice) element;
                            String label = appChoice.label;
                            if (label.equals(selectedLabelR)) {
                                personalizeNameWithAppActivityR.selectedName = appChoice.packageName;
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                } else {
                    personalizeNameWithAppActivityR.selectedName = "";
                    return;
                }
            case 7:
                WeatherConfigActivity weatherConfigActivity = (WeatherConfigActivity) baseActivity;
                // The suggestion is read by position from the host's own suggestions list, which
                // must stay in the same order as the rows shown.
                String suggestion = weatherConfigActivity.suggestions.get(position);
                // Writing the text first and then hiding the card leaves the chosen location in
                // the input with the list out of sight.
                weatherConfigActivity.locationInput.setText(suggestion);
                weatherConfigActivity.locationCard.setVisibility(View.GONE);
                // Breaks out of the switch and the method ends, the same outcome as the returns
                // used by the other branches.
                break;
            case 8:
                WeatherConfigActivityR weatherConfigActivityR = (WeatherConfigActivityR) baseActivity;
                String suggestionR = weatherConfigActivityR.suggestions.get(position);
                weatherConfigActivityR.locationInput.setText(suggestionR);
                weatherConfigActivityR.resultCard.setVisibility(View.GONE);
                break;
            case 9:
                WeatherSettingsActivity weatherSettingsActivity = (WeatherSettingsActivity) baseActivity;
                String cityName = weatherSettingsActivity.cityItems.get(position);
                weatherSettingsActivity.locationInput.setText(cityName);
                weatherSettingsActivity.listCard.setVisibility(View.GONE);
                break;
            case 10:
                int rnDefault = WidgetCustomAppConfigActivityRN.DEFAULT_RESULT;
                WidgetCustomAppConfigActivityRN widgetCustomAppConfigActivityRN = (WidgetCustomAppConfigActivityRN) baseActivity;
                // Unlike branches 5 and 6 there is no special row 0 here; every position is
                // searched, and a label with no match leaves savedApp unchanged.
                String selectedAppLabel = (String) parent.getItemAtPosition(position);
                ArrayList appList = widgetCustomAppConfigActivityRN.installedApps;
                int appCount = appList.size();
                while (true) {
                    if (index < appCount) {
                        int nextIndex = index + 1;
                        Object element = appList.get(index);
                        index = nextIndex;
                        LabelPair labelPair = (LabelPair) element;
                        String label = labelPair.label;
                        if (label.equals(selectedAppLabel)) {
                            widgetCustomAppConfigActivityRN.savedApp = labelPair.value;
                            return;
                        }
                    } else {
                        return;
                    }
                }
            // Any type other than 0–10, negative values included, lands here and is treated as the
            // Resp config screen.
            default:
                int respDefault = WidgetCustomAppConfigActivityResp.DEFAULT_RESULT;
                WidgetCustomAppConfigActivityResp widgetCustomAppConfigActivityResp = (WidgetCustomAppConfigActivityResp) baseActivity;
                String selectedRespLabel = (String) parent.getItemAtPosition(position);
                ArrayList respAppList = widgetCustomAppConfigActivityResp.installedApps;
                int respAppCount = respAppList.size();
                while (true) {
                    if (index < respAppCount) {
                        int nextIndex = index + 1;
                        Object element = respAppList.get(index);
                        index = nextIndex;
                        StringPair stringPair = (StringPair) element;
                        String key = stringPair.key;
                        // Here the label is matched against the pair's key and the stored value is
                        // the pair's value; the first equal key wins.
                        if (key.equals(selectedRespLabel)) {
                            widgetCustomAppConfigActivityResp.savedApp = stringPair.value;
                            return;
                        }
                    } else {
                        return;
                    }
                }
        }
    }
}
