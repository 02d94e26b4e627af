package app.icons;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.activities.AppListAdapter2;
import com.renroza.nothing.widgetspro.activities.DatePickerClickListener;
import com.renroza.nothing.widgetspro.activities.DialogConfirmClickListener;
import com.renroza.nothing.widgetspro.activities.DialogConfirmListener2;
import com.renroza.nothing.widgetspro.activities.EventListActivity;
import com.renroza.nothing.widgetspro.activities.EventListActivityR;
import com.renroza.nothing.widgetspro.activities.EventViewHolder;
import com.renroza.nothing.widgetspro.activities.GalleryItemViewHolder;
import com.renroza.nothing.widgetspro.activities.MaxLengthTextWatcher;
import com.renroza.nothing.widgetspro.activities.NoteActivity;
import com.renroza.nothing.widgetspro.activities.NoteActivityR;
import com.renroza.nothing.widgetspro.activities.NoteEditActivity;
import com.renroza.nothing.widgetspro.activities.NoteEditActivity2;
import com.renroza.nothing.widgetspro.activities.TimePickerActivity;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityR;
import com.renroza.nothing.widgetspro.activities.TimePickerFaceActivity;
import com.renroza.nothing.widgetspro.activities.TimePickerFaceActivityR;
import com.renroza.nothing.widgetspro.activities.TodoListActivity;
import com.renroza.nothing.widgetspro.activities.TodoListActivity2;
import com.renroza.nothing.widgetspro.adapter.IconViewHolder;
import com.renroza.nothing.widgetspro.componants.creative.StyleNoteWidget;
import com.renroza.nothing.widgetspro.componants.creative.StyleNoteWidgetR;
import com.renroza.nothing.widgetspro.helper.Category;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.renroza.nothing.widgetspro.R;
import androidx.core.content.ContextCompat;
// Click handler shared by several screens; the type selects which action runs.
public final class ClearSearchClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 19 each expect a specific target class, and any other
     * value treats the target as an IconViewHolder. A mismatched type and target fails with a
     * ClassCastException at click time.
     */
    public final int type;
    /**
     * Cast on every click to the class the type requires; it is never checked beforehand.
     */
    public final Object target;

    public ClearSearchClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The fields are copied into locals once, so every branch works on the same type and
        // target.
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                PhotoFragmentRN photoFragmentRN = (PhotoFragmentRN) target;
                // On API 33 and above the storage permission is not requested; the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >= 33) {
                    photoFragmentRN.launchImagePicker();
                    return;
                }
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                String permission = permissions[0];
                // When the permission is not granted, the request goes through the fragment's
                // launcher, and the picker is opened from its result callback rather than here.
                if (ContextCompat.checkSelfPermission(photoFragmentRN.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    photoFragmentRN.permissionLauncher.launch(permissions);
                    return;
                } else {
                    photoFragmentRN.launchImagePicker();
                    return;
                }
            case 1:
                PhotoFragmentResp photoFragmentResp = (PhotoFragmentResp) target;
                // Same permission gate as type 0, for the other photo fragment class.
                if (Build.VERSION.SDK_INT >= 33) {
                    photoFragmentResp.launchImagePicker();
                    return;
                }
                String[] permissions2 = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                String permission2 = permissions2[0];
                if (ContextCompat.checkSelfPermission(photoFragmentResp.requireContext(), permission2) != PackageManager.PERMISSION_GRANTED) {
                    photoFragmentResp.permissionLauncher.launch(permissions2);
                    return;
                } else {
                    photoFragmentResp.launchImagePicker();
                    return;
                }
            case 2:
                WidgetPickerFragment widgetPickerFragment = (WidgetPickerFragment) target;
                // Clearing the text and hiding the clear button are done together; the button
                // stays hidden until something shows it again.
                widgetPickerFragment.searchField.setText("");
                widgetPickerFragment.clearButton.setVisibility(View.GONE);
                return;
            case 3:
                TextInputLayout clearTextHelper = (TextInputLayout) target;
                EditText editText = clearTextHelper.getEditText();
                // With no attached field the click does nothing, and the end icon is not refreshed
                // either.
                if (editText != null) {
                    Editable text = editText.getText();
                    // getText can return null; in that case there is nothing to clear, but
                    // the end icon is still refreshed.
                    if (text != null) {
                        text.clear();
                    }
                    clearTextHelper.refreshEndIconDrawableState();
                    return;
                }
                return;
            case 4:
                ((TextInputLayout) target).refreshEndIconDrawableState();
                return;
            case 5:
                TextInputLayout passwordToggle = (TextInputLayout) target;
                EditText passwordField = passwordToggle.getEditText();
                if (passwordField != null) {
                    // The caret position is read before the transformation changes, because
                    // swapping the method can reset the selection; it is put back afterwards when
                    // it is not negative.
                    int selectionEnd = passwordField.getSelectionEnd();
                    TextView currentField = passwordToggle.getEditText();
                    // Masked text becomes visible. Any other state, including no transformation at
                    // all, becomes masked, so each click flips between the two.
                    if (currentField != null && (currentField.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordField.setTransformationMethod(null);
                    } else {
                        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordField.setSelection(selectionEnd);
                    }
                    // Runs only when a text field exists; with no field the toggle is skipped
                    // entirely.
                    passwordToggle.refreshEndIconDrawableState();
                    return;
                }
                return;
            case 6:
                EventListActivity eventListActivity = (EventListActivity) target;
                View eventDialogView = eventListActivity.getLayoutInflater().inflate(R.layout.dialog_add_event, null);
                EditText titleInput = eventDialogView.findViewById(R.id.eventTitleInput);
                TextView dateText = eventDialogView.findViewById(R.id.eventDateText);
                MaterialSwitch yearlySwitch = eventDialogView.findViewById(R.id.yearlySwitch);
                Calendar addCalendar = Calendar.getInstance();
                // A one-element array lets the date picker listener replace the chosen date in
                // place, so the confirm listener reads the latest pick when Add is pressed. It
                // starts as the current time.
                Date[] dateArr = {addCalendar.getTime()};
                dateText.setText(eventListActivity.dateFormat.format(dateArr[0]));
                // The first argument of the watcher tells which host it serves: 0 for the add
                // dialog of this activity. It must match the target passed beside it.
                titleInput.addTextChangedListener(new MaxLengthTextWatcher(0, eventListActivity, titleInput));
                dateText.setOnClickListener(new DatePickerClickListener(eventListActivity, addCalendar, dateArr, dateText, 0));
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(eventListActivity, 0);
                dialogBuilder.setTitle("Add Event");
                dialogBuilder.setView(eventDialogView);
                // The last argument selects the confirm action, here 2, which creates an event
                // from the title, the date array and the yearly switch.
                dialogBuilder.setPositiveButton("Add", new DialogConfirmClickListener(eventListActivity, titleInput, dateArr, yearlySwitch, 2));
                dialogBuilder.setNegativeButton("Cancel", null);
                dialogBuilder.show();
                return;
            case 7:
                EventViewHolder eventViewHolder = (EventViewHolder) target;
                AppListAdapter2 eventAdapter = eventViewHolder.adapter;
                // The adapter's host must be an EventListActivity; the same host both inflates the
                // layout and owns the dialog.
                View eventDialogView2 = ((EventListActivity) eventAdapter.host).getLayoutInflater().inflate(R.layout.dialog_add_event, null);
                EditText titleInput2 = eventDialogView2.findViewById(R.id.eventTitleInput);
                TextView dateText2 = eventDialogView2.findViewById(R.id.eventDateText);
                // setChecked is the only call made on the switch.
                MaterialSwitch yearlySwitch2 = eventDialogView2.findViewById(R.id.yearlySwitch);
                titleInput2.setText(eventViewHolder.event.getTitle());
                EventListActivity eventListActivity2 = (EventListActivity) eventAdapter.host;
                dateText2.setText(eventListActivity2.dateFormat.format(eventViewHolder.event.getDate()));
                yearlySwitch2.setChecked(eventViewHolder.event.isRecurringYearly());
                Calendar calendar = Calendar.getInstance();
                // The calendar starts from the event's stored date, so the picker opens on it
                // rather than on today.
                calendar.setTime(eventViewHolder.event.getDate());
                Date[] dateArr2 = {calendar.getTime()};
                titleInput2.addTextChangedListener(new MaxLengthTextWatcher(1, eventViewHolder, titleInput2));
                dateText2.setOnClickListener(new DatePickerClickListener(eventViewHolder, calendar, dateArr2, dateText2, 1));
                AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(eventListActivity2, 0);
                dialogBuilder2.setTitle("Edit Event");
                dialogBuilder2.setView(eventDialogView2);
                // Confirm action 3 saves edits to this holder's event, using the same array the
                // date picker writes into.
                dialogBuilder2.setPositiveButton("Save", new DialogConfirmClickListener(eventViewHolder, titleInput2, dateArr2, yearlySwitch2, 3));
                dialogBuilder2.setNegativeButton("Cancel", null);
                // The neutral Delete button gets DialogClickListener mode 1, tied to this holder.
                DialogClickListener dialogClickListener = new DialogClickListener(1, eventViewHolder);
                dialogBuilder2.setNeutralButton("Delete", dialogClickListener);
                dialogBuilder2.show();
                return;
            case 8:
                EventListActivityR eventListActivityR = (EventListActivityR) target;
                // Same layout and flow as type 6, for EventListActivityR, with watcher mode 2,
                // date picker mode 2 and confirm mode 4.
                View eventDialogView3 = eventListActivityR.getLayoutInflater().inflate(R.layout.dialog_add_event, null);
                EditText titleInput3 = eventDialogView3.findViewById(R.id.eventTitleInput);
                TextView dateText3 = eventDialogView3.findViewById(R.id.eventDateText);
                MaterialSwitch yearlySwitch3 = eventDialogView3.findViewById(R.id.yearlySwitch);
                Calendar addCalendarR = Calendar.getInstance();
                Date[] dateArr3 = {addCalendarR.getTime()};
                dateText3.setText(eventListActivityR.dateFormat.format(dateArr3[0]));
                titleInput3.addTextChangedListener(new MaxLengthTextWatcher(2, eventListActivityR, titleInput3));
                dateText3.setOnClickListener(new DatePickerClickListener(eventListActivityR, addCalendarR, dateArr3, dateText3, 2));
                AlertDialog.Builder dialogBuilder3 = new AlertDialog.Builder(eventListActivityR, 0);
                dialogBuilder3.setTitle("Add Event");
                dialogBuilder3.setView(eventDialogView3);
                dialogBuilder3.setPositiveButton("Add", new DialogConfirmClickListener(eventListActivityR, titleInput3, dateArr3, yearlySwitch3, 4));
                dialogBuilder3.setNegativeButton("Cancel", null);
                dialogBuilder3.show();
                return;
            case 9:
                GalleryItemViewHolder galleryItemViewHolder = (GalleryItemViewHolder) target;
                AppListAdapter2 eventAdapter2 = galleryItemViewHolder.adapter;
                // Edit flow for EventListActivityR: the holder's adapter host must be that class.
                View eventDialogView4 = ((EventListActivityR) eventAdapter2.host).getLayoutInflater().inflate(R.layout.dialog_add_event, null);
                EditText titleInput4 = eventDialogView4.findViewById(R.id.eventTitleInput);
                TextView dateText4 = eventDialogView4.findViewById(R.id.eventDateText);
                MaterialSwitch yearlySwitch4 = eventDialogView4.findViewById(R.id.yearlySwitch);
                titleInput4.setText(galleryItemViewHolder.event.getTitle());
                EventListActivityR eventListActivityR2 = (EventListActivityR) eventAdapter2.host;
                dateText4.setText(eventListActivityR2.dateFormat.format(galleryItemViewHolder.event.getDate()));
                yearlySwitch4.setChecked(galleryItemViewHolder.event.isRecurringYearly());
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(galleryItemViewHolder.event.getDate());
                Date[] dateArr4 = {calendar2.getTime()};
                titleInput4.addTextChangedListener(new MaxLengthTextWatcher(3, galleryItemViewHolder, titleInput4));
                dateText4.setOnClickListener(new DatePickerClickListener(galleryItemViewHolder, calendar2, dateArr4, dateText4, 3));
                AlertDialog.Builder dialogBuilder4 = new AlertDialog.Builder(eventListActivityR2, 0);
                dialogBuilder4.setTitle("Edit Event");
                dialogBuilder4.setView(eventDialogView4);
                // Confirm action 5 and Delete mode 2 are the counterparts of 3 and 1 in type 7.
                dialogBuilder4.setPositiveButton("Save", new DialogConfirmClickListener(galleryItemViewHolder, titleInput4, dateArr4, yearlySwitch4, 5));
                dialogBuilder4.setNegativeButton("Cancel", null);
                DialogClickListener dialogClickListener2 = new DialogClickListener(2, galleryItemViewHolder);
                dialogBuilder4.setNeutralButton("Delete", dialogClickListener2);
                dialogBuilder4.show();
                return;
            case 10:
                NoteActivity noteActivity = (NoteActivity) target;
                // Only the refresh has any effect here.
                int noteDefault = NoteActivity.DEFAULT_RESULT;
                noteActivity.addNote();
                return;
            case 11:
                NoteActivityR noteActivityR = (NoteActivityR) target;
                int noteDefaultR = NoteActivityR.DEFAULT_VALUE;
                noteActivityR.addNote();
                return;
            case 12:
                NoteEditActivity noteEditActivity = (NoteEditActivity) target;
                // The note text is trimmed before saving, so text that is only spaces is stored as
                // an empty string.
                String noteText = noteEditActivity.noteInput.getText().toString().trim();
                // The key carries the widget id, so each widget keeps its own note. apply() writes
                // in the background, and the widget update below runs right after.
                PreferenceManager.getDefaultSharedPreferences(noteEditActivity).edit().putString("stylenotewidget_notetext_" + noteEditActivity.noteId, noteText).apply();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(noteEditActivity);
                // The widget is redrawn with its current options so the new text shows without
                // waiting for the next system update.
                StyleNoteWidget.updateWidget(noteEditActivity, appWidgetManager, noteEditActivity.noteId, appWidgetManager.getAppWidgetOptions(noteEditActivity.noteId));
                Toast.makeText(noteEditActivity, R.string.note_saved, Toast.LENGTH_SHORT).show();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("appWidgetId", noteEditActivity.noteId);
                // The appWidgetId extra is included so a widget configuration
                // launch counts as completed.
                noteEditActivity.setResult(Activity.RESULT_OK, resultIntent);
                noteEditActivity.finish();
                return;
            case 13:
                NoteEditActivity2 noteEditActivity2 = (NoteEditActivity2) target;
                String noteText2 = noteEditActivity2.noteInput.getText().toString().trim();
                // Same save flow as type 12, but it redraws StyleNoteWidgetR under the same
                // preference key prefix.
                PreferenceManager.getDefaultSharedPreferences(noteEditActivity2).edit().putString("stylenotewidget_notetext_" + noteEditActivity2.noteId, noteText2).apply();
                AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(noteEditActivity2);
                StyleNoteWidgetR.updateWidget(noteEditActivity2, appWidgetManager2, noteEditActivity2.noteId, appWidgetManager2.getAppWidgetOptions(noteEditActivity2.noteId));
                Toast.makeText(noteEditActivity2, R.string.note_saved, Toast.LENGTH_SHORT).show();
                Intent resultIntent2 = new Intent();
                resultIntent2.putExtra("appWidgetId", noteEditActivity2.noteId);
                noteEditActivity2.setResult(Activity.RESULT_OK, resultIntent2);
                noteEditActivity2.finish();
                return;
            case 14:
                TimePickerActivity timePickerActivity = (TimePickerActivity) target;
                int pickerDefault = TimePickerActivity.DEFAULT_VALUE;
                SharedPreferences sharedPreferences = timePickerActivity.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
                // timeLimit is stored in minutes, with -1 meaning not set. Zero or negative values
                // open the picker at 2:00. For example, 135 opens at 2:15.
                int timeLimit = sharedPreferences.getInt("timeLimit", -1);
                int hours = timeLimit > 0 ? timeLimit / 60 : 2;
                int minutes = timeLimit > 0 ? timeLimit % 60 : 0;
                // CLOCK_24H selects the 24-hour format.
                MaterialTimePicker.Builder timeBuilder = new MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_24H);
                timeBuilder.setMinute(0);
                timeBuilder.setHour(0);
                // Minute and hour are zeroed first and then set, so the model holds only the
                // stored values.
                timeBuilder.setHour(hours);
                timeBuilder.setMinute(minutes);
                // Title resource 0 with a text title means the literal text is shown. The zero
                // button and theme resources keep the picker defaults.
                timeBuilder.setTitleText("Set Screen Time Limit");
                timeBuilder.setPositiveButtonText(0);
                timeBuilder.setNegativeButtonText(0);
                timeBuilder.setTheme(0);
                MaterialTimePicker materialTimePicker = timeBuilder.build();
                // Listener mode 2 ties the positive button to this activity and these preferences;
                // modes 3 to 5 below serve the other three picker activities.
                SettingsClickListener onPositiveButtonClickListener = new SettingsClickListener(timePickerActivity, materialTimePicker, sharedPreferences, 2);
                materialTimePicker.addOnPositiveButtonClickListener(onPositiveButtonClickListener);
                // The tag "time_picker" is shared by all four picker variants.
                materialTimePicker.show(timePickerActivity.getSupportFragmentManager(), "time_picker");
                return;
            case 15:
                TimePickerActivityR timePickerActivityR = (TimePickerActivityR) target;
                int pickerDefaultR = TimePickerActivityR.DEFAULT_VALUE;
                SharedPreferences sharedPreferences2 = timePickerActivityR.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
                // Same minute-to-hours split and 2:00 default as type 14.
                int timeLimit2 = sharedPreferences2.getInt("timeLimit", -1);
                int hours2 = timeLimit2 > 0 ? timeLimit2 / 60 : 2;
                int minutes2 = timeLimit2 > 0 ? timeLimit2 % 60 : 0;
                MaterialTimePicker.Builder timeBuilder2 = new MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_24H);
                timeBuilder2.setMinute(0);
                timeBuilder2.setHour(0);
                timeBuilder2.setHour(hours2);
                timeBuilder2.setMinute(minutes2);
                timeBuilder2.setTitleText("Set Screen Time Limit");
                timeBuilder2.setPositiveButtonText(0);
                timeBuilder2.setNegativeButtonText(0);
                timeBuilder2.setTheme(0);
                MaterialTimePicker materialTimePicker2 = timeBuilder2.build();
                SettingsClickListener onPositiveButtonClickListener2 = new SettingsClickListener(timePickerActivityR, materialTimePicker2, sharedPreferences2, 3);
                materialTimePicker2.addOnPositiveButtonClickListener(onPositiveButtonClickListener2);
                materialTimePicker2.show(timePickerActivityR.getSupportFragmentManager(), "time_picker");
                return;
            case 16:
                TimePickerFaceActivity timePickerFaceActivity = (TimePickerFaceActivity) target;
                int faceDefaultMinutes = TimePickerFaceActivity.defaultMinutes;
                SharedPreferences sharedPreferences3 = timePickerFaceActivity.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
                // Same as type 14, for the face picker activity, with listener mode 4.
                int timeLimit3 = sharedPreferences3.getInt("timeLimit", -1);
                int hours3 = timeLimit3 > 0 ? timeLimit3 / 60 : 2;
                int minutes3 = timeLimit3 > 0 ? timeLimit3 % 60 : 0;
                MaterialTimePicker.Builder timeBuilder3 = new MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_24H);
                timeBuilder3.setMinute(0);
                timeBuilder3.setHour(0);
                timeBuilder3.setHour(hours3);
                timeBuilder3.setMinute(minutes3);
                timeBuilder3.setTitleText("Set Screen Time Limit");
                timeBuilder3.setPositiveButtonText(0);
                timeBuilder3.setNegativeButtonText(0);
                timeBuilder3.setTheme(0);
                MaterialTimePicker materialTimePicker3 = timeBuilder3.build();
                SettingsClickListener onPositiveButtonClickListener3 = new SettingsClickListener(timePickerFaceActivity, materialTimePicker3, sharedPreferences3, 4);
                materialTimePicker3.addOnPositiveButtonClickListener(onPositiveButtonClickListener3);
                materialTimePicker3.show(timePickerFaceActivity.getSupportFragmentManager(), "time_picker");
                return;
            case 17:
                TimePickerFaceActivityR timePickerFaceActivityR = (TimePickerFaceActivityR) target;
                int faceDefaultMinutesR = TimePickerFaceActivityR.defaultMinutes;
                SharedPreferences sharedPreferences4 = timePickerFaceActivityR.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
                // Same as type 14, for the face picker R activity, with listener mode 5.
                int timeLimit4 = sharedPreferences4.getInt("timeLimit", -1);
                int hours4 = timeLimit4 > 0 ? timeLimit4 / 60 : 2;
                int minutes4 = timeLimit4 > 0 ? timeLimit4 % 60 : 0;
                MaterialTimePicker.Builder timeBuilder4 = new MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_24H);
                timeBuilder4.setMinute(0);
                timeBuilder4.setHour(0);
                timeBuilder4.setHour(hours4);
                timeBuilder4.setMinute(minutes4);
                timeBuilder4.setTitleText("Set Screen Time Limit");
                timeBuilder4.setPositiveButtonText(0);
                timeBuilder4.setNegativeButtonText(0);
                timeBuilder4.setTheme(0);
                MaterialTimePicker materialTimePicker4 = timeBuilder4.build();
                SettingsClickListener onPositiveButtonClickListener4 = new SettingsClickListener(timePickerFaceActivityR, materialTimePicker4, sharedPreferences4, 5);
                materialTimePicker4.addOnPositiveButtonClickListener(onPositiveButtonClickListener4);
                materialTimePicker4.show(timePickerFaceActivityR.getSupportFragmentManager(), "time_picker");
                return;
            case 18:
                TodoListActivity todoListActivity = (TodoListActivity) target;
                int todoType = 0;
                int todoWidgetId = TodoListActivity.defaultWidgetId;
                AlertDialog.Builder dialogBuilder5 = new AlertDialog.Builder(todoListActivity, 0);
                dialogBuilder5.setTitle(R.string.add_todo_title);
                View todoDialogView = todoListActivity.getLayoutInflater().inflate(R.layout.dialog_todo_input, null);
                EditText todoInput = todoDialogView.findViewById(R.id.todo_input);
                dialogBuilder5.setView(todoDialogView);
                dialogBuilder5.setPositiveButton(R.string.add_quote_button, new DialogConfirmListener2(todoListActivity, todoInput, todoType));
                // Cancel uses DismissDialogListener mode 2; type 19 uses mode 4.
                dialogBuilder5.setNegativeButton(R.string.cancel_todo, new DismissDialogListener(2));
                dialogBuilder5.show();
                return;
            case 19:
                TodoListActivity2 todoListActivity2 = (TodoListActivity2) target;
                int todoType2 = 1;
                int todoWidgetId2 = TodoListActivity2.defaultWidgetId;
                AlertDialog.Builder dialogBuilder6 = new AlertDialog.Builder(todoListActivity2, 0);
                dialogBuilder6.setTitle(R.string.add_todo_title);
                View todoDialogView2 = todoListActivity2.getLayoutInflater().inflate(R.layout.dialog_todo_input, null);
                EditText todoInput2 = todoDialogView2.findViewById(R.id.todo_input);
                dialogBuilder6.setView(todoDialogView2);
                dialogBuilder6.setPositiveButton(R.string.add_quote_button, new DialogConfirmListener2(todoListActivity2, todoInput2, todoType2));
                dialogBuilder6.setNegativeButton(R.string.cancel_todo, new DismissDialogListener(4));
                dialogBuilder6.show();
                return;
            default:
                IconViewHolder iconViewHolder = (IconViewHolder) target;
                // NO_POSITION happens when the holder is being removed
                // or not yet bound; such clicks are ignored.
                int adapterPosition = iconViewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    PickerAdapter viewPagerAdapter = iconViewHolder.listener;
                    // Clicking the already selected category does nothing. Otherwise both the old
                    // and new rows are redrawn so only one shows as selected.
                    if (adapterPosition != viewPagerAdapter.selectedPosition) {
                        int previousPosition = viewPagerAdapter.selectedPosition;
                        viewPagerAdapter.selectedPosition = adapterPosition;
                        viewPagerAdapter.notifyItemChanged(previousPosition);
                        viewPagerAdapter.notifyItemChanged(adapterPosition);
                        // The position indexes the adapter's current list, so that list must match
                        // what is shown.
                        Category category = (Category) ((AsyncListDiffer) viewPagerAdapter.items).getCurrentList().get(adapterPosition);
                        WallpapersFragment wallpapersFragment = ((StateHolder) viewPagerAdapter.host).owner;
                        viewmodels.WallpaperFilter wallpaperViewModel = wallpapersFragment.viewModel;
                        int categoryId = category.getCategoryId();
                        wallpaperViewModel.getClass();
                        Log.d("WallpaperViewModel", "Selecting category: " + categoryId);
                        // The selected category is published before the filtered list, so
                        // observers see the category change first.
                        wallpaperViewModel.selectedCategoryId.setValue(categoryId);
                        List filteredWallpapers = wallpaperViewModel.repository.getWallpapersByCategory(categoryId);
                        wallpaperViewModel.wallpapers.setValue(filteredWallpapers);
                        Log.d("WallpaperViewModel", "Filtered wallpapers by category " + categoryId + ": " + filteredWallpapers.size());
                        // Set last, after the new list has been posted.
                        wallpapersFragment.animating = true;
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
