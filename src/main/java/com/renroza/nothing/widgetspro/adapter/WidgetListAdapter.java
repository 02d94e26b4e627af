package com.renroza.nothing.widgetspro.adapter;

import app.icons.DialogClickListener;
import app.icons.DismissDialogListener;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import helpers.PrefsHelper;
import androidx.core.app.ActivityCompat;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.PermissionDialogHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WidgetItem;

import java.util.List;

/**
 * Adapter for the widget preview grid. Each row is sized from the parent width and the item's
 * "NxM" size, and tapping a preview starts the permission and pin flow.
 */
public final class WidgetListAdapter extends RecyclerView.Adapter {
  public Class targetClass;
  public List items;
  public Context context;
  public String pendingPermission;
  public int parentWidth;

  /**
   * Returns extra icon padding in pixels for a size and style pair, and 0 for any other pair. For
   * example, "2x2" with "oval" at density 2.0 gives 80 px.
   */
  public final int getPaddingForSize(String size, String sizeStr) {
    if (size.equals("1x1")) {
      if (sizeStr.equals("small")) {
        return (int) (this.context.getResources().getDisplayMetrics().density * 35.0f);
      }
    } else if (size.equals("2x2")) {
      if (sizeStr.equals("mid")) {
        return (int) (this.context.getResources().getDisplayMetrics().density * 15.0f);
      }
      if (sizeStr.equals("oval")) {
        return (int) (this.context.getResources().getDisplayMetrics().density * 40.0f);
      }
    } else {
      if (!size.equals("4x2") && !size.equals("4x1")) {
        return 0;
      }
      if (sizeStr.equals("large")) {
        return (int) (this.context.getResources().getDisplayMetrics().density * 10.0f);
      }
      if (sizeStr.equals("oval")) {
        return (int) (this.context.getResources().getDisplayMetrics().density * 40.0f);
      }
    }
    return 0;
  }

  /**
   * Usage access counts as granted only when a query from time 0 until now returns at least one
   * UsageStats entry.
   */
  public final boolean hasUsageAccess() {
    List<UsageStats> queryUsageStats =
        ((UsageStatsManager) context.getSystemService("usagestats"))
            .queryUsageStats(0, 0L, System.currentTimeMillis());
    return queryUsageStats != null && queryUsageStats.size() > 0;
  }

  /**
   * Each special token is checked first; once its condition holds, the method runs again with a
   * null token to reach the pin step. Runtime permissions are requested with code 1001, and
   * targetClass and pendingPermission are stored so the result handler can resume.
   */
  public final void requestPermissionAndPin(String permission, Class cls) {
    Context context = this.context;
    if (permission != null) {
      if ("appusage_main_permission".equals(permission)) {
        if (!hasUsageAccess()) {
          if (hasUsageAccess()) {
            requestPermissionAndPin(null, cls);
            return;
          } else {
            PermissionDialogHelper.showAppUsageSettingDialog(
                context, new PermissionSettingsRunnable(this, 2));
            return;
          }
        }
      } else if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(permission)) {
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED) {
          requestPermissionAndPin(null, cls);
          return;
        } else {
          PermissionDialogHelper.showBackgroundLocationDialog(
              context, new PermissionSettingsRunnable(this, 0));
          return;
        }
      } else if ("snake_check".equals(permission)) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetSnake", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("CONTROLLER_WIDGET_ENABLED", false)) {
          Toast.makeText(
                  context, "Please add the controller widget to proceed.", Toast.LENGTH_LONG)
              .show();
          return;
        } else if (sharedPreferences.getBoolean("CONTROLLER_WIDGET_ENABLED_SnakeGame", false)) {
          Toast.makeText(
                  context, "Snake Game is already active on your screen!", Toast.LENGTH_LONG)
              .show();
          return;
        }
      } else if ("music_main_permission".equals(permission)) {
        String enabledListeners =
            Settings.Secure.getString(
                context.getContentResolver(), "enabled_notification_listeners");
        if (enabledListeners == null || !enabledListeners.contains(context.getPackageName())) {
          PermissionDialogHelper.showMusicPermissionDialog(
              context, new PermissionSettingsRunnable(this, 1));
          return;
        } else {
          requestPermissionAndPin(null, cls);
          return;
        }
      } else if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        this.targetClass = cls;
        this.pendingPermission = permission;
        ActivityCompat.requestPermissions((Activity) context, new String[] {permission}, 1001);
        return;
      }
    }
    // When "ClTst" is unset, the first pin needs a network connection, and "internet_checked" is
    // stored only after a connected network is seen. Pinning also starts ThemeCheckerService for
    // the widget class and marks that class by its simple name in these prefs.
    SharedPreferences sharedPreferences =
        context.getSharedPreferences("WidgetPrefssss", Context.MODE_PRIVATE);
    boolean z = sharedPreferences.getBoolean("ClTst", false);
    boolean z2 = sharedPreferences.getBoolean("internet_checked", false);
    if (!z) {
      if (!z2) {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo =
            connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
          builder.setTitle("Internet Required");
          builder.setMessage("Please turn on the internet to verify the license.");
          builder.setPositiveButton("Turn On", new DialogClickListener(5, this));
          builder.setNegativeButton("Cancel", new DismissDialogListener(7));
          builder.show();
          return;
        }
        PrefsHelper.putBoolean(sharedPreferences, "internet_checked", true);
      }
      Log.d("UnderRUN", "UNDER RUNR");
      Intent intent = new Intent(context, ThemeCheckerService.class);
      intent.putExtra("class_to", cls.getSimpleName());
      intent.putExtra("class_toup", cls.getCanonicalName());
      context.startService(intent);
      sharedPreferences.edit().putBoolean(cls.getSimpleName(), true).apply();
    }
    AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
    ComponentName componentName = new ComponentName(context, (Class<?>) cls);
    Bundle bundle = new Bundle();
    bundle.putString("ggg", "ggg");
    // Launchers that do not support pin requests skip this silently, so no widget is added and the
    // user sees no message.
    if (appWidgetManager.isRequestPinAppWidgetSupported()) {
      appWidgetManager.requestPinAppWidget(
          componentName,
          bundle,
          PendingIntent.getBroadcast(
              context,
              0,
              new Intent(context, (Class<?>) cls),
              PendingIntent.FLAG_IMMUTABLE));
    }
  }

  @Override
  public final int getItemCount() {
    return this.items.size();
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    PreviewViewHolder previewViewHolder = (PreviewViewHolder) holder;
    WidgetItem widgetItem = (WidgetItem) this.items.get(position);
    previewViewHolder.icon.setImageResource(widgetItem.getPreviewLayout());
    previewViewHolder.title.setText(widgetItem.getName());
    previewViewHolder.subtitle.setText(widgetItem.getSize());
    // The size must be "NxM" with integers on both sides, or parseInt throws. The grid is 4 cells
    // across after 16 dp of side space is removed.
    String[] split = widgetItem.getSize().split("x");
    int spanX = Integer.parseInt(split[0]);
    int spanY = Integer.parseInt(split[1]);
    // Density is truncated to int, so 2.75 becomes 2 and every dp value below is slightly under
    // its true size.
    int density = (int) this.context.getResources().getDisplayMetrics().density;
    int availableWidth = this.parentWidth - (density * 16);
    int cellWidth = availableWidth / 4;
    int doubleCellWidth = cellWidth * 2;
    int itemWidth;
    // Wide sizes and full-width items take the whole row less 8 dp. A 1x1 item takes two cells,
    // and other sizes take spanX cells. For example, parentWidth 1080 at density 3 gives available
    // 1032, cell 258, and a 2x2 item 516 px wide.
    if ((spanX == 4 && spanY == 2) || ((spanX == 4 && spanY == 1) || widgetItem.isShowFullWidth())) {
      itemWidth = availableWidth - (density * 8);
    } else {
      itemWidth = (spanX != 1 || spanY != 1) ? spanX * cellWidth : doubleCellWidth;
    }
    // Height is two cells, but at least 100dp
    int itemHeight = density * 100;
    // In the example above, doubleCellWidth 516 is above 300, so the height is 516.
    if (doubleCellWidth >= itemHeight) {
      itemHeight = doubleCellWidth;
    }
    ViewGroup.LayoutParams layoutParams = previewViewHolder.itemView.getLayoutParams();
    layoutParams.width = itemWidth;
    layoutParams.height = itemHeight;
    previewViewHolder.itemView.setLayoutParams(layoutParams);
    ImageView imageView = previewViewHolder.icon;
    float f = 1.0f;
    int paddingForSize;
    if ((spanX == 4 && spanY == 2) || (spanX == 4 && spanY == 1)) {
      paddingForSize = density * 4;
    } else {
      // This branch sets its own margins and scale, and returns before the shared padding and
      // scale code below.
      if (widgetItem.isShowFullWidth() && spanX == 2 && spanY == 2) {
        // Centre a fixed-size preview inside the full-width cell
        int iconSize = doubleCellWidth - (density * 30);
        int iconPadding = getPaddingForSize(widgetItem.getSize(), widgetItem.getSizeStr());
        ViewGroup.MarginLayoutParams iconLayoutParams =
            (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        if (iconLayoutParams == null) {
          iconLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Equal margins on both sides centre the icon; if iconSize is larger than the item, the
        // margins become negative.
        int horizontalMargin = (itemWidth - iconSize) / 2;
        int verticalMargin = (itemHeight - iconSize) / 2;
        iconLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        imageView.setLayoutParams(iconLayoutParams);
        imageView.setScaleX(1.0f);
        imageView.setScaleY(1.0f);
        imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        previewViewHolder.itemView.setOnClickListener(new WidgetClickListener(this, widgetItem, 0));
        return;
      }
      paddingForSize = getPaddingForSize(widgetItem.getSize(), widgetItem.getSizeStr());
    }
    imageView.setPadding(paddingForSize, paddingForSize, paddingForSize, paddingForSize);
    ViewGroup.MarginLayoutParams marginLayoutParams =
        (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
    // Margins are reset because recycled views may keep the centring margins set by the full-width
    // branch.
    if (marginLayoutParams != null) {
      marginLayoutParams.setMargins(0, 0, 0, 0);
      imageView.setLayoutParams(marginLayoutParams);
    }
    if ((spanX == 4 && spanY == 2) || (spanX == 4 && spanY == 1)) {
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      f = 1.5f;
    } else if (spanX == 1 && spanY == 1) {
      f = 1.1f;
    }
    imageView.setScaleX(f);
    imageView.setScaleY(f);
    previewViewHolder.itemView.setOnClickListener(new WidgetClickListener(this, widgetItem, 1));
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = PrefsHelper.inflate(viewGroup, R.layout.item_widget_preview, viewGroup, false);
    PreviewViewHolder previewViewHolder = new PreviewViewHolder(view);
    previewViewHolder.icon = view.findViewById(R.id.widgetIcon);
    previewViewHolder.title = view.findViewById(R.id.widgetTitle);
    previewViewHolder.subtitle = view.findViewById(R.id.widgetSubtitle);
    return previewViewHolder;
  }

  @Override
  public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    PreviewViewHolder previewViewHolder = (PreviewViewHolder) holder;
    super.onViewAttachedToWindow(previewViewHolder);
    int adapterPosition = previewViewHolder.getAdapterPosition();
    // NO_POSITION means the holder is no longer bound to an item, so its span is left
    // unchanged.
    if (adapterPosition != RecyclerView.NO_POSITION) {
      WidgetItem widgetItem = (WidgetItem) this.items.get(adapterPosition);
      boolean showFullWidth = widgetItem.isShowFullWidth();
      StaggeredGridLayoutManager.LayoutParams layoutParams =
          (StaggeredGridLayoutManager.LayoutParams) previewViewHolder.itemView.getLayoutParams();
      String size = widgetItem.getSize();
      // Wide widgets span the whole row
      switch (size) {
        case "4x1":
        case "4x2":
          showFullWidth = true;
          break;
      }
      layoutParams.setFullSpan(showFullWidth);
      previewViewHolder.itemView.setLayoutParams(layoutParams);
    }
  }
}
