package widget.factory;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.renroza.nothing.widgetspro.R;
/**
 * Supplies a month grid of day cells to a collection widget; cells and cellHasDate are parallel
 * lists, always of equal length, guarded by lock.
 */
public final class CalendarWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    public final ArrayList cells;
    public final ArrayList cellHasDate;
    public final Context context;
    public final int widgetId;
    public final Object lock = new Object();
    /**
     * Defaults to 5 rows of 7 so getCount is valid before the first grid build; buildGrid resets
     * both fields together.
     */
    public int itemCount = 35;
    public final int mode;
    public int rowCount = 5;
    public float textSize = 0.0F;
    public Bundle widgetOptions;
    /**
     * Set once a grid has been built so onCreate does not rebuild it; cleared again by onDestroy.
     */
    public volatile boolean dataLoaded = false;

    // Every mode currently behaves the same way.
    public CalendarWidgetFactory(Context context, int widgetId, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.context = context;
                Calendar.getInstance();
                this.cells = new ArrayList();
                this.cellHasDate = new ArrayList();
                new Handler(Looper.getMainLooper());
                this.widgetId = widgetId;
                this.loadWidgetOptions();
                Log.d("CalendarFactory", "Factory initialized for widget ID: " + widgetId);
                break;
            default:
                this.context = context;
                Calendar.getInstance();
                this.cells = new ArrayList();
                this.cellHasDate = new ArrayList();
                new Handler(Looper.getMainLooper());
                this.widgetId = widgetId;
                this.loadWidgetOptions();
                Log.d("CalendarFactory", "Factory initialized for widget ID: " + widgetId);
                break;
        }
    }

    /**
     * Sizes one cell from the widget's reported minimum size, so every cell in a grid gets the
     * same dimensions.
     */
    public void applyCellLayout(RemoteViews views) {
        switch (mode) {
            case 1:
                if (this.widgetOptions != null) {
                    float dateTextSize;
                    int widthDp = this.widgetOptions.getInt("appWidgetMinWidth", 0);
                    int heightDp = this.widgetOptions.getInt("appWidgetMinHeight", 0);
                    // Short widgets (under 120dp tall) size from width capped at 200 instead of
                    // height. Example: 180x100 gives 180, 250x300 gives 250.
                    dateTextSize = (float) (heightDp < 120 ? Math.min(widthDp, 200) : Math.min(widthDp, heightDp));
                    // A zero or missing size leaves the cell at its layout defaults rather than
                    // setting negative or zero dimensions.
                    if (dateTextSize > 0.0F) {
                        float weekHeaderHeight = dateTextSize * 0.22F;
                        float legendHeight = dateTextSize * 0.065F;
                        float navHeadersHeight = dateTextSize * 0.09F;
                        float titleHeight = dateTextSize * 0.025F;
                        float headerSpacing = dateTextSize * 0.015F;
                        float summaryHeight = dateTextSize * 0.02F;
                        // A six-row month gives up the bottom spacer so the extra row fits in the
                        // same height.
                        float bottomSpacer = this.rowCount == 6 ? 0.0F : dateTextSize * 0.01F;
                        float rowSpacing = dateTextSize * 0.003F;
                        // Fixed fractions for title, navigation, week header, legend and summary
                        // take 0.435 of the base size; the rest is split across the rows.
                        float reservedHeight = titleHeight + navHeadersHeight + weekHeaderHeight + (headerSpacing + legendHeight) + summaryHeight;
                        // Example: base 200 with 5 rows gives (200 - 87 - 2 - 2.4) / 5, about 21.7
                        // per cell; with 6 rows, (200 - 87 - 3) / 6, about 18.3.
                        float availableHeight = (dateTextSize - reservedHeight - bottomSpacer - rowSpacing * (float) (this.rowCount - 1)) / (float) this.rowCount;
                        // Seven columns share 84% of the base width; a base of 200 gives 24 per
                        // cell.
                        float cellWidth = dateTextSize * 0.84F / 7.0F;
                        views.setViewLayoutWidth(R.id.calendar_day_cell, cellWidth, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutHeight(R.id.calendar_day_cell, availableHeight, TypedValue.COMPLEX_UNIT_DIP);
                        // Padding is 0.2% of the base but never below 1, so small widgets still
                        // keep a gap between cells.
                        int baseDp = Math.max(1, (int) (dateTextSize * 0.002F));
                        views.setViewPadding(R.id.calendar_day_cell, baseDp, baseDp, baseDp, baseDp);
                        // textSize comes from loadWidgetOptions; if no usable size was ever seen
                        // it stays 0.
                        views.setTextViewTextSize(R.id.calendar_day_text, TypedValue.COMPLEX_UNIT_DIP, this.textSize);
                        Log.d("CalendarFactory", "FIXED SPACING: CellWidth=" + cellWidth + ", CellHeight=" + availableHeight + ", Rows=" + this.rowCount);
                    }
                }
                break;
            default:
                if (this.widgetOptions != null) {
                    float dateTextSize;
                    int widthDp = this.widgetOptions.getInt("appWidgetMinWidth", 0);
                    int heightDp = this.widgetOptions.getInt("appWidgetMinHeight", 0);
                    dateTextSize = (float) (heightDp < 120 ? Math.min(widthDp, 200) : Math.min(widthDp, heightDp));
                    if (dateTextSize > 0.0F) {
                        float weekHeaderHeight = dateTextSize * 0.22F;
                        float legendHeight = dateTextSize * 0.065F;
                        float navHeadersHeight = dateTextSize * 0.09F;
                        float titleHeight = dateTextSize * 0.025F;
                        float headerSpacing = dateTextSize * 0.015F;
                        float summaryHeight = dateTextSize * 0.02F;
                        float bottomSpacer = this.rowCount == 6 ? 0.0F : dateTextSize * 0.01F;
                        float rowSpacing = dateTextSize * 0.003F;
                        float reservedHeight = titleHeight + navHeadersHeight + weekHeaderHeight + (headerSpacing + legendHeight) + summaryHeight;
                        float availableHeight = (dateTextSize - reservedHeight - bottomSpacer - rowSpacing * (float) (this.rowCount - 1)) / (float) this.rowCount;
                        float cellWidth = dateTextSize * 0.84F / 7.0F;
                        views.setViewLayoutWidth(R.id.calendar_day_cell, cellWidth, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutHeight(R.id.calendar_day_cell, availableHeight, TypedValue.COMPLEX_UNIT_DIP);
                        int baseDp = Math.max(1, (int) (dateTextSize * 0.002F));
                        views.setViewPadding(R.id.calendar_day_cell, baseDp, baseDp, baseDp, baseDp);
                        views.setTextViewTextSize(R.id.calendar_day_text, TypedValue.COMPLEX_UNIT_DIP, this.textSize);
                        Log.d("CalendarFactory", "FIXED SPACING: CellWidth=" + cellWidth + ", CellHeight=" + availableHeight + ", Rows=" + this.rowCount);
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the month containing today as leading blanks, day dates, then trailing blanks,
     * filling exactly rowCount * 7 cells.
     */
    public void buildGrid() {
        switch (mode) {
            case 0:
                synchronized (lock) {
                    this.cells.clear();
                    this.cellHasDate.clear();
                    // Works on a separate copy so moving the day field does not touch any other
                    // Calendar.
                    Calendar cal = (Calendar) Calendar.getInstance().clone();
                    cal.setTime(new Date());
                    int currentMonth = cal.get(Calendar.MONTH);
                    cal.get(Calendar.YEAR);
                    // Moving to the 1st of the month gives the weekday the month
                    // starts on.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    int firstDayOfWeekNum = cal.get(Calendar.DAY_OF_WEEK);
                    // Converts DAY_OF_WEEK (Sunday = 1) to a zero-based column with Sunday first.
                    // The wrap below never fires, because the value is at least 1.
                    int firstDayOfWeek = firstDayOfWeekNum - 1;
                    if (firstDayOfWeek < 0) {
                        firstDayOfWeek += 7;
                    }

                    int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    int cellsNeeded = firstDayOfWeek + daysInMonth;
                    // A sixth row is used only when blanks plus days pass 35. Example: a 31-day
                    // month starting Friday (column 5) needs 36 cells, so 6 rows and 42 items.
                    this.rowCount = cellsNeeded > 35 ? 6 : 5;
                    this.itemCount = this.rowCount * 7;
                    Log.d("CalendarFactory", "NOTHING CALCULATION: Month=" + (currentMonth + 1) + ", FirstDay=" + firstDayOfWeek + ", DaysInMonth=" + daysInMonth + ", CellsNeeded=" + cellsNeeded + ", RequiredRows=" + this.rowCount + ", TotalItems=" + this.itemCount);

                    for (int i = 0; i < this.itemCount; ++i) {
                        if (i < firstDayOfWeek) {
                            this.cells.add(null);
                            this.cellHasDate.add(false);
                            Log.d("CalendarFactory", "Position " + i + ": Empty (before month)");
                        } else if (i < cellsNeeded) {
                            // Column offset back to day of month: with the month starting in
                            // column 3, position 3 is day 1 and position 9 is day 7.
                            int day = i - firstDayOfWeek + 1;
                            cal.set(Calendar.DAY_OF_MONTH, day);
                            // getTime returns a new Date, so each cell holds its own day even
                            // though cal keeps changing.
                            this.cells.add(cal.getTime());
                            this.cellHasDate.add(true);
                            Log.d("CalendarFactory", "Position " + i + ": Day " + day);
                        } else {
                            this.cells.add(null);
                            this.cellHasDate.add(false);
                            Log.d("CalendarFactory", "Position " + i + ": Empty (after month)");
                        }
                    }

                    Log.d("CalendarFactory", "NOTHING COMPLETE GRID: " + this.itemCount + " items (" + this.rowCount + " rows) generated for widget ID: " + this.widgetId);
                }
                break;
            default:
        // Clear and refill happen under one lock, so a reader never sees the two lists at
        // different lengths.
        synchronized (this.lock) {
            this.cells.clear();
            this.cellHasDate.clear();
            Calendar cal = (Calendar) Calendar.getInstance().clone();
            cal.setTime(new Date());
            int currentMonth = cal.get(Calendar.MONTH);
            cal.get(Calendar.YEAR);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            int firstDayOfWeekNum = cal.get(Calendar.DAY_OF_WEEK);
            int firstDayOfWeek = firstDayOfWeekNum - 1;
            if (firstDayOfWeek < 0) {
                firstDayOfWeek += 7;
            }

            int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            int cellsNeeded = firstDayOfWeek + daysInMonth;
            this.rowCount = cellsNeeded > 35 ? 6 : 5;
            this.itemCount = this.rowCount * 7;
            Log.d("CalendarFactory", "NOTHING CALCULATION: Month=" + (currentMonth + 1) + ", FirstDay=" + firstDayOfWeek + ", DaysInMonth=" + daysInMonth + ", CellsNeeded=" + cellsNeeded + ", RequiredRows=" + this.rowCount + ", TotalItems=" + this.itemCount);

            for (int i = 0; i < this.itemCount; ++i) {
                if (i < firstDayOfWeek) {
                    this.cells.add(null);
                    this.cellHasDate.add(false);
                    Log.d("CalendarFactory", "Position " + i + ": Empty (before month)");
                } else if (i < cellsNeeded) {
                    int day = i - firstDayOfWeek + 1;
                    cal.set(Calendar.DAY_OF_MONTH, day);
                    this.cells.add(cal.getTime());
                    this.cellHasDate.add(true);
                    Log.d("CalendarFactory", "Position " + i + ": Day " + day);
                } else {
                    this.cells.add(null);
                    this.cellHasDate.add(false);
                    Log.d("CalendarFactory", "Position " + i + ": Empty (after month)");
                }
            }

            Log.d("CalendarFactory", "NOTHING COMPLETE GRID: " + this.itemCount + " items (" + this.rowCount + " rows) generated for widget ID: " + this.widgetId);
        }
        break;
        }

    }

    /**
     * A blank cell using the same layout choice as real cells, used for loading and out-of-range
     * positions.
     */
    public RemoteViews createEmptyView() {
        switch (mode) {
            case 1:
                Context context = this.context;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isM3 = sp.getBoolean("material_you", false);
                // The material_you preference picks between two cell layouts; it is read again on
                // every call, so a change shows on the next render.
                RemoteViews views = new RemoteViews(context.getPackageName(), isM3 ? R.layout.calendar_day_cell_material : R.layout.calendar_day_cell);
                this.clearCell(views);
                return views;
            default:
                context = this.context;
                sp = PreferenceManager.getDefaultSharedPreferences(context);
                isM3 = sp.getBoolean("material_you", false);
                views = new RemoteViews(context.getPackageName(), isM3 ? R.layout.calendar_day_cell_material : R.layout.calendar_day_cell);
                this.clearCell(views);
                return views;
        }
    }

    /**
     * Fetches the host's size options and derives the date text size from them; widget id 0 gets
     * an empty Bundle and keeps the previous text size.
     */
    public void loadWidgetOptions() {
        switch (mode) {
            case 1:
                if (this.widgetId != 0) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
                    this.widgetOptions = appWidgetManager.getAppWidgetOptions(this.widgetId);
                    if (this.widgetOptions != null) {
                        int heightDp;
                        int widthDp = this.widgetOptions.getInt("appWidgetMinWidth", 0);
                        heightDp = this.widgetOptions.getInt("appWidgetMinHeight", 0);
                        float minDimension = (float) (heightDp < 120 ? Math.min(widthDp, 200) : Math.min(widthDp, heightDp));
                        if (minDimension > 0.0F) {
                            // Text is 6.5% of the base size; a base of 200 gives 13.
                            this.textSize = minDimension * 0.065F;
                        }
                    }
                } else {
                    // An empty Bundle rather than null, so later size reads fall back to 0 and
                    // skip layout sizing.
                    this.widgetOptions = new Bundle();
                }
                break;
            default:
                if (this.widgetId != 0) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
                    this.widgetOptions = appWidgetManager.getAppWidgetOptions(this.widgetId);
                    if (this.widgetOptions != null) {
                        int heightDp;
                        int widthDp = this.widgetOptions.getInt("appWidgetMinWidth", 0);
                        heightDp = this.widgetOptions.getInt("appWidgetMinHeight", 0);
                        float minDimension = (float) (heightDp < 120 ? Math.min(widthDp, 200) : Math.min(widthDp, heightDp));
                        if (minDimension > 0.0F) {
                            this.textSize = minDimension * 0.065F;
                        }
                    }
                } else {
                    this.widgetOptions = new Bundle();
                }
                break;
        }
    }

    @Override
    public int getCount() {
        switch (mode) {
            case 1:
                // Read under the lock so the count matches a finished grid, not one in the middle
                // of a rebuild.
                synchronized (this.lock) {
                    Log.d("CalendarFactory", "getCount returning: " + this.itemCount + " items (Nothing style)");
                    return this.itemCount;
                }
            default:
                synchronized (this.lock) {
                    Log.d("CalendarFactory", "getCount returning: " + this.itemCount + " items (Nothing style)");
                    return this.itemCount;
                }
        }
    }

    @Override
    public long getItemId(int position) {
        return switch (mode) {
            // Position is the ID; the grid is rebuilt whole, so IDs stay stable within one build.
            case 1 -> (long) position;
            default -> (long) position;
        };
    }

    @Override
    public RemoteViews getLoadingView() {
        return switch (mode) {
            case 1 -> this.createEmptyView();
            default -> this.createEmptyView();
        };
    }

    @Override
    public RemoteViews getViewAt(int position) {
        switch (mode) {
            case 1:
                Log.d("CalendarFactory", "getViewAt position: " + position + " of " + this.cells.size());
                // cells.size() is read outside the lock, so a concurrent clear could shrink the
                // list before the get below runs.
                if (position >= 0 && position < this.cells.size()) {
                    RemoteViews views;
                    Context context = this.context;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean isM3 = sp.getBoolean("material_you", false);
                    views = new RemoteViews(context.getPackageName(), isM3 ? R.layout.calendar_day_cell_material : R.layout.calendar_day_cell);
                    synchronized (this.lock) {
                        Date date = (Date) this.cells.get(position);
                        boolean hasDate = (Boolean) this.cellHasDate.get(position);
                        if (date != null && hasDate) {
                            // "d" prints the day of month with no leading zero, such as 7 rather
                            // than 07.
                            views.setTextViewText(R.id.calendar_day_text, (new SimpleDateFormat("d", Locale.getDefault())).format(date));
                            // Layout goes on after the text, and every real cell gets the same
                            // size from the current options.
                            this.applyCellLayout(views);
                            this.applyDateColors(views, date, sp);
                            // The whole cell, not just its text, is the tap target for the
                            // calendar intent.
                            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.calendar_day_cell);
                            Log.d("CalendarFactory", "Showing date: " + (new SimpleDateFormat("d", Locale.getDefault())).format(date) + " at position " + position);
                        } else {
                            // A null date or a false flag both render as an empty, transparent
                            // cell.
                            this.clearCell(views);
                            Log.d("CalendarFactory", "Empty cell at position " + position);
                        }
                    }

                    return views;
                } else {
                    Log.w("CalendarFactory", "Invalid position: " + position);
                    return this.createEmptyView();
                }
            default:
                Log.d("CalendarFactory", "getViewAt position: " + position + " of " + this.cells.size());
                if (position >= 0 && position < this.cells.size()) {
                    RemoteViews views;
                    Context context = this.context;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean isM3 = sp.getBoolean("material_you", false);
                    views = new RemoteViews(context.getPackageName(), isM3 ? R.layout.calendar_day_cell_material : R.layout.calendar_day_cell);
                    synchronized (this.lock) {
                        Date date = (Date) this.cells.get(position);
                        boolean hasDate = (Boolean) this.cellHasDate.get(position);
                        if (date != null && hasDate) {
                            views.setTextViewText(R.id.calendar_day_text, (new SimpleDateFormat("d", Locale.getDefault())).format(date));
                            this.applyCellLayout(views);
                            this.applyDateColors(views, date, sp);
                            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.calendar_day_cell);
                            Log.d("CalendarFactory", "Showing date: " + (new SimpleDateFormat("d", Locale.getDefault())).format(date) + " at position " + position);
                        } else {
                            this.clearCell(views);
                            Log.d("CalendarFactory", "Empty cell at position " + position);
                        }
                    }

                    return views;
                } else {
                    Log.w("CalendarFactory", "Invalid position: " + position);
                    return this.createEmptyView();
                }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Real cells and blanks share one layout per preference state, so one view type is enough.
        return switch (mode) {
            case 1 -> 1;
            default -> 1;
        };
    }

    @Override
    public boolean hasStableIds() {
        return switch (mode) {
            case 1 -> true;
            default -> true;
        };
    }

    @Override
    public void onCreate() {
        switch (mode) {
            case 1:
                synchronized (lock) {
                    // Skips a rebuild if onDataSetChanged already built the grid before onCreate.
                    if (!this.dataLoaded) {
                        this.buildGrid();
                        this.dataLoaded = true;
                        Log.d("CalendarFactory", "onCreate completed for widget ID: " + this.widgetId);
                    }
                }
                break;
            default:
            synchronized (this.lock) {
                if (!this.dataLoaded) {
                    this.buildGrid();
                    this.dataLoaded = true;
                    Log.d("CalendarFactory", "onCreate completed for widget ID: " + this.widgetId);
                }
        }
            break;
        }

    }

    @Override
    public void onDataSetChanged() {
        switch (mode) {
            case 1:
                Log.d("CalendarFactory", "onDataSetChanged called for widget ID: " + this.widgetId);
                // Options are reloaded before the rebuild so a resize is applied when the next
                // cells are built.
                synchronized (lock) {
                    Calendar.getInstance();
                    this.loadWidgetOptions();
                    this.buildGrid();
                    this.dataLoaded = true;
                }
                break;
            default:
            Log.d("CalendarFactory", "onDataSetChanged called for widget ID: " + this.widgetId);
            synchronized (this.lock) {
                Calendar.getInstance();
                this.loadWidgetOptions();
                this.buildGrid();
                this.dataLoaded = true;
        }
            break;
        }

    }

    @Override
    public void onDestroy() {
        switch (mode) {
            case 1:
                // Empties the grid; getCount still returns the last itemCount, but getViewAt then
                // gives blank views.
                synchronized (lock) {
                    this.cells.clear();
                    this.cellHasDate.clear();
                    this.dataLoaded = false;
                    Log.d("CalendarFactory", "onDestroy completed for widget ID: " + this.widgetId);
                }
                break;
            default:
            synchronized (this.lock) {
                this.cells.clear();
                this.cellHasDate.clear();
                this.dataLoaded = false;
                Log.d("CalendarFactory", "onDestroy completed for widget ID: " + this.widgetId);
        }
            break;
        }

    }

    /**
     * Colours a day cell: today gets a highlight background; other days get text colours by past
     * or future, theme and material_you.
     */
    public void applyDateColors(RemoteViews views, Date date, SharedPreferences prefs) {
        switch (mode) {
            case 1: {
                Calendar today = Calendar.getInstance();
                Context context = this.context;
                int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                boolean isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
                boolean useMaterialYou = prefs.getBoolean("material_you", false);
                java.util.Date todayDate = today.getTime();
                Calendar cellCalendar = Calendar.getInstance();
                Calendar todayCalendar = Calendar.getInstance();
                cellCalendar.setTime(date);
                todayCalendar.setTime(todayDate);
                // Fields 1, 2 and 5 are year, month and day of month; time of day is ignored, so
                // any moment today matches.
                boolean isToday = cellCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) && cellCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH) && cellCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH);
                if (isToday) {
                    views.setTextColor(R.id.calendar_day_text, context.getColor(useMaterialYou ? R.color.calendar_cell_today_my : R.color.calendar_cell_today));
                    views.setInt(R.id.calendar_day_cell, "setBackgroundResource", R.drawable.calendar_today_bg);
                } else {
                    // Cells hold the time of day at which the grid was built. A day later than
                    // today still counts as past if its stored moment is before now.
                    boolean isPastDate = date.before(today.getTime());
                    int textColorRes;
                    if (isPastDate) {
                        textColorRes = useMaterialYou ? (isDarkTheme ? R.color.calendar_cell_today_my : R.color.calendar_cell_past_light_my) : (isDarkTheme ? R.color.calendar_cell_today : R.color.calendar_cell_past_light);
                    } else {
                        textColorRes = useMaterialYou ? (isDarkTheme ? R.color.calendar_cell_future_dark_my : R.color.calendar_cell_future_light_my) : (isDarkTheme ? R.color.calendar_cell_future_dark : R.color.calendar_cell_future_light);
                    }

                    views.setTextColor(R.id.calendar_day_text, context.getColor(textColorRes));
                    // A background of 0 removes any highlight left from an earlier use of this
                    // view.
                    views.setInt(R.id.calendar_day_cell, "setBackgroundResource", 0);
                }
                break;
            }
            default: {
            Calendar today = Calendar.getInstance();
            Context context = this.context;
            int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
            boolean useMaterialYou = prefs.getBoolean("material_you", false);
            java.util.Date todayDate = today.getTime();
            Calendar cellCalendar = Calendar.getInstance();
            Calendar todayCalendar = Calendar.getInstance();
            cellCalendar.setTime(date);
            todayCalendar.setTime(todayDate);
            boolean isToday = cellCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) && cellCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH) && cellCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH);
            if (isToday) {
                views.setTextColor(R.id.calendar_day_text, context.getColor(useMaterialYou ? R.color.calendar_cell_today_my : R.color.calendar_cell_today));
                views.setInt(R.id.calendar_day_cell, "setBackgroundResource", R.drawable.calendar_today_bg);
            } else {
                boolean isPastDate = date.before(today.getTime());
                int textColorRes;
                if (isPastDate) {
                    textColorRes = useMaterialYou ? (isDarkTheme ? R.color.calendar_cell_today_my : R.color.calendar_cell_past_light_my) : (isDarkTheme ? R.color.calendar_cell_today : R.color.calendar_cell_past_light);
                } else {
                    textColorRes = useMaterialYou ? (isDarkTheme ? R.color.calendar_cell_future_dark_my : R.color.calendar_cell_future_light_my) : (isDarkTheme ? R.color.calendar_cell_future_dark : R.color.calendar_cell_future_light);
                }

                views.setTextColor(R.id.calendar_day_text, context.getColor(textColorRes));
                views.setInt(R.id.calendar_day_cell, "setBackgroundResource", 0);
            }
        break;
            }
        }

    }

    /**
     * Blanks the text, clears the background and gives the text a transparent system colour, then
     * still sizes the cell so blanks keep the grid's spacing.
     */
    public void clearCell(RemoteViews views) {
        switch (mode) {
            case 1:
                views.setTextViewText(R.id.calendar_day_text, "");
                views.setInt(R.id.calendar_day_cell, "setBackgroundResource", 0);
                views.setTextColor(R.id.calendar_day_text, this.context.getColor(android.R.color.transparent));
                this.applyCellLayout(views);
                break;
            default:
            views.setTextViewText(R.id.calendar_day_text, "");
            views.setInt(R.id.calendar_day_cell, "setBackgroundResource", 0);
            views.setTextColor(R.id.calendar_day_text, this.context.getColor(android.R.color.transparent));
            this.applyCellLayout(views);
        break;
        }

    }
}
