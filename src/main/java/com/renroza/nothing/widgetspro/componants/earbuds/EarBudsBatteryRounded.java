package com.renroza.nothing.widgetspro.componants.earbuds;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

import bluetooth.ProfileProxyListener;
import bluetooth.BatteryInfo;

import widgetids.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class EarBudsBatteryRounded extends AppWidgetProvider {

    /**
     * Get battery level and earbud name from multiple sources
     */
    public static BatteryInfo getEarBudsBattery(Context context) {
        if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Log.d("EarBudsBatteryRoundedWidget", "⚠️ Bluetooth not available or disabled");
                return new BatteryInfo(-1, "Bluetooth Off");
            }

            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices == null || bondedDevices.isEmpty()) {
                Log.d("EarBudsBatteryRoundedWidget", "⚠️ No paired devices found");
                return new BatteryInfo(-1, "No Earbuds");
            }

            // Method 1: Get connected A2DP/Headset devices
            HashSet<String> connectedDevices = new HashSet<>();

            // Try to get A2DP connected devices first
            try {
                // A2DP (Advanced Audio Distribution Profile) for stereo audio
                Class.forName("android.bluetooth.BluetoothA2dp");
                // getProfileProxy is looked up by reflection. Any failure here, including a false
                // Boolean cast or a missing class, lands in the catch below and skips only this
                // source; the remaining checks still run.
                java.lang.reflect.Method getProfileProxy = BluetoothAdapter.class.getMethod("getProfileProxy", 
                    Context.class, BluetoothProfile.ServiceListener.class, int.class);

                Object lock = new Object();
                java.util.Set<String> finalConnectedDevices = new HashSet<>();

                // The listener shares the result set and the lock object with this method. The
                // trailing 5 is passed through unchanged.
                BluetoothProfile.ServiceListener a2dpListener = new ProfileProxyListener(context, finalConnectedDevices, bluetoothAdapter, lock, 5);

                // Try to get the A2DP proxy
                boolean result = (Boolean) getProfileProxy.invoke(bluetoothAdapter, context, a2dpListener, BluetoothProfile.A2DP);
                if (result && Looper.myLooper() != Looper.getMainLooper()) {
                    // Wait a bit for the service listener to be called
                    synchronized (lock) {
                        try {
                            // The wait ends after at most 1000 ms even if the listener never
                            // signals, so each call can block the caller for up to a second. An
                            // interrupt is swallowed, and whatever the listener has already put in
                            // the set is used.
                            lock.wait(1000); // Wait up to 1 second
                        } catch (InterruptedException ignored) {}
                    }
                    // The listener's results are copied only when the proxy request returned true.
                    // Otherwise connectedDevices gets nothing from A2DP, and the later steps run
                    // on audio-device data alone.
                    connectedDevices.addAll(finalConnectedDevices);
                }
            } catch (Exception e) {
                Log.e("EarBudsBatteryRoundedWidget", "⚠️ Error accessing A2DP profile", e);
            }

            // Method 2: Check for earbuds using multiple methods
            android.media.AudioManager audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                android.media.AudioDeviceInfo[] devices = audioManager.getDevices(android.media.AudioManager.GET_DEVICES_OUTPUTS);
                for (android.media.AudioDeviceInfo device : devices) {
                    // Only Bluetooth A2DP and SCO outputs are matched against bonded devices.
                    // Other output types are ignored.
                    if (device.getType() == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        // Try to find matching bonded device
                        try {
                            // The address is read by reflection. A failure for one audio device is
                            // logged, and the loop continues with the next one.
                            java.lang.reflect.Method getAddress = device.getClass().getMethod("getAddress");
                            String address = (String) getAddress.invoke(device);
                            if (address != null) {
                                for (BluetoothDevice bondedDevice : bondedDevices) {
                                    // The permission is checked again on every iteration, before
                                    // each name or address access.
                                    if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                                        // Matching stops at the first bonded device with the same
                                        // address that also passes the earbuds test.
                                        if (bondedDevice.getAddress().equals(address) && isEarbudsDevice(bondedDevice, context)) {
                                            connectedDevices.add(address);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBatteryRoundedWidget", "⚠️ Cannot get audio device address", e);
                        }
                    }
                }
            }

            // Check each bonded device
            for (BluetoothDevice device : bondedDevices) {
                // A device must pass both the permission check and the earbuds test before its
                // connection state is read.
                if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED && 
                        isEarbudsDevice(device, context)) {
                    try {
                        String deviceName = device.getName();
                        String deviceAddress = device.getAddress();

                        // Check if connected via reflection, falling back to the connected devices set
                        boolean isConnected;
                        try {
                            // When the reflective isConnected call succeeds, its answer wins
                            // outright. connectedDevices is consulted only if that call throws, so
                            // a device it reports as disconnected is skipped even if the earlier
                            // steps collected its address.
                            java.lang.reflect.Method isConnectedMethod = device.getClass().getMethod("isConnected");
                            isConnected = (Boolean) isConnectedMethod.invoke(device);
                        } catch (Exception e) {
                            // If reflection fails, rely on connectedDevices set
                            isConnected = connectedDevices.contains(deviceAddress);
                        }

                        // The first connected earbud found returns immediately. With several
                        // connected, the iteration order of the bonded set decides which one is
                        // shown.
                        if (isConnected) {
                            // Try multiple methods to get battery level
                            Integer detectedBattery = null;

                            // Method 1: Try getBatteryLevel first
                            try {
                                detectedBattery = (Integer) device.getClass().getMethod("getBatteryLevel").invoke(device);
                            } catch (Exception e) {
                                Log.d("EarBudsBatteryRoundedWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                            }

                            // Method 2: If battery level not available, try other approaches
                            if (detectedBattery == null || detectedBattery < 0) {
                                try {
                                    Class<?> deviceClass = device.getClass();
                                    String[] possibleMethods = {"getBatteryLevel", "getBattery", "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"};
                                    for (String methodName : possibleMethods) {
                                        try {
                                            java.lang.reflect.Method method = deviceClass.getMethod(methodName);
                                            Object result = method.invoke(device);
                                            if (result instanceof Integer) {
                                                detectedBattery = (Integer) result;
                                                break;
                                            }
                                        } catch (NoSuchMethodException ignored) {
                                            // Continue to next method
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("EarBudsBatteryRoundedWidget", "⚠️ Error trying alternative battery methods", e);
                                }
                            }

                            // Only 0 to 100 counts as a real reading. Anything else still returns
                            // the device name, but with level -1.
                            if (detectedBattery != null && detectedBattery >= 0 && detectedBattery <= 100) {
                                return new BatteryInfo(detectedBattery, (deviceName != null) ? deviceName : "Unknown Earbuds");
                            } else {
                                return new BatteryInfo(-1, (deviceName != null) ? deviceName : "Connected Earbuds");
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one device is logged, and the loop goes on to the next
                        // bonded device.
                        Log.e("EarBudsBatteryRoundedWidget", "⚠️ Error processing device", e);
                    }
                }
            }

            // Check if any earbuds were found at all
            boolean earbudsFound = false;
            // This second pass only picks the status label. isEarbudsDevice checks the permission
            // itself, so no separate check is needed here.
            for (BluetoothDevice device : bondedDevices) {
                if (isEarbudsDevice(device, context)) {
                    earbudsFound = true;
                    break;
                }
            }

            // Both outcomes carry level -1. Only the label tells "no matching paired device" apart
            // from "paired but not connected".
            if (!earbudsFound) {
                Log.d("EarBudsBatteryRoundedWidget", "⚠️ No earbuds found in paired devices");
                return new BatteryInfo(-1, "No Earbuds");
            } else {
                Log.d("EarBudsBatteryRoundedWidget", "⚠️ No connected earbuds found");
                return new BatteryInfo(-1, "Not Connected");
            }
        } else {
            Log.d("EarBudsBatteryRoundedWidget", "⚠️ Missing Bluetooth permissions");
            // Level -1 with this label is the missing-permission result. The widget shows a blank
            // text for it, not "N/A".
            return new BatteryInfo(-1, "Tap to enable");
        }
    }


    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        // Without the permission every device counts as non-earbuds, so no name, class or UUID is
        // read.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String name = device.getName();
            if (name != null) {
                // The name is lowercased with the default locale, and every keyword is lowercase.
                // Generic words such as "audio", "sound" or "music" match many non-earbud devices.
                name = name.toLowerCase();
                // Look for common earbuds keywords
                if (name.contains("airpods") ||
                        name.contains("earbuds") ||
                        name.contains("headphones") ||
                        name.contains("headset") ||
                        name.contains("buds") ||
                        name.contains("pods") ||
                        name.contains("galaxy buds") ||
                        name.contains("pixel buds") ||
                        name.contains("jabra") ||
                        name.contains("sony") ||
                        name.contains("bose") ||
                        name.contains("beats") ||
                        name.contains("sennheiser") ||
                        name.contains("audio") ||
                        name.contains("sound") ||
                        name.contains("music") ||
                        name.contains("jbl") ||
                        name.contains("skullcandy") ||
                        name.contains("anker") ||
                        name.contains("soundcore") ||
                        name.contains("oneplus buds") ||
                        name.contains("realme buds") ||
                        name.contains("mi earbuds") ||
                        name.contains("redmi earbuds") ||
                        name.contains("nothing ear") ||
                        name.contains("oppo enco") ||
                        name.contains("vivo tws") ||
                        name.contains("boat") ||
                        name.contains("noise") ||
                        name.contains("ptron") ||
                        name.contains("boult") ||
                        name.contains("wings") ||
                        name.contains("lifestyle") ||
                        name.contains("gaming headset")) {
                    return true;
                }
            }

            // Check device class for audio devices
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            // Any exception from reading the Bluetooth class is caught by the outer handler, which
            // leads to the final return of false.
            if (deviceClass == 0x00040404 ||
                    deviceClass == 0x00040408 ||
                    deviceClass == 0x00040410 ||
                    deviceClass == 0x00040414 ||
                    deviceClass == 0x00040418 ||
                    deviceClass == 0x0004041C ||
                    deviceClass == 0x00040428) {
                return true;
            }

            // Check for audio profile service UUIDs (0x110D, 0x110B)
            try {
                // Only a failure of the UUID lookup is caught here. In that case the result falls
                // through to the final return of false.
                ParcelUuid[] uuids = (ParcelUuid[]) device.getClass().getMethod("getUuids").invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        String uuidString = uuid.toString().toUpperCase();
                        // This is a substring test on the uppercased UUID text, not an exact
                        // comparison.
                        if (uuidString.contains("0000110D") || uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // The logged name is the lowercased value, or null when the device had no name.
                Log.d("EarBudsBatteryRoundedWidget", "Could not check UUIDs for device: " + name);
            }

        } catch (Exception e) {
            Log.e("EarBudsBatteryRoundedWidget", "Error checking if device is earbuds", e);
        }
        return false;
    }


    /**
     * Common method to update widget views for both layout types
     */
    public static void updateWidgetViews(Context context, int appWidgetId, AppWidgetManager appWidgetManager, 
                                android.os.Bundle options, int batteryLevel) {
        // Get dynamic margin, width, and scaling settings from SharedPreferences
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference key is the class name. When it is absent or false, the unlock layout
        // replaces the battery layouts.
        boolean isAppUnlocked = prefs.getBoolean("EarBudsBatteryRounded", false);
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int baseMaxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!isAppUnlocked) {
            // Load the "Unlock" layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Set up click listener for the unlock layout
            Intent unlockIntent = new Intent(Intent.ACTION_VIEW);
            // The view intent points at the store listing for this app's own package.
            unlockIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Request code 0 is shared by every widget instance. With FLAG_UPDATE_CURRENT they all
            // resolve to a single PendingIntent.
            PendingIntent unlockPendingIntent = PendingIntent.getActivity(context, 0, unlockIntent, pendingIntentFlags);

            views.setOnClickPendingIntent(R.id.unlicensedLayout, unlockPendingIntent);

        } else {
            // Load the normal layouts
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_rounded_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_rounded);
            }
        }

        // Check permissions
        boolean hasPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        } else {
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
        }

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent;

        if (!hasPermission) {
            Intent i = MainActivity.createIntent(context, EarBudsBatteryRounded.class.getName(), "BLUETOOTH");
            // Using appWidgetId as the request code keeps each widget's PendingIntent separate, so
            // one widget's extras don't overwrite another's.
            pendingIntent = PendingIntent.getActivity(context, appWidgetId, i, pendingIntentFlags);
        } else {
            pendingIntent = WidgetUtils.createActionPendingIntent(context, Settings.ACTION_BLUETOOTH_SETTINGS, appWidgetId, pendingIntentFlags);
        }

        // Several views get the same click target so that tapping anywhere on the widget behaves
        // the same.
        views.setOnClickPendingIntent(R.id.percentageofbuds, pendingIntent);
        views.setOnClickPendingIntent(R.id.ear_buds, pendingIntent);
        views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);

        // Only resize and update when widget options are available
        if (options != null) {
            // With null options no resizing happens and updateAppWidget is never called, so the
            // views built above are discarded.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Below the height threshold scale by the capped width, otherwise by the smaller side
            float sizeReference = (minHeight < heightThreshold) ? Math.min(minWidth, baseMaxWidth) : Math.min(minWidth, minHeight);

            // Top margin of percentageofbuds based on dynamic size
            float dynamicMargin = sizeReference * 0.15f; // Auto-scale margin
            // Worked example: with threshold 145 and max width 200, a widget of minWidth 180 and
            // minHeight 120 uses min(180, 200) = 180. That gives a margin of 27, a ring of 133.2
            // and a font of 13.5. At 250 by 200 the smaller side, 200, is used instead.
            views.setViewLayoutHeight(R.id.main_ear_bat, sizeReference, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_ear_bat, sizeReference, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.phone, sizeReference, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.phone, sizeReference, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_TOP, dynamicMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Add dynamic height and width for circularProgressBar (74% of minimum)
            float progressBarSize = sizeReference * 0.74f;
            // The progress ring and the two overlay views share one size so that they stay
            // concentric.
            views.setViewLayoutHeight(R.id.circularProgressBar, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.circularProgressBar, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);

            // Add dynamic height and width for rounded_this1 and rotate_this (74% of minimum)
            views.setViewLayoutHeight(R.id.rounded_this1, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rounded_this1, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rotate_this, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotate_this, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);

            // Set battery text
            String batteryText = hasPermission ? (batteryLevel == -1 ? "N/A" : (batteryLevel + "%")) : " ";

            // Rotate the rotate_this view based on battery level (0% = 0°, 100% = 360°)
            float rotationAngle = (batteryLevel / 100.0f) * 360.0f;
            // Worked example: level 50 rotates by 180 degrees. The unknown level -1 gives -3.6
            // degrees.
            views.setFloat(R.id.rotate_this, "setRotation", rotationAngle);

            // Update progress bar
            views.setProgressBar(R.id.circularProgressBar, 100, batteryLevel, false);


            // Create text bitmap with auto-scaled font size
            float fontSize = sizeReference * 0.075f; // Auto-scale font based on sizeReference
            // The text is drawn into a bitmap so its font size can scale with the widget. Without
            // the permission the text is a single space.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, batteryText, fontSize, 4, 3, false);
            views.setImageViewBitmap(R.id.percentageofbuds, textBitmap);

            // Update widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, android.os.Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The battery lookup runs again in this callback.
        BatteryInfo earbudsInfo = getEarBudsBattery(context);
        updateWidgetViews(context, appWidgetId, appWidgetManager, newOptions, earbudsInfo.level);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service is started before the loop, once per update broadcast, not once per widget.
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBatteryRounded.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            android.os.Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The lookup runs again for every widget id.
            BatteryInfo earbudsInfo = getEarBudsBattery(context);
            updateWidgetViews(context, appWidgetId, appWidgetManager, options, earbudsInfo.level);
        }
    }
}
