package com.renroza.nothing.widgetspro.componants.earbuds;

import androidx.core.content.ContextCompat;

import bluetooth.ProfileProxyListener;
import bluetooth.BatteryInfo;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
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
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class EarBudsBattery extends AppWidgetProvider {


    public static void updateWidgetViews(int appWidgetId, Context context, AppWidgetManager appWidgetManager, Bundle newOptions, String text, int batteryLevel) {

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean earbudBattery = defaultSharedPreferences.getBoolean("EarBudsBattery", false);
        int widgetMinHeightThreshold = defaultSharedPreferences.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = defaultSharedPreferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        if (!earbudBattery) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_pro);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.upgradeToPro, pendingIntent);
        } else {
            boolean material_you = defaultSharedPreferences.getBoolean("material_you", false);
            if (material_you) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_ear_bud_battery_wallpaper_color);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_ear_bud_battery);
            }
        }

        // Without BLUETOOTH_CONNECT, the prompt overlay shows and every tap opens the app with a
        // "BLUETOOTH" request. With it, taps open the system Bluetooth settings.
        final boolean hasPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {

            views.setViewVisibility(R.id.permissionPromptView, View.VISIBLE);
        } else {

            views.setViewVisibility(R.id.permissionPromptView, View.GONE);
        }

        PendingIntent pendingOpenApp;
        if (!hasPermission) {
            String widgetName = EarBudsBattery.class.getName();

            Intent intent = MainActivity.createIntent(context, widgetName, "BLUETOOTH");

            // The widget id is used as the request code so each widget instance keeps its own
            // PendingIntent rather than overwriting another's.
            pendingOpenApp = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {

            pendingOpenApp = WidgetUtils.createActionPendingIntent(context, android.provider.Settings.ACTION_BLUETOOTH_SETTINGS,appWidgetId,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        views.setOnClickPendingIntent(R.id.textEarBudsBatteryView, pendingOpenApp);
        views.setOnClickPendingIntent(R.id.batteryImageEarBudsWidget, pendingOpenApp);
        views.setOnClickPendingIntent(R.id.permissionPromptView, pendingOpenApp);



        if (newOptions != null) {

            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float sizeDp;

            // This uses the same square sizing rule as the clock widget: short widgets are sized
            // by width (capped), taller ones by the smaller side.
            if (minHeight < widgetMinHeightThreshold) {

                sizeDp = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {

                sizeDp = Math.min(minWidth, minHeight);
            }


            views.setViewLayoutHeight(R.id.earBudsBatteryWidget, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.earBudsBatteryWidget, sizeDp, TypedValue.COMPLEX_UNIT_DIP);


            float batteryViewDimensions = sizeDp * 0.6f;
            views.setViewLayoutHeight(R.id.batteryImageEarBudsWidget, batteryViewDimensions, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.batteryImageEarBudsWidget, batteryViewDimensions, TypedValue.COMPLEX_UNIT_DIP);
            float textMargin = sizeDp * 0.05f;
            views.setViewLayoutMargin(R.id.textEarBudsBatteryView, RemoteViews.MARGIN_BOTTOM, textMargin, TypedValue.COMPLEX_UNIT_DIP);

            // This value sets both the battery icon's top margin and the text height of the
            // percentage bitmap; at 200 dp it is 22 dp.
            float batteryTextSize = sizeDp * 0.11f;
            views.setViewLayoutMargin(R.id.batteryImageEarBudsWidget, RemoteViews.MARGIN_TOP, batteryTextSize, TypedValue.COMPLEX_UNIT_DIP);


            String displayText;
            if (!hasPermission) {
                views.setImageViewResource(R.id.batteryImageEarBudsWidget, R.drawable.ear_buds_no_permission);
                displayText = "Tap to enable";
            } else if (batteryLevel == -1) {
                // Same icon as the missing-permission state when no battery level is known
                views.setImageViewResource(R.id.batteryImageEarBudsWidget, R.drawable.ear_buds_no_permission);
                displayText = text; // Use the text passed in (device name, "Not Connected", etc.)
            } else {
                displayText = batteryLevel + "%";
                views.setImageViewResource(R.id.batteryImageEarBudsWidget, R.drawable.ear_buds);

            }

            Bitmap batteryPercentageBitmap = TextBitmapCreator.createTextBitmap(context, displayText, batteryTextSize,
                    4, 3, false);
            views.setImageViewBitmap(R.id.textEarBudsBatteryView, batteryPercentageBitmap);

            // The update is only sent when options exist, so a null bundle leaves the widget's
            // previous content on screen.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

    public static boolean isEarbudDevice(BluetoothDevice device, Context context) {
        // Without BLUETOOTH_CONNECT, the device name and class cannot be read, so every device is
        // treated as not earbuds.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String name = device.getName();
            if (name != null) {
                name = name.toLowerCase();
                // This matches by substring after lowercasing. Broad words such as "audio",
                // "sound" or "sony" also accept speakers and other non-earbud devices.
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

            // If getBluetoothClass returns null, this throws, and the outer catch makes the device
            // count as not earbuds.
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            if (deviceClass == 0x40404 || deviceClass == 0x40408 || deviceClass == 0x40410 ||
                    deviceClass == 0x40414 || deviceClass == 0x40418 || deviceClass == 0x4041C ||
                    deviceClass == 0x40428) {
                return true;
            }

            try {
                // The UUIDs are fetched by reflection. A failure here only skips this test, and
                // the name and class results above still apply.
                Method getUuidsMethod = device.getClass().getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        String uuidString = uuid.toString().toUpperCase();
                        if (uuidString.contains("0000110D") || uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception uuidError) {
                Log.d("EarBudsBatteryWidget", "Could not check UUIDs for device: " + name);
            }

        } catch (Exception e) {
            Log.e("EarBudsBatteryWidget", "Error checking if device is earbuds", e);
        }

        return false;
    }

    @SuppressLint("MissingPermission")
    public static BatteryInfo readBatteryStatus(Context context) {
        boolean hasPermission = ContextCompat.checkSelfPermission(
                context, Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            Log.d("EarBudsBatteryWidget", "\u26a0\ufe0f Missing Bluetooth permissions");
            // Each early exit returns -1 with the text the widget shows in place of a percentage.
            return new BatteryInfo(-1, "Tap to enable");
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBatteryWidget", "\u26a0\ufe0f Bluetooth not available or disabled");
            return new BatteryInfo(-1, "Bluetooth Off");
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBatteryWidget", "\u26a0\ufe0f No paired devices found");
            return new BatteryInfo(-1, "No Earbuds");
        }

        // gather active Audio devices
        Set<String> activeDevices = new HashSet<>();
        try {
            Class.forName("android.bluetooth.BluetoothA2dp");
            Class<?> proxyClass = BluetoothProfile.ServiceListener.class;

            Method getProfileProxy = BluetoothAdapter.class.getMethod(
                    "getProfileProxy", Context.class, proxyClass, int.class
            );

            Set<String> profileDevices = new HashSet<>();
            final Object lock = new Object();

            Object proxyListener = new ProfileProxyListener(
                    context,
                    profileDevices,
                    bluetoothAdapter,
                    lock,
                    0
            );

            // The A2DP proxy connects asynchronously. The listener is expected to fill
            // profileDevices and notify on lock, and the wait is capped at one second so a silent
            // proxy cannot stall the update.
            boolean requestSuccess = (Boolean) getProfileProxy.invoke(
                    bluetoothAdapter,
                    context,
                    proxyListener,
                    BluetoothProfile.A2DP
            );

            if (requestSuccess && Looper.myLooper() != Looper.getMainLooper()) {
                synchronized (lock) {
                    try {
                        // An interrupt or timeout just continues with whatever profileDevices
                        // holds at that point.
                        lock.wait(1000);
                    } catch (InterruptedException e) {

                    }
                }
                activeDevices.addAll(profileDevices);
            }

        } catch (Exception e) {
            Log.e("EarBudsBatteryWidget", "\u26a0\ufe0f Error accessing A2DP profile", e);
        }

        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioDeviceInfo[] devices =
                    audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            // Bluetooth audio outputs whose address matches a paired earbud device are added as a
            // fallback for the connection check below.
            for (AudioDeviceInfo d : devices) {
                if (d.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        d.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        Method getAddressMethod = d.getClass().getMethod("getAddress");
                        String deviceAddress = (String) getAddressMethod.invoke(d);
                        if (deviceAddress != null) {
                            for (BluetoothDevice bondedDevice : pairedDevices) {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                                        == PackageManager.PERMISSION_GRANTED &&
                                        bondedDevice.getAddress().equals(deviceAddress) &&
                                        isEarbudDevice(bondedDevice, context)) {
                                    activeDevices.add(deviceAddress);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryWidget", "\u26a0\ufe0f Cannot get audio device address", e);
                    }
                }
            }
        }

        // Loop through each device
        for (BluetoothDevice device : pairedDevices) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (!isEarbudDevice(device, context)) {
                continue;
            }

            try {
                String name = device.getName();
                String address = device.getAddress();

                boolean isConnected;
                try {
                    // isConnected is reached by reflection. Only if that call fails does the code
                    // fall back to the activeDevices gathered above.
                    Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    isConnected = activeDevices.contains(address);
                }

                if (!isConnected) {
                    continue;
                }

                Integer batteryLevel = null;
                try {
                    Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                    batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                } catch (Exception e) {
                    Log.d("EarBudsBatteryWidget", "\u26a0\ufe0f getBatteryLevel failed, trying alternatives");
                }

                // When the first call yields no usable level, it is tried again along with several
                // other method names. Only a result that is an Integer is accepted.
                if (batteryLevel == null || batteryLevel < 0) {
                    try {
                        Class<?> clazz = device.getClass();
                        String[] alternativeMethods = {
                                "getBatteryLevel",
                                "getBattery",
                                "getBatteryInfo",
                                "getHeadsetBattery",
                                "getAccessoryBattery"
                        };
                        for (String methodName : alternativeMethods) {
                            try {
                                Method method = clazz.getMethod(methodName);
                                Object result = method.invoke(device);
                                if (result instanceof Integer) {
                                    batteryLevel = (Integer) result;
                                    break;
                                }
                            } catch (NoSuchMethodException ignored) {

                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryWidget", "\u26a0\ufe0f Error trying alternative battery methods", e);
                    }
                }

                // The method returns on the first connected earbud, even when its level is unknown
                // or outside 0 to 100, so later devices are never checked.
                if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                    return new BatteryInfo(batteryLevel, name != null ? name : "Unknown Earbuds");
                } else {

                    return new BatteryInfo(-1, name != null ? name : "Connected Earbuds");
                }

            } catch (Exception e) {
                Log.e("EarBudsBatteryWidget", "\u26a0\ufe0f Error processing device", e);
            }
        }

        // When no earbud is connected, this second pass separates the "No Earbuds" case from the
        // "Not Connected" case.
        boolean foundEarbuds = false;
        for (BluetoothDevice device : pairedDevices) {
            if (isEarbudDevice(device, context)) {
                foundEarbuds = true;
                break;
            }
        }

        if (!foundEarbuds) {
            Log.d("EarBudsBatteryWidget", "\u26a0\ufe0f No earbuds found in paired devices");
            return new BatteryInfo(-1, "No Earbuds");
        } else {
            Log.d("EarBudsBatteryWidget", "\u26a0\ufe0f No connected earbuds found");
            return new BatteryInfo(-1, "Not Connected");
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The Bluetooth state is read again on every resize.
        BatteryInfo batteryInfo = readBatteryStatus(context);
        int level = batteryInfo.level;
        updateWidgetViews(appWidgetId, context, appWidgetManager, newOptions, batteryInfo.text, level);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The status is read once per widget id. Several instances therefore repeat the same
            // Bluetooth query and wait.
            BatteryInfo batteryInfo = readBatteryStatus(context);
            int level = batteryInfo.level;
            updateWidgetViews(appWidgetId, context, appWidgetManager, newOptions, batteryInfo.text, level);
        }
    }
}
