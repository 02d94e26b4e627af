package com.renroza.nothing.widgetspro.componants.weather;

import listeners.WeatherResponseListener;

import intents.WidgetIntents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import widgetids.WidgetUtils;



import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import network.RequestQueueProvider;
import app.ui.main.ApiKeyProvider;

/**
 * Provider for the large weather widget. It refreshes on system updates, on its own 20-minute
 * alarm, on resize and on location broadcasts, and it renders either the forecast or an error
 * panel.
 */
public class WeatherLargeR extends AppWidgetProvider {



    /**
     * Last computed widget height in dp (two cells), keyed by app widget id and written by both
     * render methods.
     */
    public static final ConcurrentHashMap<Integer, Integer> widgetHeights = new ConcurrentHashMap<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        ServiceHelper.startServiceIfNotStarted(context, WeatherLargeR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchWeather(context, appWidgetManager, appWidgetId, options);
        }
        // One alarm covers all instances, so it is armed once per pass rather than once per
        // widget.
        scheduleWeatherUpdate(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize triggers a full refetch, because sizes are only applied when a response is
        // rendered.
        fetchWeather(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This intent and request code 0 must stay the same as in scheduleWeatherUpdate. A
        // PendingIntent only cancels the alarm when its intent matches in action and target class,
        // so changing either side leaves the alarm firing after the last widget is removed.
        Intent intent = WidgetIntents.createActionIntent(context, WeatherLargeR.class, "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // getSystemService can return null, and in that case no alarm is cancelled.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            Log.d("WeatherLargeTikdi", "Alarm canceled.");
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Broadcasts with no action are ignored after the base class has handled them.
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                // The private refresh action and the system update both refresh every instance of
                // this provider, found through getAppWidgetIds, and then re-arm the 20-minute
                // alarm.
                case "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE":
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherLargeR.class));
                    for (int appWidgetId : appWidgetIds) {
                        Log.d("WeatherLargeTikdi", "Widget is being updated.");
                        fetchWeather(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    scheduleWeatherUpdate(context);
                    break;
                }
                // Location broadcasts refresh only the ids carried in EXTRA_APPWIDGET_IDS. A
                // missing or empty array does nothing, and this path does not re-arm the alarm.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.nothing.widgetspro.LOCATION_UPDATED":
                case "com.renroza.materialyou.widgetspro.LOCATION_UPDATED": {
                    int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIds) {
                            fetchWeather(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Builds the forecast request for one widget and enqueues it. Drawing happens in the
     * listeners, which get the same options bundle so they can size the layout. The location comes
     * from the per-widget key, or else from WeatherIntentHelper's default.
     */
    public static void fetchWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = preferences.getString(
                WidgetUtils.prefKey(appWidgetId, "location"),
                WeatherIntentHelper.getDefaultWeatherLocation(context)
        );
        // Encoding keeps spaces, commas and ampersands in a place name from breaking the query
        // string.
        location = Uri.encode(location);
        String weatherAPI_KEY= ApiKeyProvider.getApiKey();
        // days=6 asks for six forecast days, matching the six min/max pairs that
        // renderWeatherWidget takes.
        String weatherApiUrl = "https://api.weatherapi.com/v1/forecast.json?key=" + weatherAPI_KEY + "&q=" + location + "&days=6&aqi=no";
        Request<?> request = new StringRequest(Request.Method.GET,weatherApiUrl, new WeatherResponseListener(context, appWidgetManager, appWidgetId, options,17), new WeatherResponseListener(context, appWidgetManager, appWidgetId, options,18));
        RequestQueueProvider.getRequestQueue(context).add(request);
    }

    /**
     * Draws the widget from forecast values. Without options, only the layout choice, panel
     * visibility and title intent are applied. All sizing and data binding sit inside the options
     * check, so a null bundle pushes the layout with its static contents. temp and the condition
     * strings must be non-null, because they are upper- or lower-cased.
     */
    public static void renderWeatherWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                     String location, String temp, String condition,
                                     int todayTempMin, int todayTempMax,
                                     int tomorrowTempMin, int tomorrowTempMax,
                                     int dayAfterTempMin, int dayAfterTempMax,
                                     int day4TempMin, int day4TempMax,
                                     int day5TempMin, int day5TempMax,
                                     int day6TempMin, int day6TempMax,
                                     String conditionDay1, String conditionDay2, String conditionDay3,
                                     String conditionDay4, String conditionDay5, String conditionDay6,
                                     int isDay, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When the "WeatherLargeR" preference is false or absent, the sussch layout is used
        // instead of the forecast layout, and its button opens the app's store page.
        boolean getNotRegester = sharedPreferences.getBoolean("WeatherLargeR",false);
        RemoteViews views;
        if (!getNotRegester) {
            views = new RemoteViews(context.getPackageName(), R.layout.sussch);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.sus_btn, pendingIntent);
        }else {
            boolean isMaterialYouEnabled= sharedPreferences.getBoolean("material_you", false);
            int layoutId = isMaterialYouEnabled ?
                    R.layout.weather_lr_material_you :
                    R.layout.weather_lr;
            views = new RemoteViews(context.getPackageName(), layoutId);
        }


        // Show the forecast layout and hide the error layout
        views.setViewVisibility(R.id.sus_layout, View.GONE);
        views.setViewVisibility(R.id.main_layout, View.VISIBLE);
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.title, appWidgetId, WeatherLargeR.class);

        // Calculate max cell size from the smaller of the widget's minimum dimensions
        if (options != null && options.containsKey("appWidgetMinWidth")) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int minDimension = Math.min(minWidth, minHeight);

            // Integer division already truncates, so floor changes nothing. For a 250 x 300 dp
            // widget, minDimension is 250, (250 + 30) / 70 = 4 cells, 250 / 4 = 62, and minus 4
            // gives a maxCellSize of 58. Columns and rows use the same formula, so both divisors
            // are always equal.
            int numColumns = Math.max(1, (int) Math.floor((minDimension + 30) / 70));
            int numRows = Math.max(1, (int) Math.floor((minDimension + 30) / 70));
            int maxCellWidth = minDimension / numColumns;
            int maxCellHeight = minDimension / numRows;
            int maxCellSize = Math.min(maxCellWidth, maxCellHeight) - 4;

            Log.d("WeatherLargeTikdi", "2x2 Min Dimensions - Width: " + minWidth + ", Height: " + minHeight);
            Log.d("WeatherLargeTikdi", "Max Cell Size: " + maxCellSize);

            // Two cells are stored, so 58 gives 116. The map is static, so other code can read the
            // height by widget id.
            widgetHeights.put(appWidgetId, maxCellSize * 2);
            Log.d("WeatherLargeTikdi", "Fixed Height for Widget " + appWidgetId + ": " + widgetHeights.get(appWidgetId));

            // Dynamically adjust views based on the cell size
            int iconSize = (int) (maxCellSize * 0.5f);


            views.setViewLayoutHeight(R.id.weather_icon_main, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon_main, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.temp, RemoteViews.MARGIN_TOP , (int) (maxCellSize * 0.045f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp, RemoteViews.MARGIN_START, (int) (maxCellSize * 0.71f), TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.weather_icon_main, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.17f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon_main, RemoteViews.MARGIN_START, (int) (maxCellSize * 0.22f), TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.max_temp, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.055f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.max_temp, RemoteViews.MARGIN_START, (int) (maxCellSize * 1.43f), TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.min_temp, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.29f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.min_temp, RemoteViews.MARGIN_START, (int) (maxCellSize * 1.43f), TypedValue.COMPLEX_UNIT_DIP);



            views.setViewLayoutMargin(R.id.temper, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.052f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temper, RemoteViews.MARGIN_END, (int) (maxCellSize * 0.19f), TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.weather_desc, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.28f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_desc, RemoteViews.MARGIN_END, (int) (maxCellSize * 0.19f), TypedValue.COMPLEX_UNIT_DIP);



            // Negative top margins pull these views up into the space above them. The int cast
            // truncates toward zero, so -0.2 x 58 gives -11, not -12.
            views.setViewLayoutMargin(R.id.current_day_name, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.2f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.today_day_name, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.8f), TypedValue.COMPLEX_UNIT_DIP);
            int todayImageSize = (int) (maxCellSize * 0.214f);
            views.setViewLayoutHeight(R.id.today_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.today_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.today_image, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.05f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.today_maximum_temperature, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.06f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.today_minimum_temperature, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.25f)), TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutMargin(R.id.tomorrow_day_name, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.8f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.tomorrow_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.tomorrow_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.tomorrow_image, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.05f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.tomorrow_maximum_temperature, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.043f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.tomorrow_minimum_temperature, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.25f)), TypedValue.COMPLEX_UNIT_DIP);



            views.setViewLayoutMargin(R.id.dat_after_tommorow_day_name, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.8f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.dat_after_tommorow_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.dat_after_tommorow_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.dat_after_tommorow_image, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.05f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.dat_after_tommorow_maximum_temperature, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.043f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.dat_after_tommorow_minimum_temperature, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.25f)), TypedValue.COMPLEX_UNIT_DIP);







        views.setViewLayoutMargin(R.id.day1_name, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.8f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day1_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day1_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day1_image, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.05f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day1_max_temp, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.043f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day1_min_temp, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.25f)), TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.day2_name, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.8f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day2_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day2_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day2_image, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.05f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day2_max_temp, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.043f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day2_min_temp, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.25f)), TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.day3_name, RemoteViews.MARGIN_TOP, (int) (maxCellSize * 0.8f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day3_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day3_image, todayImageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day3_image, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.05f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day3_max_temp, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.043f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day3_min_temp, RemoteViews.MARGIN_TOP, (int) (maxCellSize * (-0.25f)), TypedValue.COMPLEX_UNIT_DIP);

            // Set text sizes based on the widget size
            float textSize = maxCellSize * 0.37f;
            float tempSize = maxCellSize * 0.16f;
            float detailSize = maxCellSize * 0.145f;




            views.setImageViewResource(R.id.weather_icon_main, getWeatherIconRes(context, condition, isDay));
            views.setImageViewBitmap(R.id.temp, TextBitmapCreator.createTextBitmap(context, temp.toUpperCase(), (int) textSize, 7, 3, false));
            views.setImageViewBitmap(R.id.temper, TextBitmapCreator.createTextBitmap(context, location, (int) tempSize, 7, 3, false));
            views.setImageViewBitmap(R.id.weather_desc, TextBitmapCreator.createTextBitmap(context, condition, (int) tempSize, 7, 3, false));

            // Without an explicit locale, %d formats digits in the default locale.
            String currentTemp = String.format("%d°", todayTempMax);
            views.setImageViewBitmap(R.id.max_temp, TextBitmapCreator.createTextBitmap(context, "H " + currentTemp, (int) detailSize, 7, 3, false));
            currentTemp = String.format("%d°", todayTempMin);
            views.setImageViewBitmap(R.id.min_temp, TextBitmapCreator.createTextBitmap(context, "L " + currentTemp, (int) detailSize, 7, 3, false));






       // -------------day forecast -----------
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());







            // today forecast

            views.setImageViewBitmap(R.id.today_day_name, TextBitmapCreator.createTextBitmap(context, new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date()).toUpperCase(Locale.getDefault()), (int) detailSize, 7, 1, false));
            views.setImageViewResource(R.id.today_image, getWeatherIconRes(context, conditionDay1, isDay));
            String maxTempText = String.format("%d°", todayTempMax);
            String minTempText = String.format("%d°", todayTempMin);
            // Set the max temperature text
            Bitmap todayMaxTempBitmap = TextBitmapCreator.createTextBitmap(context, maxTempText,(int) detailSize, 7, 3, false);
            views.setImageViewBitmap(R.id.today_maximum_temperature, todayMaxTempBitmap); // Set max temperature
            // Set the min temperature text
            Bitmap todayMinTempBitmap = TextBitmapCreator.createTextBitmap(context, minTempText, (int) detailSize, 7, 3, false);
            views.setImageViewBitmap(R.id.today_minimum_temperature, todayMinTempBitmap); // Set min temperature





            // tomorrow forcast
            Calendar forecastCalendar = Calendar.getInstance();
            // Calendar.add on DAY_OF_YEAR rolls across month and year ends. Each label is today
            // plus its offset, and the six labels cover today through five days ahead.
            forecastCalendar.add(Calendar.DAY_OF_YEAR, 1); // Move one day ahead
            Date forecastDate = forecastCalendar.getTime();
            views.setImageViewBitmap(R.id.tomorrow_day_name, TextBitmapCreator.createTextBitmap(context, new SimpleDateFormat("EEE", Locale.getDefault()).format(forecastDate).toUpperCase(Locale.getDefault()), (int) detailSize, 7, 1, false));
            views.setImageViewResource(R.id.tomorrow_image, getWeatherIconRes(context, conditionDay2, isDay));
            String tomorrowmaxTempText = String.format("%d°", tomorrowTempMax);
            String tomorrowminTempText = String.format("%d°", tomorrowTempMin);
            // Set the max temperature text
            Bitmap tomorrowMaxTempBitmap = TextBitmapCreator.createTextBitmap(context, tomorrowmaxTempText , (int) detailSize, 7, 3, false);
            views.setImageViewBitmap(R.id.tomorrow_maximum_temperature, tomorrowMaxTempBitmap); // Set max temperature
            // Set the min temperature text
            Bitmap tomorrowMinTempBitmap = TextBitmapCreator.createTextBitmap(context, tomorrowminTempText, (int) detailSize, 7, 3, false);
            views.setImageViewBitmap(R.id.tomorrow_minimum_temperature, tomorrowMinTempBitmap); // Set min temperature







            // day after tomorrow forecast


            Calendar forecastAfterCalendar = Calendar.getInstance();
            forecastAfterCalendar.add(Calendar.DAY_OF_YEAR, 2);
            Date forecastTDate = forecastAfterCalendar.getTime();
            views.setImageViewBitmap(R.id.dat_after_tommorow_day_name, TextBitmapCreator.createTextBitmap(context, new SimpleDateFormat("EEE", Locale.getDefault()).format(forecastTDate).toUpperCase(Locale.getDefault()), (int) detailSize, 7, 1, false));
            views.setImageViewResource(R.id.dat_after_tommorow_image, getWeatherIconRes(context, conditionDay3, isDay));
            String tomorrowTmaxTempText = String.format("%d°", dayAfterTempMax);
            String tomorrowTminTempText = String.format("%d°", dayAfterTempMin);
            // Set the max temperature text
            Bitmap tomorrowTMaxTempBitmap = TextBitmapCreator.createTextBitmap(context, tomorrowTmaxTempText , (int) detailSize, 7, 3, false);
            views.setImageViewBitmap(R.id.dat_after_tommorow_maximum_temperature, tomorrowTMaxTempBitmap);
            // Set the min temperature text
            Bitmap tomorrowTMinTempBitmap = TextBitmapCreator.createTextBitmap(context, tomorrowTminTempText, (int) detailSize, 7, 3, false);
            views.setImageViewBitmap(R.id.dat_after_tommorow_minimum_temperature, tomorrowTMinTempBitmap);






            // day 1 forecast

            Calendar forecastDCalendar = Calendar.getInstance();
            forecastDCalendar.add(Calendar.DAY_OF_YEAR, 3);
            Date forecastDate1 = forecastDCalendar.getTime();
            views.setImageViewBitmap(R.id.day1_name, TextBitmapCreator.createTextBitmap(context, new SimpleDateFormat("EEE", Locale.getDefault()).format(forecastDate1).toUpperCase(Locale.getDefault()), (int) detailSize, 7, 1, false));
            views.setImageViewResource(R.id.day1_image, getWeatherIconRes(context, conditionDay4, isDay));
            views.setImageViewBitmap(R.id.day1_max_temp, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day4TempMax), (int) detailSize, 7, 3, false)); // Set max temperature
            // Set the min temperature text
            views.setImageViewBitmap(R.id.day1_min_temp, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day4TempMin), (int) detailSize, 7, 3, false)); // Set min temperature





            // day 2 forecast

            Calendar forecastCalendar2 = Calendar.getInstance();
            forecastCalendar2.add(Calendar.DAY_OF_YEAR, 4);
            Date forecastDate2 = forecastCalendar2.getTime();
            views.setImageViewBitmap(R.id.day2_name, TextBitmapCreator.createTextBitmap(context, new SimpleDateFormat("EEE", Locale.getDefault()).format(forecastDate2).toUpperCase(Locale.getDefault()), (int) detailSize, 7, 1, false));
            views.setImageViewResource(R.id.day2_image, getWeatherIconRes(context, conditionDay5, isDay));
            views.setImageViewBitmap(R.id.day2_max_temp, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day5TempMax), (int) detailSize, 7, 3, false)); // Set max temperature
            // Set the min temperature text
            views.setImageViewBitmap(R.id.day2_min_temp, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day5TempMin), (int) detailSize, 7, 3, false)); // Set min temperature


            Calendar forecastCalendar3 = Calendar.getInstance();
            forecastCalendar3.add(Calendar.DAY_OF_YEAR, 5);
            Date forecastDate3 = forecastCalendar3.getTime();
            views.setImageViewBitmap(R.id.day3_name, TextBitmapCreator.createTextBitmap(context, new SimpleDateFormat("EEE", Locale.getDefault()).format(forecastDate3).toUpperCase(Locale.getDefault()), (int) detailSize, 7, 1, false));
            views.setImageViewResource(R.id.day3_image, getWeatherIconRes(context, conditionDay6, isDay));
            views.setImageViewBitmap(R.id.day3_max_temp, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day6TempMax), (int) detailSize, 7, 3, false)); // Set max temperature
            // Set the min temperature text
            views.setImageViewBitmap(R.id.day3_min_temp, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day6TempMin), (int) detailSize, 7, 3, false)); // Set min temperature



        }

        // Log for debugging
        Log.d("WeatherLargeTikdi", "Today's forecast: Min Temp: " + todayTempMin + "° Max Temp: " + todayTempMax + "°");
        Log.d("WeatherLargeTikdi", "Tomorrow's forecast: Min Temp: " + tomorrowTempMin + "° Max Temp: " + tomorrowTempMax + "°");
        Log.d("WeatherLargeTikdi", "Day after tomorrow's forecast: Min Temp: " + dayAfterTempMin + "° Max Temp: " + dayAfterTempMax + "°");

        // The whole RemoteViews replaces the previous one, so anything not set in this pass
        // returns to the layout's defaults.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("WeatherLargeTikdi", "Widget Updated: " + location + ", " + temp + ", " + condition);
    }

    /**
     * Shows the error panel instead of the forecast for one widget. It picks the layout the same
     * way as renderWeatherWidget so both stay in step, and it records the widget height only when
     * options exist.
     */
    public static void renderFallbackWidget(Context context, AppWidgetManager appWidgetManager,
                                      int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean getNotRegester = sharedPreferences.getBoolean("WeatherLargeR",false);
        RemoteViews views;
        if (!getNotRegester) {
            views = new RemoteViews(context.getPackageName(), R.layout.sussch);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.sus_btn, pendingIntent);
        }else {
            boolean isMaterialYouEnabled= sharedPreferences.getBoolean("material_you", false);
            int layoutId = isMaterialYouEnabled ?
                    R.layout.weather_lr_material_you :
                    R.layout.weather_lr;
            views = new RemoteViews(context.getPackageName(), layoutId);
        }
        views.setViewVisibility(R.id.sus_layout, View.VISIBLE);
        views.setViewVisibility(R.id.main_layout, View.GONE);

        if (options != null && options.containsKey("appWidgetMinWidth")) {



            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int minDimension = Math.min(minWidth, minHeight);

            int numColumns = Math.max(1, (int) Math.floor((minDimension + 30) / 70));
            int numRows = Math.max(1, (int) Math.floor((minDimension + 30) / 70));
            int maxCellWidth = minDimension / numColumns;
            int maxCellHeight = minDimension / numRows;
            int maxCellSize = Math.min(maxCellWidth, maxCellHeight) - 4;
            Log.d("WeatherLargeTikdi", "2x2 Min Dimensions (Error) - Width: " + minWidth + ", Height: " + minHeight);
            // Stored the same way as in renderWeatherWidget, so readers of widgetHeights get a
            // value whether the last response succeeded or not.
            widgetHeights.put(appWidgetId, maxCellSize * 2);
            Log.d("WeatherLargeTikdi", "Fixed Height for Widget (Error) " + appWidgetId + ": " + widgetHeights.get(appWidgetId));


        }
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.title, appWidgetId, WeatherLargeR.class);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static void scheduleWeatherUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = WidgetIntents.createActionIntent(context, WeatherLargeR.class, "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE");

        // The same PendingIntent is rebuilt on every call, so AlarmManager replaces the earlier
        // alarm instead of stacking a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // 1200000 ms is 20 minutes. The alarm fires once, and refresh keeps going only because
        // each update pass calls this method again. A pass that skips this call ends periodic
        // refresh.
        long triggerAt = System.currentTimeMillis() + 1200000L;
        if (alarmManager != null) {
            // canScheduleExactAlarms exists from API 31. Without the exact-alarm permission,
            // setExactAndAllowWhileIdle throws SecurityException, so the inexact call is used when
            // the permission is denied.
            if (alarmManager.canScheduleExactAlarms()) {
                // Exact scheduling is permitted
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
                Log.d("WeatherLarge", "Exact weather update scheduled for " + (1200000L / (60 * 1000)) + " minutes from now");
            } else {
                // Fallback to approximate scheduling
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
                Log.d("WeatherLarge", "Approximate weather update scheduled for " + (1200000L / (60 * 1000)) + " minutes from now (exact scheduling not permitted)");
            }
        }
    }


    /**
     * Maps a condition text to a drawable by exact phrase, ignoring case. condition must be
     * non-null, and 0 is returned when context is null. Only "partly cloudy" depends on isDay (1
     * means day). The other groups pick the same drawable either way.
     */
    public static int getWeatherIconRes(Context context, String condition, int isDay) {
        // Conditions not listed below keep the sunny icon
        int iconId = R.drawable.sunny;
        Log.d("BitmapDebug", "Condition: " + condition + ", is_day: " + isDay);
        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return 0;
        }

        switch (condition.toLowerCase()) {
            case "sunny":
                iconId = R.drawable.sunny;
                break;
            case "clear":
                iconId = R.drawable.clear;
                break;
            case "overcast":
            case "cloudy":
                iconId = R.drawable.cloudy;
                break;
            case "partly cloudy":
                iconId = isDay == 1
                        ? R.drawable.partlycloudy
                        : R.drawable.partlycloudy_n;
                break;
            case "fog":
            case "freezing fog":
            case "mist":
            case "patchy rain possible":
            case "patchy light rain":
            case "light rain":
            case "moderate rain at times":
            case "heavy rain at times":
            case "heavy rain":
            case "light freezing rain":
            case "moderate or heavy freezing rain":
            case "light rain shower":
            case "moderate or heavy rain shower":
            case "torrential rain shower":
            case "moderate rain":
                iconId = isDay == 1
                        ? R.drawable.rainy
                        : R.drawable.rainy;
                break;
            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
            case "patchy heavy snow":
            case "heavy snow":
            case "light snow showers":
            case "moderate or heavy snow showers":
            case "patchy moderate snow":
            case "moderate snow":
            case "blowing snow":
                iconId = isDay == 1
                        ? R.drawable.snow_1
                        : R.drawable.snow_1;
                break;
            case "thundery outbreaks possible":
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                iconId = isDay == 1
                        ? R.drawable.thunderstrom
                        : R.drawable.thunderstrom;
                break;
        }

        if (iconId == 0) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
        }
        return iconId;
    }
}
