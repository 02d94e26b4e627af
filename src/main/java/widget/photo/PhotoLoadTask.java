package widget.photo;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;

import com.renroza.nothing.widgetspro.componants.contact_r.ContactMassegePhotoWidgetRoundedR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactPhotoWidgetR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactPhotoWidgetRoundedR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.creative.ContactMassegePhotoWidgetRounded;
import com.renroza.nothing.widgetspro.componants.creative.ContactPhotoWidget;
import com.renroza.nothing.widgetspro.componants.creative.ContactPhotoWidgetRounded;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider;

/**
 * Loads one contact photo off the main thread, caches it, and hands it to WidgetPhotoUpdater on
 * the main looper. widgetVariant picks the provider class whose cache and decoder are used: 0 to 6
 * each map to one class, and any other value falls to the default branch, which passes 7 on to the
 * updater.
 */
public final class PhotoLoadTask implements Runnable {
    public final int widgetVariant;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Context context;
    public final String photoUri;

    /**
     * The variant must match the one the updater expects. The updater picks its layouts by the
     * same numbers, so a mismatch would push the bitmap into the wrong widget layout.
     */
    public PhotoLoadTask(AppWidgetManager appWidgetManager, int appWidgetId, Context context, String photoUri, int variant) {
        this.widgetVariant = variant;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.photoUri = photoUri;
    }

    @Override
    public final void run() {
        AppWidgetManager widgetManager = this.appWidgetManager;
        int widgetId = this.appWidgetId;
        String uriStr = this.photoUri;

        // Every branch follows the same steps: size from options, cache lookup, decode on a miss,
        // cache store, then post. A change to one branch usually has to be copied to all eight.
        switch (this.widgetVariant) {
            case 0:
                // ContactMassegePhotoWidgetRoundedR
                int width0 = 96;
                Bundle options0 = widgetManager.getAppWidgetOptions(widgetId);
                // When the host gives no options bundle, the width falls back to 96 dp. If the
                // bundle exists but lacks the key, getInt returns 0, so the decode size becomes 0.
                int dp0 = options0 != null ? options0.getInt("appWidgetMinWidth") : width0;
                Context ctx0 = this.context;
                // COMPLEX_UNIT_DIP converts dp to pixels. For
                // example, 96 dp at density 2.75 gives 264.0, which truncates to 264 px. The same
                // pixel size is used for both width and height of the decode.
                int decodeSize0 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp0, ctx0.getResources().getDisplayMetrics());
                // The key holds the pixel size as well as the URI. Resizing the widget or changing
                // density therefore makes a new entry instead of reusing a bitmap of the wrong
                // size.
                String cacheKey0 = uriStr + "_" + decodeSize0;
                Bitmap bm0 = (Bitmap) ContactMassegePhotoWidgetRoundedR.bitmapCache.get(cacheKey0);

                // Only a cache miss touches the content resolver. A hit goes straight to posting
                // the cached bitmap.
                if (bm0 == null) {
                    try {
                        Uri imgUri0 = Uri.parse(uriStr);
                        // A failed self-grant is only logged and the decode is still tried. Read
                        // access may already come from elsewhere.
                        try {
                            ctx0.grantUriPermission(ctx0.getPackageName(), imgUri0, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e0) {
                            Log.e("ContactPhotoWidget", "Error granting URI permission", e0);
                        }
                        bm0 = ContactMassegePhotoWidgetRoundedR.decodeScaledBitmap(ctx0, imgUri0, decodeSize0, decodeSize0);
                        // Null results are never cached, so a failed load is retried on the next
                        // run rather than remembered.
                        if (bm0 != null) {
                            ContactMassegePhotoWidgetRoundedR.bitmapCache.put(cacheKey0, bm0);
                        }
                    } catch (Exception e0) {
                        Log.e("ContactPhotoWidget", "Error loading contact photo", e0);
                        // Any exception from parsing or decoding ends as "no bitmap". The widget
                        // then keeps whatever image it already shows.
                        bm0 = null;
                    }
                }

                if (bm0 != null) {
                    // RemoteViews updates are posted to the main looper. The Handler is made per
                    // call, so this task itself may run on any thread.
                    new Handler(Looper.getMainLooper()).post(
                        new WidgetPhotoUpdater(ctx0, bm0, widgetManager, widgetId, 0)
                    );
                }
                return;

            case 1:
                // ContactPhotoWidgetR
                int width1 = 96;
                Bundle options1 = widgetManager.getAppWidgetOptions(widgetId);
                int dp1 = options1 != null ? options1.getInt("appWidgetMinWidth") : width1;
                Context ctx1 = this.context;
                int decodeSize1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp1, ctx1.getResources().getDisplayMetrics());
                String cacheKey1 = uriStr + "_" + decodeSize1;
                Bitmap bm1 = (Bitmap) ContactPhotoWidgetR.bitmapCache.get(cacheKey1);

                if (bm1 == null) {
                    try {
                        Uri imgUri1 = Uri.parse(uriStr);
                        try {
                            ctx1.grantUriPermission(ctx1.getPackageName(), imgUri1, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e1) {
                            Log.e("ContactPhotoWidgetR", "Error granting URI permission", e1);
                        }
                        // This variant, and variant 2, use decodeSampledBitmap; the others use
                        // decodeScaledBitmap or loadScaledBitmap. Each helper belongs to its own
                        // provider class.
                        bm1 = ContactPhotoWidgetR.decodeSampledBitmap(ctx1, imgUri1, decodeSize1, decodeSize1);
                        if (bm1 != null) {
                            ContactPhotoWidgetR.bitmapCache.put(cacheKey1, bm1);
                        }
                    } catch (Exception e1) {
                        Log.e("ContactPhotoWidgetR", "Error loading contact photo", e1);
                        bm1 = null;
                    }
                }

                if (bm1 != null) {
                    new Handler(Looper.getMainLooper()).post(
                        new WidgetPhotoUpdater(ctx1, bm1, widgetManager, widgetId, 1)
                    );
                }
                return;

            case 2:
                // ContactPhotoWidgetRoundedR
                int width2 = 96;
                Bundle options2 = widgetManager.getAppWidgetOptions(widgetId);
                int dp2 = options2 != null ? options2.getInt("appWidgetMinWidth") : width2;
                Context ctx2 = this.context;
                int decodeSize2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp2, ctx2.getResources().getDisplayMetrics());
                String cacheKey2 = uriStr + "_" + decodeSize2;
                Bitmap bm2 = (Bitmap) ContactPhotoWidgetRoundedR.bitmapCache.get(cacheKey2);

                if (bm2 == null) {
                    try {
                        Uri imgUri2 = Uri.parse(uriStr);
                        try {
                            ctx2.grantUriPermission(ctx2.getPackageName(), imgUri2, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e2) {
                            Log.e("ContactPhotoWidget", "Error granting URI permission", e2);
                        }
                        bm2 = ContactPhotoWidgetRoundedR.decodeSampledBitmap(ctx2, imgUri2, decodeSize2, decodeSize2);
                        if (bm2 != null) {
                            ContactPhotoWidgetRoundedR.bitmapCache.put(cacheKey2, bm2);
                        }
                    } catch (Exception e2) {
                        Log.e("ContactPhotoWidget", "Error loading contact photo", e2);
                        bm2 = null;
                    }
                }

                if (bm2 != null) {
                    new Handler(Looper.getMainLooper()).post(
                        new WidgetPhotoUpdater(ctx2, bm2, widgetManager, widgetId, 2)
                    );
                }
                return;

            case 3:
                // ContactWidgetProviderR
                int width3 = 96;
                Bundle options3 = widgetManager.getAppWidgetOptions(widgetId);
                int dp3 = options3 != null ? options3.getInt("appWidgetMinWidth") : width3;
                Context ctx3 = this.context;
                int decodeSize3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp3, ctx3.getResources().getDisplayMetrics());
                String cacheKey3 = uriStr + "_" + decodeSize3;
                Bitmap bm3 = (Bitmap) ContactWidgetProviderR.bitmapCache.get(cacheKey3);

                if (bm3 == null) {
                    try {
                        Uri imgUri3 = Uri.parse(uriStr);
                        try {
                            ctx3.grantUriPermission(ctx3.getPackageName(), imgUri3, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e3) {
                            Log.e("ContactWidgetProviderR", "Error granting URI permission", e3);
                        }
                        bm3 = ContactWidgetProviderR.decodeScaledBitmap(ctx3, imgUri3, decodeSize3, decodeSize3);
                        if (bm3 != null) {
                            ContactWidgetProviderR.bitmapCache.put(cacheKey3, bm3);
                        }
                    } catch (Exception e3) {
                        Log.e("ContactWidgetProviderR", "Error loading contact photo", e3);
                        bm3 = null;
                    }
                }

                if (bm3 != null) {
                    new Handler(Looper.getMainLooper()).post(
                        new WidgetPhotoUpdater(ctx3, bm3, widgetManager, widgetId, 3)
                    );
                }
                return;

            case 4:
                // ContactMassegePhotoWidgetRounded
                int width4 = 96;
                Bundle options4 = widgetManager.getAppWidgetOptions(widgetId);
                int dp4 = options4 != null ? options4.getInt("appWidgetMinWidth") : width4;
                Context ctx4 = this.context;
                int decodeSize4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp4, ctx4.getResources().getDisplayMetrics());
                String cacheKey4 = uriStr + "_" + decodeSize4;
                Bitmap bm4 = (Bitmap) ContactMassegePhotoWidgetRounded.bitmapCache.get(cacheKey4);

                if (bm4 == null) {
                    try {
                        Uri imgUri4 = Uri.parse(uriStr);
                        try {
                            ctx4.grantUriPermission(ctx4.getPackageName(), imgUri4, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e4) {
                            Log.e("ContactMassegePhotoWidgetRounded", "Error granting URI permission", e4);
                        }
                        bm4 = ContactMassegePhotoWidgetRounded.decodeScaledBitmap(ctx4, imgUri4, decodeSize4, decodeSize4);
                        if (bm4 != null) {
                            ContactMassegePhotoWidgetRounded.bitmapCache.put(cacheKey4, bm4);
                        }
                    } catch (Exception e4) {
                        Log.e("ContactMassegePhotoWidgetRounded", "Error loading contact photo", e4);
                        bm4 = null;
                    }
                }

                if (bm4 != null) {
                    new Handler(Looper.getMainLooper()).post(
                        new WidgetPhotoUpdater(ctx4, bm4, widgetManager, widgetId, 4)
                    );
                }
                return;

            case 5:
                // ContactPhotoWidget
                int width5 = 96;
                Bundle options5 = widgetManager.getAppWidgetOptions(widgetId);
                int dp5 = options5 != null ? options5.getInt("appWidgetMinWidth") : width5;
                Context ctx5 = this.context;
                int decodeSize5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp5, ctx5.getResources().getDisplayMetrics());
                String cacheKey5 = uriStr + "_" + decodeSize5;
                Bitmap bm5 = (Bitmap) ContactPhotoWidget.bitmapCache.get(cacheKey5);

                if (bm5 == null) {
                    try {
                        Uri imgUri5 = Uri.parse(uriStr);
                        try {
                            ctx5.grantUriPermission(ctx5.getPackageName(), imgUri5, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e5) {
                            Log.e("ContactPhotoWidget", "Error granting URI permission", e5);
                        }
                        bm5 = ContactPhotoWidget.decodeScaledBitmap(ctx5, imgUri5, decodeSize5, decodeSize5);
                        if (bm5 != null) {
                            ContactPhotoWidget.bitmapCache.put(cacheKey5, bm5);
                        }
                    } catch (Exception e5) {
                        Log.e("ContactPhotoWidget", "Error loading contact photo", e5);
                        bm5 = null;
                    }
                }

                if (bm5 != null) {
                    new Handler(Looper.getMainLooper()).post(
                        new WidgetPhotoUpdater(ctx5, bm5, widgetManager, widgetId, 5)
                    );
                }
                return;

            case 6:
                // ContactPhotoWidgetRounded
                int width6 = 96;
                Bundle options6 = widgetManager.getAppWidgetOptions(widgetId);
                int dp6 = options6 != null ? options6.getInt("appWidgetMinWidth") : width6;
                Context ctx6 = this.context;
                int decodeSize6 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp6, ctx6.getResources().getDisplayMetrics());
                String cacheKey6 = uriStr + "_" + decodeSize6;
                Bitmap bm6 = (Bitmap) ContactPhotoWidgetRounded.bitmapCache.get(cacheKey6);

                if (bm6 == null) {
                    try {
                        Uri imgUri6 = Uri.parse(uriStr);
                        try {
                            ctx6.grantUriPermission(ctx6.getPackageName(), imgUri6, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e6) {
                            Log.e("ContactPhotoWidgetRounded", "Error granting URI permission", e6);
                        }
                        bm6 = ContactPhotoWidgetRounded.decodeScaledBitmap(ctx6, imgUri6, decodeSize6, decodeSize6);
                        if (bm6 != null) {
                            ContactPhotoWidgetRounded.bitmapCache.put(cacheKey6, bm6);
                        }
                    } catch (Exception e6) {
                        Log.e("ContactPhotoWidgetRounded", "Error loading contact photo", e6);
                        bm6 = null;
                    }
                }

                if (bm6 != null) {
                    new Handler(Looper.getMainLooper()).post(
                        new WidgetPhotoUpdater(ctx6, bm6, widgetManager, widgetId, 6)
                    );
                }
                return;

            // Any variant outside 0 to 6 lands here and is reported to the updater as 7. The
            // updater's default branch handles 7 the same way it handles any unknown value.
            default:
                // ContactWidgetProvider
                int width7 = 96;
                Bundle options7 = widgetManager.getAppWidgetOptions(widgetId);
                int dp7 = options7 != null ? options7.getInt("appWidgetMinWidth") : width7;
                Context ctx7 = this.context;
                int decodeSize7 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp7, ctx7.getResources().getDisplayMetrics());
                String cacheKey7 = uriStr + "_" + decodeSize7;
                Bitmap bm7 = (Bitmap) ContactWidgetProvider.bitmapCache.get(cacheKey7);

                if (bm7 == null) {
                    try {
                        Uri imgUri7 = Uri.parse(uriStr);
                        try {
                            ctx7.grantUriPermission(ctx7.getPackageName(), imgUri7, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e7) {
                            Log.e("ContactWidgetProvider", "Error granting URI permission", e7);
                        }
                        bm7 = ContactWidgetProvider.loadScaledBitmap(ctx7, imgUri7, decodeSize7, decodeSize7);
                        if (bm7 != null) {
                            ContactWidgetProvider.bitmapCache.put(cacheKey7, bm7);
                        }
                    } catch (Exception e7) {
                        Log.e("ContactWidgetProvider", "Error loading contact photo", e7);
                        bm7 = null;
                    }
                }

                if (bm7 != null) {
                    new Handler(Looper.getMainLooper()).post(
                        new WidgetPhotoUpdater(ctx7, bm7, widgetManager, widgetId, 7)
                    );
                }
                return;
        }
    }
}
