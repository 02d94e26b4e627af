package com.renroza.nothing.widgetspro.componants.earbuds;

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

import androidx.core.app.ActivityCompat;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import bluetooth.BatteryInfo;

import widgetids.WidgetUtils;

public class EarBudsOval2R extends AppWidgetProvider {
    public static BatteryInfo getEarbudsBattery(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBatteryWidget", "⚠️ Missing Bluetooth permissions");
            // -1 is the common sentinel for "no level". The text goes into the device-name slot of
            // the result.
            return new BatteryInfo(-1, "Tap to enable");
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBatteryWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryInfo(-1, "Bluetooth Off");
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBatteryWidget", "⚠️ No paired devices found");
            return new BatteryInfo(-1, "No Earbuds");
        }

        // Addresses of connected A2DP devices
        Set<String> connectedA2DPAddresses = new HashSet<>();

        // Method 1: Try to get connected A2DP devices
        try {
            // Use reflection to access A2DP profile
            Class.forName("android.bluetooth.BluetoothA2dp");

            final Object lock = new Object();
            final Set<String> a2dpDevices = new HashSet<>();

            BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    try {
                        // Get connected devices

                        List<BluetoothDevice> connectedDevices =
                                proxy.getConnectedDevices();
                        if (connectedDevices != null) {
                            for (BluetoothDevice device : connectedDevices) {
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                                    a2dpDevices.add(device.getAddress());
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryWidget", "⚠️ Error getting connected A2DP devices", e);
                    } finally {
                        // The proxy is closed in finally so it is released even when reading the
                        // devices fails. The waiting thread is then woken whether or not any
                        // address was added.
                        bluetoothAdapter.closeProfileProxy(profile, proxy);
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    // The waiter is also released when the profile disconnects, so the update does
                    // not sit for the full timeout.
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            };

            // Get A2DP profile (android.bluetooth.BluetoothProfile.A2DP = 2)
            Method getProfileProxy = BluetoothAdapter.class.getMethod("getProfileProxy",
                    Context.class, BluetoothProfile.ServiceListener.class, int.class);
            // The 2 picks the A2DP profile. The proxy is delivered later to the listener, so a
            // true result only means the request was accepted.
            Boolean result = (Boolean) getProfileProxy.invoke(bluetoothAdapter, context, listener, BluetoothProfile.A2DP);

            // The listener is called on the main thread, so waiting there could never see it.
            if (result && Looper.myLooper() != Looper.getMainLooper()) {
                synchronized (lock) {
                    try {
                        // The wait is capped at one second so a widget update cannot hang. If the
                        // proxy has not answered by then, a2dpDevices may still be empty and only
                        // the audio-device check below can mark devices connected.
                        lock.wait(1000); // Wait up to 1 second for profile to connect
                    } catch (InterruptedException e) {
                        // Continue anyway
                    }
                }
                // The set is filled from the listener callback. Copying it only after the wait
                // keeps the collected addresses separate from the ones found by the audio check.
                connectedA2DPAddresses.addAll(a2dpDevices);
            }
        } catch (Exception e) {
            Log.e("EarBudsBatteryWidget", "⚠️ Error accessing A2DP profile", e);
        }

        // Method 2: Check audio devices for Bluetooth audio (backup method)
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    // Match by address against the paired devices
                    String address = null;
                    try {
                        // Use reflection to get device address
                        Method getAddressMethod = device.getClass().getMethod("getAddress");
                        address = (String) getAddressMethod.invoke(device);
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryWidget", "⚠️ Cannot get audio device address", e);
                    }

                    if (address != null) {
                        for (BluetoothDevice pairedDevice : pairedDevices) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                                if (pairedDevice.getAddress().equals(address) && isEarbudsDevice(pairedDevice, context)) {
                                    connectedA2DPAddresses.add(address);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Now check each paired device that might be earbuds
        for (BluetoothDevice device : pairedDevices) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            // Skip if not likely to be earbuds
            if (!isEarbudsDevice(device, context)) {
                continue;
            }

            try {
                String name = device.getName();
                String address = device.getAddress();

                // Check connection status
                boolean isConnected = false;
                try {
                    // Try to use isConnected() method
                    Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    // The reflective isConnected result wins when it is available. The A2DP and
                    // audio address set is only used when that call cannot be made.
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    // Fallback: check if device is in our connected A2DP list
                    isConnected = connectedA2DPAddresses.contains(address);
                }

                // Devices that are not connected fall through to the next paired device.
                if (isConnected) {
                    Integer batteryLevel = null;

                    // Try to get battery level using reflection
                    try {
                        // This is tried before the name list below. A negative or missing result
                        // falls through to those alternatives.
                        Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                        batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBatteryWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }

                    // If battery level is null or invalid, try other methods
                    if (batteryLevel == null ||
                            batteryLevel < 0) {

                        // Try alternative battery methods
                        try {
                            Class<?> deviceClass = device.getClass();

                            // Try common battery method names
                            String[] methodNames = {
                                    "getBatteryLevel",
                                    "getBattery",
                                    "getBatteryInfo",
                                    "getHeadsetBattery",
                                    "getAccessoryBattery"
                            };

                            // Only an Integer result is accepted. Methods that are missing are
                            // skipped. Any other exception ends the whole search and is logged by
                            // the outer catch.
                            for (String methodName : methodNames) {
                                try {
                                    Method method = deviceClass.getMethod(methodName);
                                    Object result = method.invoke(device);

                                    // Check if result is an Integer
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException e) {
                                    // Try next method
                                    continue;
                                }
                            }

                        } catch (Exception e) {
                            Log.e("EarBudsBatteryWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    // Validate and return battery level
                    if (batteryLevel != null &&
                            batteryLevel >= 0 &&
                            batteryLevel <= 100) {
                        // The first connected earbuds in bonded-set order win. Any other connected
                        // earbuds are never examined.
                        return new BatteryInfo(batteryLevel, name != null ? name : "Unknown Earbuds");
                    } else {
                        // Connected but no battery info
                        return new BatteryInfo(-1, name != null ? name : "Connected Earbuds");
                    }
                }
            } catch (Exception e) {
                Log.e("EarBudsBatteryWidget", "⚠️ Error processing device", e);
            }
        }

        // No connected earbuds found
        // Check if we have any earbuds paired at all
        boolean hasPairedEarbuds = false;
        // This runs only when no connected earbuds were found. It separates "No Earbuds" from "Not
        // Connected".
        for (BluetoothDevice device : pairedDevices) {
            if (isEarbudsDevice(device, context)) {
                hasPairedEarbuds = true;
                break;
            }
        }

        if (!hasPairedEarbuds) {
            Log.d("EarBudsBatteryWidget", "⚠️ No earbuds found in paired devices");
            return new BatteryInfo(-1, "No Earbuds");
        } else {
            Log.d("EarBudsBatteryWidget", "⚠️ No connected earbuds found");
            return new BatteryInfo(-1, "Not Connected");
        }
    }

    /**
     * Returns true as soon as any of three checks matches: the name, the Bluetooth class, or the
     * service UUIDs. Without the permission it always returns false.
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String name = device.getName();

            // Check by name
            if (name != null) {
                // Matching is a plain substring test on the lowercased name. Broad words such as
                // "audio" or "sound" therefore also match speakers and other non-earbud devices.
                name = name.toLowerCase();
                String[] earbudsKeywords = {
                        "airpods", "earbuds", "headphones", "headset", "buds",
                        "pods", "galaxy buds", "pixel buds", "jabra", "sony",
                        "bose", "beats", "sennheiser", "audio", "sound",
                        "music", "jbl", "skullcandy", "anker", "soundcore",
                        "oneplus buds", "realme buds", "mi earbuds", "redmi earbuds",
                        "nothing ear", "oppo enco", "vivo tws", "boat", "noise",
                        "ptron", "boult", "wings", "lifestyle", "gaming headset"
                };

                for (String keyword : earbudsKeywords) {
                    if (name.contains(keyword)) {
                        return true;
                    }
                }
            }

            // Check device class for audio devices
            BluetoothClass deviceClass = device.getBluetoothClass();
            // If the device reports no class, this throws and the outer catch returns false, so
            // the UUID check is not reached.
            int classDevice = deviceClass.getDeviceClass();

            // Check if it's a headset/headphones
            if (classDevice == 263172 ||
                    classDevice == 263176 ||
                    classDevice == 263184 ||
                    classDevice == 263188 ||
                    classDevice == 263192 ||
                    classDevice == 263196 ||
                    classDevice == 263208) {
                return true;
            }

            // Check A2DP UUID
            try {
                Method getUuidsMethod = device.getClass().getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        // The UUID is uppercased so the contains checks below match whatever case
                        // toString produced.
                        String uuidStr = uuid.toString().toUpperCase();
                        // Check for A2DP or audio sink service
                        if (uuidStr.contains("0000110D") || // A2DP
                                uuidStr.contains("0000110B")) { // Audio sink
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure here only loses the UUID check. The method still returns false below.
                Log.d("EarBudsBatteryWidget", "Could not check UUIDs for device: " + name);
            }

        } catch (Exception e) {
            Log.e("EarBudsBatteryWidget", "Error checking if device is earbuds", e);
        }

        return false;
    }


    public static void updateWidget(int appWidgetId, Context context, AppWidgetManager appWidgetManager, Bundle newOptions, String earbudsName, int earbudsBatteryLevelPercentage) {
        RemoteViews remoteViews;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showEarBudsOval2R = sharedPreferences.getBoolean("EarBudsOval2R", false);


        if(!showEarBudsOval2R){
            // When the preference is off, the unlicensed layout is shown and tapping it opens the
            // store listing. The permission and size handling below is still applied to this
            // layout.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playStoreDoc = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketIntent(context, new StringBuilder("market://details?id="), playStoreDoc);
            // Request code 0 means every widget instance shares this same store intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playStoreDoc, PendingIntent.FLAG_IMMUTABLE |
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        }else {

            boolean material_you = sharedPreferences.getBoolean("material_you", false);
            // Choose layout based on the Material You setting
            if (material_you) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.ear_buds_oval2_r_you);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.ear_buds_oval2_r);
            }
        }



        // Permission is read once here and drives both the overlay visibility and the tap target
        // below.
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;

        if (isPermissionGranted) {
            remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
        }


        PendingIntent pendingIntent;
        if (!isPermissionGranted) {
            Intent launchIntent = MainActivity.createIntent(context, EarBudsOval2R.class.getName(), "BLUETOOTH");
            // Using appWidgetId as the request code keeps a separate PendingIntent per widget.
            // With FLAG_UPDATE_CURRENT, a later update replaces that widget's extras.
            pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_IMMUTABLE
                    | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = WidgetUtils.getSettingsPendingIntent(context, Settings.ACTION_BLUETOOTH_SETTINGS,
                    appWidgetId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // All three views share one tap target: the permission screen while permission is missing,
        // otherwise Bluetooth settings.
        remoteViews.setOnClickPendingIntent(R.id.percentageofbuds, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.ear_buds, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);

        // The widget is pushed to the launcher only inside this branch. With null options the
        // views are built but never applied, so the widget keeps showing its previous state.
        if (newOptions != null) {

            int dimension = WidgetUtils.getWidgetDimension(newOptions, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");


            // Retrieve the saved value from SharedPreferences
            int storedValue = sharedPreferences.getInt("pref_oval_max_height", 72); // default is 72

            // Log the value
            Log.d("Check value", String.valueOf(storedValue));

            // Set the maxDim based on the comparison between dimension and storedValue
            dimension = Math.min(dimension, dimension > storedValue ? storedValue : dimension);


            remoteViews.setViewLayoutHeight(R.id.main_ear_bat, dimension, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.ear_buds, dimension, TypedValue.COMPLEX_UNIT_DIP);
            // With a value of 72 the buds row becomes 158.4dp wide, the two texts 11.52dp high and
            // the start margin 21.6dp. Keep these ratios together or the oval layout goes out of
            // proportion.
            remoteViews.setViewLayoutWidth(R.id.ear_buds, dimension * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setTextViewTextSize(R.id.percentageofbuds_status, TypedValue.COMPLEX_UNIT_DIP, dimension * 0.16f);
            remoteViews.setTextViewTextSize(R.id.percentageofbuds, TypedValue.COMPLEX_UNIT_DIP, dimension * 0.16f);
            remoteViews.setViewLayoutMargin(R.id.main_rt, RemoteViews.MARGIN_START, dimension * 0.3f, TypedValue.COMPLEX_UNIT_DIP);

            // Determine the display percentage text
            String percentage;
            if (!isPermissionGranted) {
                // When permission is missing, the level and name passed in are ignored in favour
                // of a prompt.
                percentage = " ";
                earbudsName = "Tap to enable";  // Show "Tap to enable" if permission is not granted
            } else if (earbudsBatteryLevelPercentage == -1) {
                percentage = "N/A";
                earbudsName = "Not Connect";
            } else {
                percentage = WidgetUtils.formatPercent(earbudsBatteryLevelPercentage, "%");
            }

            // Handle long device names
            String displayEarbudsName = (earbudsName.length() > 13) ? earbudsName.substring(0, 13) + ".." : earbudsName;

            // Set the texts
            remoteViews.setTextViewText(R.id.percentageofbuds, percentage);
            remoteViews.setTextViewText(R.id.percentageofbuds_status, displayEarbudsName);

            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    // This method is called whenever the widget options change (e.g., size change)
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Fetch earbuds battery details
        BatteryInfo batteryResult = getEarbudsBattery(context);
        int earbudsBatteryLevelPercentage = batteryResult.level;
        String earbudsName = batteryResult.text;


        // Update the widget
        updateWidget(appWidgetId, context, appWidgetManager, newOptions, earbudsName, earbudsBatteryLevelPercentage);

    }

    // This method is called when an update to the widget is required
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check if the service is running, if not start it

        ServiceHelper.startServiceIfNotStarted(context, EarBudsOval2R.class, ThemeCheckerService.class);


        // Loop through all widget instances and update
        for (int appWidgetId : appWidgetIds) {
            // These options feed the sizing branch in updateWidget. A null bundle would skip the
            // update entirely.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // Fetch earbuds battery details
            BatteryInfo batteryResult = getEarbudsBattery(context);
            int earbudsBatteryLevelPercentage = batteryResult.level;
            String earbudsName = batteryResult.text;

            // Update the widget with proper parameters
            updateWidget(appWidgetId, context, appWidgetManager, newOptions, earbudsName, earbudsBatteryLevelPercentage);

        }
    }

}
