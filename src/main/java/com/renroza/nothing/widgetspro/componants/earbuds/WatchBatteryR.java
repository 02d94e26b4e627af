package com.renroza.nothing.widgetspro.componants.earbuds;

import androidx.core.content.ContextCompat;

import app.clockwidget.WidgetUpdateReceiver;

import bluetooth.ProfileProxyListener;
import bluetooth.BatteryInfo;

import helpers.PrefsHelper;

import widgetids.WidgetUtils;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorB;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class WatchBatteryR extends AppWidgetProvider {

    public static WidgetUpdateReceiver timeTickReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs before any widget is drawn so the theme service is up on every update pass.
        ServiceHelper.startServiceIfNotStarted(context, WatchBatteryR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Get the options Bundle for this AppWidgetId
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // Get the current battery info and update widget
            BatteryInfo batteryInfo = getBatteryInfo(context);
            // Battery info is read again for each widget id.
            updateWidget(context, appWidgetManager, appWidgetId, batteryInfo, options);
        }

        // Register the time receiver only once
        if (timeTickReceiver == null) {
            // Stored in a static field, so it is registered once per process. If the process is
            // recreated, the field is null again and registration repeats.
            timeTickReceiver = new WidgetUpdateReceiver(16);
            IntentFilter timeTick = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);

            // Android 13+ (API 33) needs an explicit export flag
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registered on the application context so the receiver outlives the short-lived
                // context passed to this callback.
                context.getApplicationContext().registerReceiver(
                        timeTickReceiver,
                        timeTick,
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                context.getApplicationContext().registerReceiver(
                        timeTickReceiver,
                        timeTick
                );
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        // Re-rendering with newOptions makes resizing take effect right away, since the layout
        // sizes are derived from these options.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Update widget when options change (size change)
        BatteryInfo batteryInfo = getBatteryInfo(context);
        updateWidget(context, appWidgetManager, appWidgetId, batteryInfo, newOptions);
    }

    /**
     * Always returns a BatteryInfo and never null. Level -1 means no usable level, and the text
     * then carries a status or device name for display.
     */
    public static BatteryInfo getBatteryInfo(Context context) {
        // Check for Bluetooth permissions
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            Log.d("WatchBatteryRWidget", "\u26a0\ufe0f Missing Bluetooth permissions");
            // The text becomes the widget's description line, so this prompt is shown to the user.
            return new BatteryInfo(-1, "Tap to enable");
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.d("WatchBatteryRWidget", "\u26a0\ufe0f Bluetooth not available or disabled");
            // A single space keeps the description bitmap non-empty while showing nothing.
            return new BatteryInfo(-1, " ");
        }

        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            Log.d("WatchBatteryRWidget", "\u26a0\ufe0f No paired devices found");
            return new BatteryInfo(-1, "Not Connected");
        }

        // First, try to get real Bluetooth connection status using profiles
        Set<String> connectedDeviceAddresses = new HashSet<>();

        // Profile lookup is best effort. The connected-address set it fills is used only as the
        // fallback when the device's own isConnected call cannot be invoked.
        try {
            // Try to get connected devices using Bluetooth profiles
            Method getProfileProxy = BluetoothAdapter.class.getMethod("getProfileProxy",
                    Context.class,
                    BluetoothProfile.ServiceListener.class,
                    int.class);

            // Create a synchronous way to get connected devices
            final Set<String> profileConnectedDevices = new HashSet<>();
            final Object lock = new Object();

            ProfileProxyListener profileListener = new ProfileProxyListener(context, profileConnectedDevices, adapter, lock, 3);

            // Try headset and GATT profile connections
            int[] profiles = {BluetoothProfile.HEADSET, BluetoothProfile.HEADSET, BluetoothProfile.GATT, BluetoothProfile.GATT_SERVER};

            for (int profile : profiles) {
                try {
                    // Off the main thread, each profile whose proxy request succeeds blocks this
                    // thread for up to one second on the shared lock, so a scan can take several
                    // seconds. An interrupt during the wait is swallowed and the loop carries on.
                    // On the main thread the callbacks could not arrive during the wait, so no
                    // wait is made.
                    boolean success = (boolean) getProfileProxy.invoke(adapter, context, profileListener, profile);
                    if (success && Looper.myLooper() != Looper.getMainLooper()) {
                        // Wait a bit for profile to get connected devices
                        synchronized (lock) {
                            try {
                                lock.wait(1000); // Wait up to 1 second
                            } catch (InterruptedException e) {
                                // Continue anyway
                            }
                        }
                        // The set handed to the listener is emptied after each profile, so every
                        // profile's results land in connectedDeviceAddresses before the next
                        // request.
                        connectedDeviceAddresses.addAll(profileConnectedDevices);
                        profileConnectedDevices.clear();
                    }
                } catch (Exception e) {
                    Log.d("WatchBatteryRWidget", "Profile " + profile + " not available");
                }
            }
        } catch (Exception e) {
            Log.e("WatchBatteryRWidget", "\u26a0\ufe0f Error accessing Bluetooth profiles", e);
        }

        // Check each device for watches
        for (BluetoothDevice device : bondedDevices) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            // Check if device looks like a watch
            if (!isWatchDevice(device, context)) {
                continue;
            }

            try {
                String deviceName = device.getName();
                String deviceAddress = device.getAddress();

                // Use reflection to check if device is connected
                boolean isConnected = false;
                try {
                    // isConnected is looked up by reflection, so a missing or failing method drops
                    // to the profile-derived address set instead of aborting the scan.
                    Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    // Fallback: check if device is in our connected addresses set
                    isConnected = connectedDeviceAddresses.contains(deviceAddress);
                }

                // The first connected watch ends the scan, so with several connected watches the
                // result depends on bonded-set iteration order.
                if (isConnected) {
                    // Try multiple methods to get battery level
                    Integer batteryLevel = null;

                    try {
                        // Try to get battery level using reflection
                        Method getBatteryLevel = device.getClass().getMethod("getBatteryLevel");
                        batteryLevel = (Integer) getBatteryLevel.invoke(device);
                    } catch (Exception e) {
                        Log.d("WatchBatteryRWidget", "\u26a0\ufe0f getBatteryLevel failed for " + deviceName + ", trying alternatives");
                    }

                    // A null or negative level from getBatteryLevel triggers a second pass over
                    // several method names. Only a result that is an Integer is taken. Other
                    // exceptions end the whole pass and are logged.
                    if (batteryLevel == null || batteryLevel < 0) {
                        // Check for other possible battery methods that manufacturers might use
                        try {
                            String[] batteryMethods = {"getBatteryLevel", "getBattery", "getBatteryInfo",
                                    "getHeadsetBattery", "getAccessoryBattery", "getWearableBattery"};
                            for (String methodName : batteryMethods) {
                                try {
                                    Object result = device.getClass().getMethod(methodName).invoke(device);
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        Log.d("WatchBatteryRWidget", "\u2705 Battery level found using " + methodName + ": " + batteryLevel);
                                        break;
                                    }
                                } catch (NoSuchMethodException ignored) {
                                    // Method not present on this device, try the next one
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("WatchBatteryRWidget", "\u26a0\ufe0f Error trying alternative battery methods", ex);
                        }
                    }

                    // Only values from 0 to 100 count as a battery level. Anything else still
                    // reports the connected watch, with level -1 and its name.
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        Log.d("WatchBatteryRWidget", "\u2705 Watch battery found: " + deviceName + " = " + batteryLevel + "%");
                        return new BatteryInfo(batteryLevel, deviceName != null ? deviceName : "Unknown Watch");
                    } else {
                        Log.d("WatchBatteryRWidget", "\u26a0\ufe0f Connected watch found but no battery info: " + deviceName);
                        return new BatteryInfo(-1, deviceName != null ? deviceName : "Connected Watch");
                    }
                }
            } catch (Exception e) {
                Log.e("WatchBatteryRWidget", "\u26a0\ufe0f Error processing watch device", e);
            }
        }

        // Check if user has any watches paired (even if not connected)
        boolean hasWatchPaired = false;
        // This pass changes only the log message. Both outcomes below return the same "Not
        // Connected" result.
        for (BluetoothDevice device : bondedDevices) {
            if (isWatchDevice(device, context)) {
                hasWatchPaired = true;
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("WatchBatteryRWidget", "\ud83d\udcf1 Paired watch found: " + device.getName());
                }
                break;
            }
        }

        if (!hasWatchPaired) {
            Log.d("WatchBatteryRWidget", "\u26a0\ufe0f No watches found in paired devices");
            return new BatteryInfo(-1, "Not Connected");
        }

        Log.d("WatchBatteryRWidget", "\u26a0\ufe0f No connected watches found");
        return new BatteryInfo(-1, "Not Connected");
    }

    // Helper method to detect if a device is likely a watch
    public static boolean isWatchDevice(BluetoothDevice device, Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();

            // Check device name for watch indicators (expanded list)
            if (deviceName != null) {
                // Keywords are lower case, so the name is lowered once before all substring
                // checks. Short keywords such as "gear" or "polar" can match inside longer names.
                deviceName = deviceName.toLowerCase();
                String[] watchKeywords = {
                        // Generic watch terms
                        "watch", "smartwatch", "wrist", "gear",

                        // Brand-specific watch names
                        "galaxy watch", "apple watch", "pixel watch", "huawei watch",
                        "samsung watch", "xiaomi watch", "honor watch", "oppo watch",
                        "realme watch", "oneplus watch", "vivo watch", "nothing watch",

                        // Fitness trackers that might show up as watches
                        "fitbit", "garmin", "suunto", "polar", "coros", "amazfit",
                        "zepp", "mi watch", "redmi watch",

                        // Fashion/sports watches with smart features
                        "fossil", "misfit", "withings", "skagen", "diesel", "kate spade",
                        "michael kors", "emporio armani", "marc jacobs",

                        // Traditional watch brands with smart models
                        "casio", "citizen", "seiko", "timex", "nixon", "mvmt",

                        // Other smart watch brands
                        "ticwatch", "moto 360", "lg watch", "sony smartwatch",
                        "asus zenwatch",

                        // Generic smart device terms that might be watches
                        "wear os", "tizen"
                };

                for (String keyword : watchKeywords) {
                    if (deviceName.contains(keyword)) {
                        Log.d("WatchBatteryRWidget", "\u2705 Watch detected by name: " + deviceName);
                        return true;
                    }
                }

                // Exclude devices that are definitely not watches
                String[] excludeKeywords = {
                        "headphones", "earbuds", "buds", "pods", "headset", "speaker",
                        "keyboard", "mouse", "phone", "tablet", "laptop", "car",
                        "auto", "tv", "soundbar", "controller", "gamepad", "joystick", "remote"
                };

                // Exclusions apply only after no watch keyword matched, so a name containing both,
                // such as "watch buds", counts as a watch.
                for (String exclude : excludeKeywords) {
                    if (deviceName.contains(exclude)) {
                        Log.d("WatchBatteryRWidget", "\u274c Non-watch device excluded: " + deviceName);
                        return false;
                    }
                }
            }

            // Check device class using BluetoothClass
            BluetoothClass btClass = device.getBluetoothClass();
            // Any exception here, including from getBluetoothClass, is caught by the outer handler
            // and the device is treated as not a watch.
            int deviceClass = btClass.getDeviceClass();
            int majorDeviceClass = btClass.getMajorDeviceClass();

            // Wrist watch, wearable and health device class checks
            if (deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH
                    || majorDeviceClass == BluetoothClass.Device.Major.WEARABLE
                    || majorDeviceClass == BluetoothClass.Device.Major.HEALTH) {
                Log.d("WatchBatteryRWidget", "\u2705 Watch detected by device class: " + String.format("0x%06X", deviceClass));
                return true;
            }

            // Check for uncategorized devices that might be watches (some manufacturers)
            if (majorDeviceClass == BluetoothClass.Device.Major.UNCATEGORIZED) {
                if (deviceName != null && (deviceName.toLowerCase().contains("watch") ||
                        deviceName.toLowerCase().contains("fit"))) {
                    Log.d("WatchBatteryRWidget", "\u2705 Watch detected as misc device: " + deviceName);
                    return true;
                }
            }

            // Additional check using UUID (if available)
            try {
                Method getUuids = device.getClass().getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuids.invoke(device);

                // A single matching UUID suffices, as long as the name is present and lacks
                // "phone", "car" and "speaker". A device with no name never passes this check.
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        String uuidString = uuid.toString().toUpperCase();
                        // Common UUIDs for wearable devices
                        if (uuidString.contains("0000180F") || // Battery Service
                                uuidString.contains("0000180A") || // Device Information
                                uuidString.contains("00001812") || // Human Interface Device
                                uuidString.contains("00001108") || // Headset
                                uuidString.contains("00001101") || // Serial Port
                                uuidString.contains("0000180D") || // Heart Rate
                                uuidString.contains("00001816") || // Cycling Speed and Cadence
                                uuidString.contains("00001818") || // Cycling Power
                                uuidString.contains("0000181C") || // User Data Service
                                uuidString.contains("0000181E")) { // Bond Management

                            // Only consider it a watch if the name suggests it's not something else
                            if (deviceName != null && !deviceName.toLowerCase().contains("phone") &&
                                    !deviceName.toLowerCase().contains("car") &&
                                    !deviceName.toLowerCase().contains("speaker")) {
                                Log.d("WatchBatteryRWidget", "\u2705 Watch detected by UUID: " + uuidString + " for device: " + deviceName);
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // UUID check failed, continue with other checks
                Log.d("WatchBatteryRWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            Log.e("WatchBatteryRWidget", "Error checking if device is a watch", e);
        }

        // Reached when nothing matched or an exception was raised anywhere above.
        return false;
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, BatteryInfo batteryInfo, Bundle options) {
        // Read SharedPreferences and current theme settings
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // With the "WatchBatteryR" preference false, the placeholder layout is used. It opens the
        // store listing when tapped.
        boolean shouldDisplayWidget = sharedPreferences.getBoolean("WatchBatteryR", false);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // Create a new RemoteViews object
        RemoteViews views;
        if (!shouldDisplayWidget) {
            views = new RemoteViews(context.getPackageName(), R.layout.empty);
            // Open Play Store when widget is clicked at the empty layout
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), playStoreIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT means every placeholder instance shares one
            // PendingIntent.
            views.setOnClickPendingIntent(R.id.search_area, PendingIntent.getActivity(context, 0,
                    playStoreIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            // Choose the layout based on the Material You preference
            boolean useMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (useMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.component_widget_earbuds_my);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.component_widget_earbuds);

            }

        }
        // Permission is checked again here rather than taken from batteryInfo, so the button and
        // click target follow the current grant.
        boolean hasBluetoothPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;

        // Show or hide the permission button based on permission status
        if (hasBluetoothPermission) {
            views.setViewVisibility(R.id.permission_button, View.GONE);
        } else {
            views.setViewVisibility(R.id.permission_button, View.VISIBLE);
        }

// Set click behavior
        PendingIntent pendingIntent;

        if (!hasBluetoothPermission) {
            // If no permission, open the app with specific parameters
            Intent intent = MainActivity.createIntent(
                    context,
                    WatchBatteryR.class.getName(),
                    "BLUETOOTH");

            // The widget id is the request code, so each widget keeps its own PendingIntent and
            // FLAG_UPDATE_CURRENT does not overwrite another widget's intent.
            pendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {

            pendingIntent = WidgetUtils.settingsPendingIntent(context, "android.settings.BLUETOOTH_SETTINGS", appWidgetId,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

// Set the PendingIntent for both clickable areas
        views.setOnClickPendingIntent(R.id.box_clickable, pendingIntent);
        views.setOnClickPendingIntent(R.id.box_clickable, pendingIntent);
        // Without permission, both the box and the button open the app for the Bluetooth grant.
        // With permission, both open the system Bluetooth settings.
        views.setOnClickPendingIntent(R.id.permission_button, pendingIntent);

        boolean is24Hour = sharedPreferences.getBoolean("enable_24_hour_clock", false);
        // The 12-hour pattern "hh:mm" has no AM/PM marker, so 13:05 shows as 01:05.
        String formattedTime = is24Hour
                ? WidgetUtils.formatNow(new SimpleDateFormat("HH:mm", Locale.getDefault()))
                : WidgetUtils.formatNow(new SimpleDateFormat("hh:mm", Locale.getDefault()));

        // Proceed if options are not null
        if (options != null) {
            // Extract widget options
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // All sizes are in dp. Example: minWidth 180, minHeight 120, threshold 145, so
            // baseSize = min(180, 200) = 180 and the image is 162 dp. With minHeight 160, baseSize
            // = min(180, 160) = 160.
            float baseSize;
            // Calculate images size based on widget dimensions
            if (minHeight < minHeightThreshold) {

                // Use minWidth as base when height is below the threshold, up to the max scaling width
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Use the smaller dimension as base for larger heights
                baseSize = Math.min(minWidth, minHeight);
            }
            // Scale images to 90% of the base size
            float baseImageSize = baseSize * 0.9f;

            // Scale all elements proportionally based on the base size
            // Main image
            views.setViewLayoutHeight(R.id.batteryImage, baseImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.batteryImage, baseImageSize, TypedValue.COMPLEX_UNIT_DIP);
            // The margins are fixed fractions of baseSize. Example: at baseSize 200, the top
            // margin is 14 dp and the start margin is 10 dp.
            views.setViewLayoutMargin(R.id.content_layout, RemoteViews.MARGIN_TOP, baseSize*0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.content_layout, RemoteViews.MARGIN_START, baseSize*0.05f, TypedValue.COMPLEX_UNIT_DIP);
            // Percentage text
            views.setViewLayoutMargin(R.id.percentage_text, RemoteViews.MARGIN_START, baseSize*0.04f, TypedValue.COMPLEX_UNIT_DIP);
            // Example at baseSize 200: the status text sits 32.9 dp from the top, in a 24.6 dp
            // bitmap.
            views.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_TOP, baseSize*0.1645f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_START, baseSize*0.008f, TypedValue.COMPLEX_UNIT_DIP);
            // Time text
            views.setImageViewBitmap(R.id.time_view, TextBitmapCreator.createTextBitmap(context, formattedTime,
                    baseSize*0.09f, 4, 4, true));
            // Example at baseSize 200: time text 18 dp, offset 34 dp from the start and 40 dp from
            // the top.
            views.setViewLayoutMargin(R.id.time_view, RemoteViews.MARGIN_START, baseSize*0.17f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time_view, RemoteViews.MARGIN_TOP, baseSize*0.2f, TypedValue.COMPLEX_UNIT_DIP);

            // Description text
            views.setImageViewBitmap(R.id.percentage_text, TextBitmapCreatorB.createTextBitmap(context, batteryInfo.text,
                    baseSize*0.066f, 15, 3, true));

            // Level -1 renders as a single space, so the percent line is blank whenever no level
            // is known.
            String batteryStatus;
            if (hasBluetoothPermission) {
                if(batteryInfo.level==-1)
                    batteryStatus=" ";
                else
                    batteryStatus = PrefsHelper.concat(batteryInfo.level, "%");
            } else {
                // Shown instead of a level whenever the permission is missing, whatever
                // batteryInfo holds.
                batteryStatus = "Tap to enable";
            }
            // updateAppWidget is called only inside this block, so with null options no views are
            // pushed for this id.
            views.setImageViewBitmap(
                    R.id.date_text,
                    TextBitmapCreator.createTextBitmap(context, batteryStatus,
                            baseSize*0.123f, 4, 2, false));
            // Apply the updated RemoteViews to the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);


        }
    }

}
