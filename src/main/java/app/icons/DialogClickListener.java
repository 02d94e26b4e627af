package app.icons;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.activities.EventListActivity;
import com.renroza.nothing.widgetspro.activities.EventListActivityR;
import com.renroza.nothing.widgetspro.activities.EventViewHolder;
import com.renroza.nothing.widgetspro.activities.GalleryItemViewHolder;
import com.renroza.nothing.widgetspro.activities.SettingsActivity;
import com.renroza.nothing.widgetspro.activities.WallpaperDetailActivity;
import com.renroza.nothing.widgetspro.adapter.WidgetListAdapter;
import com.renroza.nothing.widgetspro.helper.WidgetUpdater;

// Dialog click handler shared by several screens; the case index selects the action.
public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final int caseIndex;
  public final Object target;

  public DialogClickListener(int caseIndex, Object target) {
    this.caseIndex = caseIndex;
    this.target = target;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Each case casts target to a different type, so the index passed in must match the object it
    // was built with or this throws ClassCastException.
    switch (caseIndex) {
      case 0: {
        SettingsFragment fragment = (SettingsFragment) target;
        // Reset both height and width to default values
        fragment.heightSlider.setValue(145);
        fragment.heightText.setText("145");

        // Save both values to preferences
        fragment
            .prefs
            .edit()
            .putInt("widget_min_height_threshold", 145)
            .putInt("widget_max_width_for_scaling", 200)
            .apply();

        // Update widgets
        WidgetUpdater.updateAllWidgets(fragment.requireContext());

        // Show confirmation toast
        Toast.makeText(
                fragment.requireContext(),
                "Widget size reset to default value!",
                Toast.LENGTH_SHORT)
            .show();
        // Logs the literal default, not a value read back from the slider or preferences.
        Log.d("SettingFragment", "Widget size reset to default - Size: " + 145);
        break;
      }
      // Deletes the row by id, then reloads the host list so the removed event disappears from
      // view.
      case 1: {
        EventViewHolder holder = (EventViewHolder) target;
        ((EventListActivity) holder.adapter.host)
            .eventRepository
            .getWritableDatabase()
            .delete("events", "id=?", new String[] {String.valueOf(holder.event.getId())});
        ((EventListActivity) holder.adapter.host).refreshEvents();
        break;
      }
      // Same delete-and-refresh as case 1, but the adapter host is an EventListActivityR.
      case 2: {
        GalleryItemViewHolder holder = (GalleryItemViewHolder) target;
        ((EventListActivityR) holder.adapter.host)
            .eventRepository
            .getWritableDatabase()
            .delete("events", "id=?", new String[] {String.valueOf(holder.event.getId())});
        ((EventListActivityR) holder.adapter.host).refreshEvents();
        break;
      }
      case 3: {
        int i = SettingsActivity.DEFAULT_VALUE;
        SettingsActivity activity = (SettingsActivity) target;
        // Intent to MainActivity with flags
        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        // Clearing the task before exiting the process relaunches MainActivity as the only
        // activity in a fresh task.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Ends the process right after the launch request; the break below is never reached.
        Runtime.getRuntime().exit(0);
        break;
      }
      case 4: {
        int i = WallpaperDetailActivity.DEFAULT_MODE;
        WallpaperDetailActivity activity = (WallpaperDetailActivity) target;
        // The selected list item maps to a wallpaper target: 0 to 1, 1 to 2, 2 to 3; any other
        // index does nothing.
        switch (which) {
          case 0:
            activity.setWallpaper(1); // Home screen
            break;
          case 1:
            activity.setWallpaper(2); // Lock screen
            break;
          case 2:
            activity.setWallpaper(3); // Both screens
            break;
        }
        break;
      }
      case 5: {
        WidgetListAdapter adapter = (WidgetListAdapter) target;
        // Go to Wi-Fi settings
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        adapter.context.startActivity(intent);
        break;
      }
      case 6: {
        // The push SDK's own dialog handler that R8 merged in here (OneSignal internals, nothing in
        // the app builds this case) is dropped; the SDK keeps its own.
        break;
      }
      // Every index not listed above lands here, and target must then be a MainActivity.
      default: {
        int i = MainActivity.NONE;
        // Mark the changelog version as seen.
        SharedPreferences preferences =
            ((MainActivity) target).getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The stored version string is fixed, so the changelog counts as seen only for this exact
        // value.
        editor.putString("last_changelog_version", "7.1.1");
        editor.apply();
        dialog.dismiss();
      }
    }
  }
}
