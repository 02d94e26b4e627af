/*
 * Drives a home-screen widget that shows the day, date, time, battery level, a place name, a
 * per-widget personal name and a short current-weather line. Every refresh source (the system's
 * update and resize callbacks, a 30-minute repeating alarm, clock broadcasts caught by a runtime
 * receiver, and a location-updated broadcast) ends in updateWidget. updateWidget draws everything
 * that is known locally with a "Loading..." weather placeholder, pushes that to the widget, then
 * sends a Volley forecast request whose two WeatherCallback listeners handle the reply.
 * applyWeatherData and showErrorState rebuild the same layout from scratch, filling the weather
 * slot with parsed data or a retry prompt. The request queue and the clock receiver are static, so
 * all widget instances in the process share them.
 */
package com.renroza.nothing.widgetspro.componants.creative;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PersonalizeNameActivityR2;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;

import prefs.PrefsAccess;

import receivers.TimeChangeReceiver;

import f9.FeelsLikeCalculator;

import graphics.PaintFactory;

import miretro.WeatherCallback;

import com.android.volley.DefaultRetryPolicy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import widgetids.WidgetUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.JsonObjectRequest;

import app.ui.main.ApiKeyProvider;

import network.RequestQueueProvider;

public class AllinfoWidget extends AppWidgetProvider {

	/**
	 * Created lazily in updateWidget from the application context, under the class lock, and then
	 * reused by every instance and every later refresh.
	 */
	public static RequestQueue requestQueue;
	/**
	 * Null means no clock receiver is registered; registerTimeReceiver fills it and onDisabled
	 * sets it back to null after unregistering.
	 */
	public static TimeChangeReceiver timeReceiver;

	/**
	 * Registers the clock receiver and starts the periodic alarm, but the alarm is scheduled only
	 * if at least one widget of this class is actually placed.
	 */
	@Override
	public final void onEnabled(Context context) {
		super.onEnabled(context);
		registerTimeReceiver(context);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(widgetManager,context, AllinfoWidget.class);
        if (appWidgetIds.length > 0) {
			scheduleUpdates(context);
		}
	}

	/**
	 * Builds the broadcast with request code 0 and FLAG_UPDATE_CURRENT, so repeated calls resolve
	 * to the same PendingIntent and replace the earlier alarm instead of stacking new ones.
	 * onDeleted rebuilds this exact intent to cancel it, so the action, target class and request
	 * code must stay in step with that method.
	 */
	public static void scheduleUpdates(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			Log.e("AllinfoWidget", "AlarmManager is null, cannot schedule alarm.");
			return;
		}
		// 1. Create the Intent first
		Intent intent = WidgetUtils.createActionIntent(context, AllinfoWidget.class,
				"com.renroza.darknothing.widgetspro.WIDGET_UPDATE");
		// 2. Use the Intent in PendingIntent.getBroadcast
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
		// 30 min × 60 s × 1000 ms = 1,800,000 ms, which fits an int before it is widened to long.
		long interval = 30 * 60 * 1000;
		long trigger = SystemClock.elapsedRealtime() + interval;
		// ELAPSED_REALTIME (not the _WAKEUP variant) does not wake a sleeping device, and the
		// inexact form lets the system batch deliveries, so refreshes can arrive late.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				trigger, interval, pendingIntent);
	}

	/**
	 * Returns a fresh RemoteViews on every call, so each update rebuilds the whole widget rather
	 * than patching the previous views.
	 */
	public static RemoteViews createViews(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The boolean stored under "AllinfoWidget" picks between the full layouts and the locked
		// layout; onReceive sets it to true when a location update arrives.
		boolean isLicensed = prefs.getBoolean("AllinfoWidget", false);
		RemoteViews views;

		if (isLicensed) {
			boolean isMaterialYou = prefs.getBoolean("material_you", false);
			if (isMaterialYou) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.allinfo_widget_you);
			} else {
				views = new RemoteViews(context.getPackageName(),
						R.layout.allinfo_widget);
			}

		} else {
			// The locked layout gets only a store-page click target and is returned at once, so
			// none of the text ids set later by callers are part of this branch's setup.
			views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

			// Set OnClickListener using PendingIntent
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=" + context.getPackageName()));

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.unlicensedLayout,
					pendingIntent);

			return views;
		}
		return views;
	}

	/**
	 * Draws the widget in two stages. First it pushes the local data (date, time, battery, place,
	 * name) with a "Loading..." weather slot. Then it queues the network request that fills in the
	 * weather later. newOptions may be null, in which case no text bitmaps are drawn and only the
	 * click targets are set.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, Bundle newOptions) {
		// Used only as the fallback edge size in dp when the options bundle is missing.
		int maxWidth = 200;
		RemoteViews views = createViews(context); // Fetch views based on licensing

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.getInt("widget_min_height_threshold", 145);
		prefs.getInt("widget_max_width_for_scaling", 200);
		boolean is_unlocked = prefs.getBoolean("AllinfoWidget", false);
		// Load preferences
		SharedPreferences weatherPrefs = context.getSharedPreferences(
				"WeatherWidgetPrefs", Context.MODE_PRIVATE);
		// The location is stored per widget under a key derived from the widget id; if nothing is
		// stored, the helper's default location is used instead.
		String locationKey = PaintFactory.widgetKey(appWidgetId, "location");
		String location = weatherPrefs.getString(locationKey,
				WeatherIntentHelper.getDefaultWeatherLocation(context));
		String placename = "Unknown";
		// Keeps the text before the first comma, so "Paris, France" gives "Paris". A location of
		// just "," splits into an empty array, because Java drops trailing empty strings, and in
		// that case the raw text is kept.
		if (location != null && !location.isEmpty()) {
			String[] parts = location.split(","); // Split by comma
			if (parts.length > 0) {
				placename = parts[0].trim();
			} else {
				placename = location; // Keep the whole location when nothing is left after splitting
			}
		} else {
			placename = "Unknown"; // Handle cases with null or empty location
		}
		String name = getPersonalName(context, appWidgetId);

		// While the widget is locked and still on the default location, it shows only a configure
		// prompt and returns before any network request is made.
		if (!is_unlocked) {
			if (location
					.equals(WeatherIntentHelper.getDefaultWeatherLocation(context))) {
				// Fall back to the default size if options are not available yet
				float minWidth = (float) (newOptions != null ? newOptions
						.getInt("appWidgetMinWidth")
						: maxWidth);
				float minHeight = (float) (newOptions != null ? newOptions
						.getInt("appWidgetMinHeight") : maxWidth);
				// Uses the smaller of the two edges. With no options, both fall back to 200, so
				// the prompt text size is 200 × 0.18 = 36.
				float actualWidth = Math.min(minWidth, minHeight);
				String setupMessage = "Tap to Configure";
				float baseTextSize = actualWidth * 0.18f;
				Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context,
						setupMessage, baseTextSize, 26, 8, false);
				// The prompt is drawn into the temperature image view, and the weather background
				// still gets its click intent so that tapping it can start configuration.
				views.setImageViewBitmap(R.id.temperature, textBitmap);

				WeatherIntentHelper.setupWeatherIntent(context, views,
						R.id.weather_bg, appWidgetId, AllinfoWidget.class);
				appWidgetManager.updateAppWidget(appWidgetId, views);
				return;
			}
		}

		WeatherIntentHelper.setupWeatherIntent(context, views,
				R.id.weather_bg, appWidgetId, AllinfoWidget.class);
		String dayName = WidgetUtils.formatNow(
				new SimpleDateFormat("EEEE", Locale.getDefault()));
		String dayNumber = WidgetUtils
				.formatNow(new SimpleDateFormat("dd MMMM", Locale.getDefault()));

		boolean is24HourFormat = weatherPrefs.getBoolean("enable_24_hour_clock",
				false);
		String timeFormat;
		if (is24HourFormat) {
			timeFormat = "HH:mm a";
		} else {
			timeFormat = "hh:mm a";
		}

		String timeValue = (WidgetUtils.formatNow(
				new SimpleDateFormat(timeFormat, Locale.getDefault())));
		String percentString = getBatteryLevel(context) + "%";
		String batteryFormat = "Battery " + percentString;

		// Caps the drawing width at 178 dp for tall widgets (height over 167) and at 164 dp
		// otherwise. For example, 250 × 180 gives min(250, 178) = 178 and a base text size of 178
		// × 0.082 ≈ 14.6.
		if (newOptions != null) {
			int gridWidth = newOptions.getInt("appWidgetMinWidth");
			int gridHeight = newOptions.getInt("appWidgetMinHeight");

			int widgetWidth = gridHeight > 167 ? Math.min(gridWidth, 178)
					: Math.min(gridWidth, 164);

			// The stored value is a percentage of the capped width, so a scale of 10 on a 178 dp
			// widget sets 17.8 dp top and bottom margins on digi_oval.
			int marginStart = prefs.getInt("widget1_margin_scale", 0);
			float marginStartPercentage = marginStart / 100.0f;
			float marginValue = widgetWidth * marginStartPercentage;
			views.setViewLayoutMargin(R.id.digi_oval, RemoteViews.MARGIN_TOP,
					marginValue, TypedValue.COMPLEX_UNIT_DIP);
			views.setViewLayoutMargin(R.id.digi_oval, RemoteViews.MARGIN_BOTTOM, marginValue,
					TypedValue.COMPLEX_UNIT_DIP);

			float baseTextSize = widgetWidth * 0.082f;

			Bitmap day = TextBitmapCreator.createTextBitmap(context, dayName,
					baseTextSize, 26, 3, false);
			Bitmap number = TextBitmapCreator.createTextBitmap(context,
					dayNumber, baseTextSize, 26, 3, false);
			views.setImageViewBitmap(R.id.day, day);
			views.setImageViewBitmap(R.id.date_month, number);

			Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context,
					placename, baseTextSize, 26, 17, false);
			views.setImageViewBitmap(R.id.city_name, cityBitmap);

			String displayName = name;
			// Names longer than 13 characters are cut to their first 13 plus "..", so a
			// 16-character name is shown as 15 characters.
			if (name.length() > 13) {
				displayName = name.substring(0, 13) + "..";
			}
			Bitmap nameBitmap = TextBitmapCreator.createTextBitmap(context, displayName,
					baseTextSize, 26, 4, false);
			views.setImageViewBitmap(R.id.name, nameBitmap);

			Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context,
					timeValue.toUpperCase(), baseTextSize, 26, 3, false);
			views.setImageViewBitmap(R.id.time, timeBitmap);

			Bitmap battery = TextBitmapCreator.createTextBitmap(context,
					batteryFormat, baseTextSize, 26, 3, false);
			views.setImageViewBitmap(R.id.battery, battery);

			// This placeholder stays until the weather reply redraws the widget through
			// applyWeatherData or showErrorState.
			Bitmap loading = TextBitmapCreator.createTextBitmap(context,
					"Loading...", baseTextSize, 26, 4, false);
			views.setImageViewBitmap(R.id.weather, loading);
		}

		// Initialize request queue if necessary
		synchronized (AllinfoWidget.class) {
			if (requestQueue == null) {
				requestQueue = RequestQueueProvider
						.newRequestQueue(context.getApplicationContext());
			}
		}
		// Set PendingIntent for the name background click
		Intent nameIntent = PrefsAccess.createIntentWithExtra(context, PersonalizeNameActivityR2.class, "appWidgetId", appWidgetId);

		// Using the widget id as the request code keeps one PendingIntent per widget. With a
		// shared code, FLAG_UPDATE_CURRENT would overwrite the id extra, and every widget would
		// open the editor for the last id.
		PendingIntent namePendingIntent = PendingIntent.getActivity(context,
				appWidgetId, nameIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.name_bg, namePendingIntent);

		// Pushed before the request is sent, so the widget shows current local data even if the
		// network never answers.
		appWidgetManager.updateAppWidget(appWidgetId, views);

		// Fetch weather data
		String encodedLocation = Uri.encode(location);
		String url = PaintFactory.concat(
				"https://api.weatherapi.com/v1/forecast.json?key=",
				ApiKeyProvider.getApiKey(),
				"&q=", encodedLocation, "&aqi=no&days=3");

		// Method 0 is GET in Volley. The same callback class serves both outcomes, told apart by
		// its last argument: 0 for the success listener and 1 for the error listener.
		JsonObjectRequest request = new JsonObjectRequest(0, url, null,
				new WeatherCallback(context, appWidgetManager, appWidgetId,
						newOptions, location, 0),
				new WeatherCallback(context, appWidgetManager, appWidgetId,
						location, newOptions, 1)
		);
		// Allows a 10,000 ms timeout and up to 2 retries, using Volley's default backoff
		// multiplier between attempts.
		request.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				2,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(request);
	}

	/**
	 * Rebuilds the same view set as updateWidget without any network call, putting "Tap To Retry"
	 * in the weather slot. The place name comes from the location string passed in rather than
	 * from the stored preference.
	 */
	public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager,
							   Context context, Bundle newOptions, String location) {
		RemoteViews views = AllinfoWidget.createViews(context);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.getInt("widget_min_height_threshold", 145);
		prefs.getInt("widget_max_width_for_scaling", 200);

		// A null or empty location leaves "Unknown"; otherwise the same first-comma rule as
		// updateWidget applies.
		String placename = "Unknown";
		if (location != null && !location.isEmpty()) {
			String[] parts = location.split(",");
			if (parts.length > 0) {
				placename = parts[0].trim();
			} else {
				placename = location;
			}
		}

		String name = getPersonalName(context, appWidgetId);

		WeatherIntentHelper.setupWeatherIntent(context, views,
				R.id.weather_bg, appWidgetId, AllinfoWidget.class);

		String dayName = WidgetUtils.formatNow(
				new SimpleDateFormat("EEEE", Locale.getDefault()));
		String dayNumber = WidgetUtils
				.formatNow(new SimpleDateFormat("dd MMMM", Locale.getDefault()));

		boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock",
				false);
		String timeFormat = is24HourFormat ? "HH:mm a" : "hh:mm a";

		String timeValue = (WidgetUtils.formatNow(
				new SimpleDateFormat(timeFormat, Locale.getDefault())));
		String percentString = getBatteryLevel(context) + "%";
		String batteryFormat = "Battery " + percentString;

		if (newOptions != null) {
			int gridWidth = newOptions.getInt("appWidgetMinWidth");
			int gridHeight = newOptions.getInt("appWidgetMinHeight");

			int widgetWidth = gridHeight > 167 ? Math.min(gridWidth, 178)
					: Math.min(gridWidth, 164);

			int marginStart = prefs.getInt("widget1_margin_scale", 0);
			float marginStartPercentage = marginStart / 100.0f;
			float marginValue = widgetWidth * marginStartPercentage;
			views.setViewLayoutMargin(R.id.digi_oval, RemoteViews.MARGIN_TOP, marginValue,
					TypedValue.COMPLEX_UNIT_DIP);
			views.setViewLayoutMargin(R.id.digi_oval, RemoteViews.MARGIN_BOTTOM, marginValue, TypedValue.COMPLEX_UNIT_DIP);

			float baseTextSize = widgetWidth * 0.082f;

			Bitmap day = TextBitmapCreator.createTextBitmap(context, dayName,
					baseTextSize, 26, 3, false);
			Bitmap number = TextBitmapCreator.createTextBitmap(context,
					dayNumber, baseTextSize, 26, 3, false);
			views.setImageViewBitmap(R.id.day, day);
			views.setImageViewBitmap(R.id.date_month, number);

			Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context,
					placename, baseTextSize, 26, 3, false);
			views.setImageViewBitmap(R.id.city_name, cityBitmap);

			Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context,
					timeValue.toUpperCase(), baseTextSize, 26, 3, false);
			views.setImageViewBitmap(R.id.time, timeBitmap);

			String displayName = name;
			if (name.length() > 13) {
				displayName = name.substring(0, 13) + "..";
			}
			Bitmap nameBitmap = TextBitmapCreator.createTextBitmap(context, displayName,
					baseTextSize, 26, 4, false);
			views.setImageViewBitmap(R.id.name, nameBitmap);

			Bitmap battery = TextBitmapCreator.createTextBitmap(context,
					batteryFormat, baseTextSize, 15, 3, false);
			views.setImageViewBitmap(R.id.battery, battery);

			Bitmap loading = TextBitmapCreator.createTextBitmap(context,
					"Tap To Retry", baseTextSize, 26, 4, false);
			views.setImageViewBitmap(R.id.weather, loading);
		}

		// Set PendingIntent for the name background click
		Intent nameIntent = PrefsAccess.createIntentWithExtra(context, PersonalizeNameActivityR2.class, "appWidgetId", appWidgetId);

		PendingIntent namePendingIntent = PendingIntent.getActivity(context,
				appWidgetId, nameIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Keeps the per-widget name editor working in the error state, with the same request-code
		// scheme as updateWidget.
		views.setOnClickPendingIntent(R.id.name_bg, namePendingIntent);

		appWidgetManager.updateAppWidget(appWidgetId, views);
        // Logs a message built from the widget id and the given suffix, under the class tag.
        PaintFactory.logAppended(new StringBuilder("Widget ").append(appWidgetId), " updated with error state", "AllinfoWidget");
    }

	// Method to apply weather data
	public static void applyWeatherData(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			JSONObject response, Bundle newOptions) {
		// Any missing key or wrong type in the response throws JSONException. The catch only logs
		// it, so the widget keeps whatever was last pushed, typically the "Loading..."
		// placeholder.
		try {
			RemoteViews views = AllinfoWidget.createViews(context);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			prefs.getInt("widget_min_height_threshold", 145);
			prefs.getInt("widget_max_width_for_scaling", 200);

			JSONObject locationObj = response.getJSONObject("location");
			JSONObject currentWeather = response.getJSONObject("current");
			JSONObject condition = currentWeather.getJSONObject("condition");

			JSONObject forecastObj = response.getJSONObject("forecast");
			// Reads the first forecastday entry, so the response must contain at least one day or
			// getJSONObject(0) throws.
			JSONObject forecastDay = forecastObj.getJSONArray("forecastday")
					.getJSONObject(0).getJSONObject("day");

			// Here the place name comes from the response's location.name, not from the stored
			// location string.
			String placename = locationObj.getString("name");
			String name = getPersonalName(context, appWidgetId);

			// Get preferences for temperature units
			SharedPreferences unitPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			boolean showFahrenheit = unitPrefs.getBoolean(
					"show_temp_fahrenheit", false);

			// Format temperatures based on unit preference
			double tempC = currentWeather.getDouble("temp_c");
			// When Fahrenheit is chosen, the Celsius value is passed to multiplyDivideAdd with 9,
			// 5 and 32; otherwise the Celsius value is used unchanged.
			double temp = showFahrenheit ? PaintFactory.multiplyDivideAdd(tempC, 9.0, 5.0, 32.0)
					: tempC;
			long currentTemp = Math.round(temp);

			String conditionText = condition.getString("text");
			int isDay = currentWeather.getInt("is_day");

			double maxTempC = forecastDay.getDouble("maxtemp_c");
			double minTempC = forecastDay.getDouble("mintemp_c");
			long maxTemp = showFahrenheit ? Math.round(PaintFactory.multiplyDivideAdd(maxTempC, 9.0, 5.0, 32.0))
					: Math.round(maxTempC);
			long minTemp = showFahrenheit ? Math.round(PaintFactory.multiplyDivideAdd(minTempC, 9.0, 5.0, 32.0))
					: Math.round(minTempC);

			double rainMM = currentWeather.getDouble("precip_mm");

			// Calculate Feels Like
			double humidity = currentWeather.getInt("humidity");
			double windSpeed = currentWeather.getDouble("wind_kph");
			// The feels-like value is always computed from Celsius inputs (temperature, humidity
			// as an int, wind in km/h), and the unit conversion happens only afterwards.
			double feelsLike = FeelsLikeCalculator.calculate(tempC, (int) humidity, windSpeed);
			int feelsLikeTemp = (int) (showFahrenheit ? Math.round(PaintFactory.multiplyDivideAdd(feelsLike, 9.0,
					5.0, 32.0)) : Math.round(feelsLike));

			String dayName = new SimpleDateFormat("EEEE", Locale.getDefault())
					.format(new Date());
			String dayNumber = new SimpleDateFormat("dd MMMM",
					Locale.getDefault()).format(new Date());

			boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock",
					false);
			String timeFormat = is24HourFormat ? "HH:mm a" : "hh:mm a";

			String timeValue = new SimpleDateFormat(timeFormat,
					Locale.getDefault()).format(new Date());
			// Battery
			String percentString = getBatteryLevel(context) + "%";
			String batteryFormat = "Battery " + percentString;

			// Without an options bundle, only the click intents below are set, and the layout's
			// default content is shown.
			if (newOptions != null) {
				int gridWidth = newOptions.getInt("appWidgetMinWidth");
				int gridHeight = newOptions.getInt("appWidgetMinHeight");

				int widgetWidth = gridHeight > 167 ? Math.min(gridWidth, 178)
						: Math.min(gridWidth, 164);

				int marginStart = prefs.getInt("widget1_margin_scale", 0);
				float marginStartPercentage = marginStart / 100.0f;
				float marginValue = widgetWidth * marginStartPercentage;
				views.setViewLayoutMargin(R.id.digi_oval,
						RemoteViews.MARGIN_TOP, marginValue,
						TypedValue.COMPLEX_UNIT_DIP);

				views.setViewLayoutMargin(R.id.digi_oval,
						RemoteViews.MARGIN_BOTTOM, marginValue,
						TypedValue.COMPLEX_UNIT_DIP);

				float baseTextSize = widgetWidth * 0.082f;

				Bitmap day = TextBitmapCreator.createTextBitmap(context,
						dayName, baseTextSize, 26, 3, false);
				Bitmap number = TextBitmapCreator.createTextBitmap(context,
						dayNumber, baseTextSize, 26, 3, false);
				views.setImageViewBitmap(R.id.day, day);
				views.setImageViewBitmap(R.id.date_month, number);

				// Location name
				Bitmap locationBitmap = TextBitmapCreator.createTextBitmap(
						context, placename, baseTextSize, 26, 3, false);
				views.setImageViewBitmap(R.id.city_name, locationBitmap);

				// Personal name, shortened when too long
				String displayName = name;
				if (name.length() > 13) {
					displayName = name.substring(0, 13) + "..";
				}
				Bitmap nameBitmap = TextBitmapCreator.createTextBitmap(context,
						displayName, baseTextSize, 26, 4, false);
				views.setImageViewBitmap(R.id.name, nameBitmap);

				Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context,
						timeValue.toUpperCase(), baseTextSize, 26, 3, false);
				views.setImageViewBitmap(R.id.time, timeBitmap);

				// Battery level
				Bitmap battery = TextBitmapCreator.createTextBitmap(context,
						batteryFormat, baseTextSize, 26, 3, false);
				views.setImageViewBitmap(R.id.battery, battery);

				// For example, a condition of "Patchy light rain" with a feels-like value of 12 is
				// lowercased, mapped to "Light Rain", and rendered as "Light Rain, Feels like
				// 12°".
				String weatherLabel = toWeatherLabel(context, conditionText);
				String weatherString = weatherLabel + ", "
						+ "Feels like %d°";
				// Formats with the default locale, so the number follows the device's digit
				// conventions.
				String weatherFormat = String.format(Locale.getDefault(),
						weatherString, feelsLikeTemp);
				Bitmap weather = TextBitmapCreator.createTextBitmap(context,
						weatherFormat, baseTextSize, 26, 4, false);
				views.setImageViewBitmap(R.id.weather, weather);
			}

			// Set PendingIntent for the name background click
			Intent nameIntent = new Intent(context,
					PersonalizeNameActivityR2.class);
			nameIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			// The widget id is used as the request code so each widget keeps its own name-editor
			// intent.
			PendingIntent namePendingIntent = PendingIntent.getActivity(context,
					appWidgetId, nameIntent, PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.name_bg, namePendingIntent);

			// Update the widget
			WeatherIntentHelper.setupWeatherIntent(context, views,
					R.id.weather_bg, appWidgetId, AllinfoWidget.class);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		} catch (JSONException e) {
			Log.e("AllinfoWidget", "Error parsing weather data", e);
		}
	}

	/**
	 * For each id it calls ServiceHelper.startServiceIfNotStarted for ThemeCheckerService and
	 * redraws with that widget's current options. It then makes sure the clock receiver exists and
	 * reschedules the 30-minute alarm, which replaces any earlier one.
	 */
	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		ServiceHelper.startServiceIfNotStarted(context, AllinfoWidget.class,
				ThemeCheckerService.class);
		for (int appWidgetId : appWidgetIds) {
			Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
			updateWidget(context, appWidgetManager, appWidgetId, options);
		}
		if (timeReceiver == null) {
			registerTimeReceiver(context);
		}
		scheduleUpdates(context);
	}

	/**
	 * Registers on the application context because the context a manifest receiver gets cannot
	 * register receivers, and the registration must outlive this callback. ACTION_TIME_TICK is
	 * delivered only to receivers registered at runtime, which is why this is not declared
	 * statically.
	 */
	public static void registerTimeReceiver(Context context) {
		if (timeReceiver == null) {
			timeReceiver = new TimeChangeReceiver(20);
			IntentFilter filter = WidgetUtils.createIntentFilter(
					Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
					Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED
			);

			// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED; older releases
			// use the two-argument form, which has no export flag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				Context appContext = context.getApplicationContext();
				appContext.registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.getApplicationContext()
						.registerReceiver(timeReceiver, filter);
			}
		}
	}

	/**
	 * Redraws with the new size bundle so the width-capped text sizes and margins follow the
	 * resize, then logs the new minimum size.
	 */
	@Override
	public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
										  int appWidgetId, Bundle newOptions) {

		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		updateWidget(context, appWidgetManager, appWidgetId, newOptions);

		int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

		Log.d("AllinfoWidget", "Widget resized: " + appWidgetId +
				" - Width: " + minWidth + ", Height: " + minHeight);
	}


	// Handle widget deletion
	@Override
	public final void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// Remove preferences for the deleted widget
		SharedPreferences prefs = context.getSharedPreferences("NameWidgetPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for (int appWidgetId : appWidgetIds) {
			String nameKey = "nametext_" + appWidgetId;
			editor.remove(nameKey);
		}
		editor.apply();

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIdsList = WidgetUtils.getWidgetIds(widgetManager,context, AllinfoWidget.class);
		if (appWidgetIdsList.length == 0) { // Check if the deleted widget was the last one
			Intent intent = WidgetUtils.createActionIntent(context, AllinfoWidget.class, "com.renroza.darknothing.widgetspro.WIDGET_UPDATE");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Unregisters the shared clock receiver once the last widget is gone. An
	 * IllegalArgumentException from a receiver that was never registered is swallowed.
	 */
	@Override
	public final void onDisabled(Context context) {
		if (timeReceiver != null) {
			try {
				context.getApplicationContext().unregisterReceiver(timeReceiver);
				timeReceiver = null;
			} catch (IllegalArgumentException e) {
				// Receiver not registered
			}
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The base class still dispatches the standard widget actions to onUpdate, onDeleted and
		// the other callbacks before the custom actions are checked.
		super.onReceive(context, intent);

		if (intent.getAction() != null) {
			switch (intent.getAction()) {
                // A location update first stores the unlock flag as true, so the following redraws
                // use the full layouts, then redraws only the ids carried in the broadcast.
                case "com.example.weatherwidget.LOCATION_UPDATED": {
                    int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        prefs.edit()
                                .putBoolean("AllinfoWidget", true)
                                .apply();
                        for (int appWidgetId : appWidgetIds) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager, appWidgetId, options);
                        }
                    }
                    break;
                }
                // The broadcast sent by the repeating alarm; it redraws every placed widget of
                // this class.
                case "com.renroza.darknothing.widgetspro.WIDGET_UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds=WidgetUtils.getWidgetIds(appWidgetManager,context, AllinfoWidget.class);
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;
                }
                default:
                    break;
            }
		}
		// Clock actions fall through the switch's default case and are handled here, redrawing
		// every widget so the time and date stay current. Each tick therefore also queues a
		// weather request.
		if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
				|| Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
				|| Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			// Get the IDs of all instances of your widget
            int[] appWidgetIds=WidgetUtils.getWidgetIds(appWidgetManager,context, AllinfoWidget.class);
            // Update each instance of the widget
			for (int appWidgetId : appWidgetIds) {
				Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
				updateWidget(context, appWidgetManager, appWidgetId, options);
			}

		}
	}

	/**
	 * Reads "nametext_" plus the widget id from NameWidgetPrefs and falls back to "Your Name" when
	 * no name has been saved.
	 */
	public static String getPersonalName(Context context, int appWidgetId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"NameWidgetPrefs", Context.MODE_PRIVATE);
		String suffix = "nametext_";
		String key = suffix + appWidgetId;
		return sharedPreferences.getString(key, "Your Name");
	}

	/**
	 * Matches the lowercased condition text against a fixed set of phrases and returns a shorter
	 * label. Unmatched text, or a null context, returns the original text unchanged, so "Sunny"
	 * stays "Sunny".
	 */
	public static String toWeatherLabel(Context context, String conditionText) {
		// Map detailed conditions to concise labels
		if (context != null) {
			switch (conditionText.toLowerCase()) {
				case "clear":
					return "Clear";
				case "partly cloudy":
					return "Partly Cloudy";
				case "cloudy":
					return "Cloudy";
				case "mist":
					return "Mist";
				case "patchy rain possible":
					return "Rain Possible";
				case "patchy light rain with thunder":
				case "moderate or heavy rain with thunder":
					return "Rain Thunder";
				case "moderate or heavy snow with thunder":
				case "patchy light snow with thunder":
					return "Snow Thunder";
				case "blowing snow":
					return "Light Snow";
				case "thundery outbreaks possible":
					return "Thunder";
				case "light rain":
				case "patchy light rain":
				case "light rain shower":
					return "Light Rain";
				case "moderate rain at times":
				case "moderate rain":
				case "moderate or heavy rain shower":
					return "Moderate Rain";
				case "heavy rain":
				case "heavy rain at times":
				case "torrential rain shower":
					return "Heavy Rain";
				case "heavy snow":
					return "Heavy Snow";
				case "patchy light snow":
				case "light snow":
					return "Light Snow";
				case "moderate snow":
				case "patchy moderate snow":
					return "Snow";
				case "patchy snow possible":
					return "Light Snow";
				case "patchy heavy snow":
				case "moderate or heavy snow showers":
					return "Heavy Snow";
				case "light snow showers":
					return "Snow Showers";
				case "light freezing rain":
				case "moderate or heavy freezing rain":
					return "Freezing Rain";
			}
		}
		return conditionText; // Default fallback
	}

	/**
	 * Prefers the capacity property from BatteryManager and falls back to the sticky battery
	 * broadcast only when that service is unavailable.
	 */
	public static int getBatteryLevel(Context context) {
		// Read the capacity from BatteryManager when it is available
		BatteryManager batteryManager = (BatteryManager) context
				.getSystemService(Context.BATTERY_SERVICE);
		if (batteryManager != null) {
			return batteryManager
					.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		}

		// Otherwise fall back to the sticky battery broadcast
        Intent batteryIntent = PrefsAccess.registerReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
		if (batteryIntent != null) {
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,
					-1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE,
					-1);
			// Scales the raw level to a percentage; for example, level 150 on a scale of 200 gives
			// (150 × 100) / 200 = 75. A missing or invalid extra leads to the final fallback of 0.
			if (level >= 0 && scale > 0) {
				return (int) ((level * 100.0f) / scale);
			}
		}

		return 0; // fallback
	}
}
