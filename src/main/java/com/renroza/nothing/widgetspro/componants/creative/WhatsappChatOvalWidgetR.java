package com.renroza.nothing.widgetspro.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WhatsappChatOvalActivityR;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Home-screen widget for one saved contact, with tap targets for dialing, SMS and a WhatsApp chat.
 * Contact data is stored per widget id in "widget_prefs".
 */
public class WhatsappChatOvalWidgetR extends AppWidgetProvider {


    public static final int defaultFlag = 0;
    private static final String TAG = "ContentValues";


    /**
     * Clears the per-widget contact keys so a recycled widget id does not show a previous contact.
     * One apply() covers every id in the batch.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("contact_name_" + appWidgetId);
            editor.remove("contact_phone_" + appWidgetId);
        }
        editor.apply();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs before any widget is drawn so the theme service is running while these widgets
        // exist.
        ServiceHelper.startServiceIfNotStarted(context, WhatsappChatOvalWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("ContactWidget", "onAppWidgetOptionsChanged triggered for ID: " + appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Rebuilds the whole RemoteViews for one widget and pushes it. Every click target must be set
     * again on each call because updateAppWidget replaces the previous views.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // Without a saved contact the label shows the prompt text and savedPhone stays null, so
        // only the root tap (contact picker) is wired.
        String savedName = prefs.getString("contact_name_" + appWidgetId, "Tap to select a contact");
        String savedPhone = prefs.getString("contact_phone_" + appWidgetId, null);

        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs2.getBoolean("WhatsappChatOvalWidgetR", false);

        RemoteViews views;

        // Without the license flag the locked layout is shown, with an unlock tap to this app's
        // store page. The code below still runs against this layout.
        if (!isLicensed) {

            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent unlockIntent = new Intent(Intent.ACTION_VIEW);
            unlockIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    PendingIntent.getActivity(context, 0, unlockIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {

            boolean enableMaterialYou = prefs2.getBoolean("material_you", false);

            if (enableMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.whatsapp_chat_oval_widget_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.whatsapp_chat_oval_widget_r);
            }
        }

        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // The height comes from MAX_HEIGHT and is capped by the user preference. For example,
            // 110 with a cap of 72 gives 72.
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int factor = prefs2.getInt("pref_oval_max_height", 72);
            Log.d("Check value" , String.valueOf(factor));


            if (height > factor) {
                height = factor;
            }

            // Use height for icon size (in dp)
            int elementSize = height;
            // The oval is 2.2 times as wide as it is tall. For example, 72 dp tall gives 158.4 dp
            // wide.
            views.setViewLayoutHeight(R.id.root_view, elementSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.whatsapp_icon, elementSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.whatsapp_icon, elementSize * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            // Widget text size based on icon size
            float textSize = elementSize * 0.18f;
            // Names longer than 13 characters are cut to 13 and followed by "..". For example, a
            // 72 dp element gives a text size of 12.96.
            String textToShow = savedName;
            if (savedName.length() > 13) {
                textToShow = savedName.substring(0, 13) + "..";
            }
            Bitmap nameBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    textToShow,
                    textSize,
                    4,
                    3,
                    false
            );

            views.setImageViewBitmap(R.id.name_textview, nameBitmap);
        } else {
            Log.d("ContactWidget", "Options is null for ID: " + appWidgetId);
        }

        Intent clickIntent = new Intent(context, WhatsappChatOvalActivityR.class);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The request code is the widget id, so each widget's picker intent carries its own id
        // extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                clickIntent,
                PendingIntent.FLAG_IMMUTABLE // required on Android 12+
        );
        views.setOnClickPendingIntent(R.id.root_view, pendingIntent);


        if (savedPhone != null) {
            // Call
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + savedPhone));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This shares the root click's request code, but the differing intent keeps the two
            // PendingIntents apart.
            PendingIntent callPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    callIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE // required on Android 12+
            );
            views.setOnClickPendingIntent(R.id.call_icon, callPendingIntent);

            // Message
            Intent msgIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + savedPhone));
            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The +100 offset keeps the SMS request code apart from the dial request code.
            PendingIntent msgPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId + 100,
                    msgIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE // required on Android 12+
            );
            views.setOnClickPendingIntent(R.id.message_icon, msgPendingIntent);

            // WhatsApp
            try {
                // Keep only digits and '+' in the phone number
                String cleanPhone = savedPhone.replaceAll("[^0-9+]", "");

                // Create WhatsApp intent with proper deep linking
                Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Check if WhatsApp is installed
                PackageManager pm = context.getPackageManager();
                // A missing package throws NameNotFoundException, and the catch branch falls back
                // to the store page.
                try {
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);

                    // If WhatsApp is installed, use direct intent approach
                    whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + cleanPhone));

                    // The +1000 offset separates this request code from the dial (+0) and SMS
                    // (+100) ones for the same widget.
                    PendingIntent whatsappPendingIntent = PendingIntent.getActivity(
                            context,
                            appWidgetId + 1000,
                            whatsappIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE // required on Android 12+
                    );
                    views.setOnClickPendingIntent(R.id.whatsapp_icon, whatsappPendingIntent);

                } catch (PackageManager.NameNotFoundException e) {
                    // WhatsApp not installed, log this information and open the store page
                    Log.d(TAG, "WhatsApp not installed");
                    whatsappIntent.setData(Uri.parse("market://details?id=com.whatsapp"));

                    PendingIntent whatsappPendingIntent = PendingIntent.getActivity(
                            context,
                            appWidgetId + 1000,
                            whatsappIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE // required on Android 12+
                    );
                    views.setOnClickPendingIntent(R.id.whatsapp_icon, whatsappPendingIntent);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error setting up WhatsApp intent", e);
            }
        }

        // Replaces the full widget contents, so only click targets set during this call stay
        // active.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


}
