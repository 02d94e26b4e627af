package com.renroza.nothing.widgetspro.componants.earbuds;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import bluetooth.BatteryInfo;
import bluetooth.ProfileProxyListener;
import widgetids.WidgetUtils;

public class EarBudsBattery2R extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery2R.class, ThemeCheckerService.class);

        // Battery lookup runs once per widget id, so each widget repeats the Bluetooth queries and
        // the A2DP wait.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            BatteryInfo earbudsInfo = findEarbudsBattery(context);
            int batteryLevel = earbudsInfo.level;
            String deviceName = earbudsInfo.text;
            updateWidgetViews(appWidgetId, context, appWidgetManager, options, deviceName, batteryLevel);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Resizing re-reads battery state so the redrawn views match the new size and current
        // device.
        BatteryInfo earbudsInfo = findEarbudsBattery(context);
        int batteryLevel = earbudsInfo.level;
        String deviceName = earbudsInfo.text;
        updateWidgetViews(appWidgetId, context, appWidgetManager, newOptions, deviceName, batteryLevel);
    }

    /**
     * Always returns a non-null result; a level of -1 means no usable battery reading and the name
     * then carries the status text shown to the user.
     */
    public static BatteryInfo findEarbudsBattery(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "⚠️ Missing Bluetooth permissions");
            return new BatteryInfo(-1, "Tap to enable");
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d(TAG, "⚠️ Bluetooth not available or disabled");
            return new BatteryInfo(-1, "Bluetooth Off");
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d(TAG, "⚠️ No paired devices found");
            return new BatteryInfo(-1, "No Earbuds");
        }

        // Addresses of connected audio devices
        Set<String> connectedAddresses = new HashSet<>();

        // Check A2DP profile for connected devices
        try {
            Class.forName("android.bluetooth.BluetoothA2dp");
            Method method = BluetoothAdapter.class.getMethod("getProfileProxy", Context.class,
                                                             BluetoothProfile.ServiceListener.class, int.class);
            Object lock = new Object();
            Set<String> tempConnected = new HashSet<>();

            // The last listener argument and the profile constant are passed separately; the
            // listener fills tempConnected, not connectedAddresses, so a late callback cannot
            // change the result after it is merged.
            Boolean result = (Boolean) method.invoke(bluetoothAdapter, context,
                                                     new ProfileProxyListener(context, tempConnected, bluetoothAdapter, lock, 2),
                                                     BluetoothProfile.A2DP);

            // A false or null result means the proxy was never requested, so waiting would only
            // stall the update; unboxing a null here lands in the outer catch.
            if (result && Looper.myLooper() != Looper.getMainLooper()) {
                synchronized (lock) {
                    try {
                        // A2DP discovery is asynchronous, so the listener is expected to notify
                        // this lock; the wait caps the delay at one second and then uses whatever
                        // addresses were collected so far.
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
                connectedAddresses.addAll(tempConnected);
            }
        } catch (Exception e) {
            Log.e(TAG, "⚠️ Error accessing A2DP profile", e);
        }

        // Also check audio devices for additional connected addresses
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        String address = (String) device.getClass().getMethod("getAddress").invoke(device);
                        if (address != null) {
                            for (BluetoothDevice bondedDevice : pairedDevices) {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                                        == PackageManager.PERMISSION_GRANTED &&
                                    bondedDevice.getAddress().equals(address)) {
                                    if (isEarbudsDevice(bondedDevice, context)) {
                                        connectedAddresses.add(address);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Check for connected earbuds and get battery
        for (BluetoothDevice device : pairedDevices) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (!isEarbudsDevice(device, context)) continue;

            try {
                String name = device.getName();
                String address = device.getAddress();

                // Check if device is connected
                boolean isConnected = false;
                try {
                    isConnected = (Boolean) device.getClass().getMethod("isConnected").invoke(device);
                } catch (Exception e) {
                    // Only when isConnected cannot be called reflectively does the address set
                    // from A2DP and audio outputs decide connection; a successful false result is
                    // never overridden by it.
                    isConnected = connectedAddresses.contains(address);
                }

                if (isConnected) {
                    // Try to get battery level
                    Integer battery = null;

                    // Try getBatteryLevel method
                    try {
                        battery = (Integer) device.getClass().getMethod("getBatteryLevel").invoke(device);
                    } catch (Exception e) {
                        Log.d(TAG, "⚠️ getBatteryLevel failed, trying alternatives");
                    }

                    // If no battery info, try other methods
                    if (battery == null || battery < 0) {
                        try {
                            Class<?> deviceClass = device.getClass();
                            String[] batteryMethods = {
                                "getBatteryLevel", "getBattery", "getBatteryInfo",
                                "getHeadsetBattery", "getAccessoryBattery"
                            };

                            for (String methodName : batteryMethods) {
                                try {
                                    Method method = deviceClass.getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        battery = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException e) {
                                    // Try next method
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    // Any value outside 0 to 100 is treated as unknown and reported as -1, the
                    // same marker the widget shows as "Connect".
                    if (battery != null && battery >= 0 && battery <= 100) {
                        return new BatteryInfo(battery, name != null ? name : "Unknown Earbuds");
                    }

                    // Device is connected but no battery info
                    return new BatteryInfo(-1, name != null ? name : "Connected Earbuds");
                }
            } catch (Exception e) {
                Log.e(TAG, "⚠️ Error processing device", e);
            }
        }

        // No connected earbuds; check whether any earbuds are paired
        boolean hasEarbuds = false;
        // This second pass runs only when no earbuds device was connected, to tell "none paired"
        // apart from "paired but not connected".
        for (BluetoothDevice device : pairedDevices) {
            if (isEarbudsDevice(device, context)) {
                hasEarbuds = true;
                break;
            }
        }

        if (!hasEarbuds) {
            Log.d(TAG, "⚠️ No earbuds found in paired devices");
            return new BatteryInfo(-1, "No Earbuds");
        } else {
            Log.d(TAG, "⚠️ No connected earbuds found");
            return new BatteryInfo(-1, "No Buds Found");
        }
    }

    /**
     * Matches by name keyword first, then by Bluetooth device class, then by advertised audio
     * UUIDs; any failure, including missing permission, counts as not earbuds.
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            // Check by device name
            String name = device.getName();
            if (name != null) {
                // Lowercasing lets the keywords match any letter case; matching is by substring,
                // so broad words such as "sound" or "audio" accept many non-earbuds devices.
                name = name.toLowerCase();
                String[] earbudKeywords = {
                    "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                    "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                    "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                    "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                    "redmi earbuds", "nothing ear", "oppo enco", "vivo tws",
                    "boat", "noise", "ptron", "boult", "wings", "lifestyle",
                    "gaming headset"
                };

                for (String keyword : earbudKeywords) {
                    if (name.contains(keyword)) {
                        return true;
                    }
                }
            }

            // Check device class
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            if (deviceClass == 263172 ||
                deviceClass == 263176 ||
                deviceClass == 263184 ||
                deviceClass == 263188 ||
                deviceClass == 263192 ||
                deviceClass == 263196 ||
                deviceClass == 263208) {
                return true;
            }

            // Check UUIDs
            try {
                Method getUuids = device.getClass().getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuids.invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        // Uppercasing makes the substring test independent of how the UUID string
                        // is cased.
                        String uuidStr = uuid.toString().toUpperCase();
                        if (uuidStr.contains("0000110D") || // A2DP
                            uuidStr.contains("0000110B")) { // AudioSink
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // UUIDs not available
                Log.d(TAG, "Could not check UUIDs for device: " + name);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error checking if device is earbuds", e);
        }

        return false;
    }

    public static void updateWidgetViews(int appWidgetId, Context context, AppWidgetManager appWidgetManager,
                                         Bundle options, String deviceName, int batteryLevel) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Without this flag the locked layout is used and the purchase link is attached to it.
        boolean unlocked = sharedPreferences.getBoolean("EarBudsBattery2R", false);

        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);

        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!unlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (sharedPreferences.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery2_r_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery2_r);
        }

        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                                == PackageManager.PERMISSION_GRANTED;

        if (hasPermission) {
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        } else {
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
        }

        // Set click intent
        PendingIntent pendingIntent;
        if (hasPermission) {
            pendingIntent = WidgetUtils.getSettingsPendingIntent(context, Settings.ACTION_BLUETOOTH_SETTINGS, appWidgetId,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intent = MainActivity.createIntent(context, EarBudsBattery2R.class.getName(), "BLUETOOTH");
            // The widget id as request code keeps one pending intent per widget so instances do
            // not overwrite each other's extras.
            pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        views.setOnClickPendingIntent(R.id.percentageofbuds, pendingIntent);
        views.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntent);
        views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);

        int nightModeFlags = context.getResources().getConfiguration().uiMode;

        // Without options no view is pushed, so the widget keeps its previous content for this
        // update.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Short widgets scale with width capped by the stored maximum; taller ones use the
            // smaller side. With 250 by 120 and defaults 145 and 200 the size is 200; with 180 by
            // 160 it is 160.
            int width = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // The stored value is a percentage of the size; 10 with a size of 200 gives a 20 unit
            // margin on both sides.
            int marginScalePercent = sharedPreferences.getInt("widget1_margin_scale", 0);
            float marginScale = marginScalePercent / 100f;
            float margin = width * marginScale;
            views.setViewLayoutMargin(R.id.main_ear_bat, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main_ear_bat, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.ear_buds2, width, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ear_buds2, width, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, 0.01f * width, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.nameofbuds, RemoteViews.MARGIN_TOP, 0.03f * width, TypedValue.COMPLEX_UNIT_DIP);

            // Set battery text
            String batteryText;
            // A missing permission takes priority over the battery value so the label matches the
            // visible permission prompt.
            if (!hasPermission) {
                batteryText = "Tap to enable";
            } else if (batteryLevel == -1) {
                batteryText = "Connect";
            } else {
                batteryText = WidgetUtils.formatPercent(batteryLevel, "%");
            }
            views.setImageViewBitmap(R.id.nameofbuds,
                                     TextBitmapCreator.createTextBitmap(context, deviceName, 0.065f * width, 26, 1, false));
            views.setImageViewBitmap(R.id.percentageofbuds,
                                     TextBitmapCreator.createTextBitmap(context, batteryText.toUpperCase(), 0.08f * width, 4, 3, true));

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    private static final String TAG = "EarBudsBatteryWidget";
}
