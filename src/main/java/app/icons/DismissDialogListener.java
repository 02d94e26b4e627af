package app.icons;

import android.content.DialogInterface;

import com.renroza.nothing.widgetspro.activities.TodoListActivity;
import com.renroza.nothing.widgetspro.activities.TodoListActivity2;
import com.renroza.nothing.widgetspro.activities.WidgetListActivity;
import com.renroza.nothing.widgetspro.helper.PermissionDialogHelper;

// Dialog click handler that closes the dialog; the case index selects the variant.
public final class DismissDialogListener implements DialogInterface.OnClickListener {
  public final int caseIndex;

  public DismissDialogListener(int caseIndex) {
    this.caseIndex = caseIndex;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Cases 2 to 5 cancel instead of dismissing, which also fires any cancel listener on the
    // dialog.
    switch (caseIndex) {
      case 0: {
        dialog.dismiss();
        break;
      }
      case 1: {
        dialog.dismiss();
        break;
      }
      case 2: {
        int i = TodoListActivity.defaultWidgetId;
        dialog.cancel();
        break;
      }
      case 3: {
        int i = TodoListActivity.defaultWidgetId;
        dialog.cancel();
        break;
      }
      case 4: {
        int i = TodoListActivity2.defaultWidgetId;
        dialog.cancel();
        break;
      }
      case 5: {
        int i = TodoListActivity2.defaultWidgetId;
        dialog.cancel();
        break;
      }
      case 6: {
        int i = WidgetListActivity.DEFAULT_RESULT;
        dialog.dismiss();
        break;
      }
      case 7: {
        dialog.dismiss();
        break;
      }
      case 8: {
        // Cases 8 and 9 hand the click on to PermissionDialogHelper, which decides what closing or
        // navigation happens.
        PermissionDialogHelper.onRationaleDialogClick(dialog, which);
        break;
      }
      case 9: {
        PermissionDialogHelper.onSettingsDialogClick(dialog, which);
        break;
      }
      // Any other index just dismisses.
      default: {
        dialog.dismiss();
      }
    }
  }
}
