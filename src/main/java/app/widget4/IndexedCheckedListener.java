package app.widget4;

import android.app.Activity;
import android.widget.CompoundButton;

import com.renroza.nothing.widgetspro.componants.pedometer.StepSettingsActivity;
import com.renroza.nothing.widgetspro.componants.pedometer.StepSettingsActivityR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepSettingsOvalActivityR;

/**
 * The mode selects the settings screen. The activity must be of the matching type, or the cast
 * throws ClassCastException.
 */
public final class IndexedCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;

    public final Activity activity;

    public IndexedCheckedListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Activity activity = this.activity;
        
        // Mode 0 is StepSettingsActivity and mode 1 is StepSettingsActivityR. Any other value is
        // StepSettingsOvalActivityR, which uses setStepsVisible instead.
        switch (mode) {
            case 0:
                int defaultValue = StepSettingsActivity.DEFAULT_VALUE;
                ((StepSettingsActivity) activity).updateTargetVisibility(isChecked);
                break;
            case 1:
                int defaultValueR = StepSettingsActivityR.DEFAULT_VALUE;
                ((StepSettingsActivityR) activity).updateTargetVisibility(isChecked);
                break;
            default:
                int defaultFlag = StepSettingsOvalActivityR.DEFAULT_FLAG;
                ((StepSettingsOvalActivityR) activity).setStepsVisible(isChecked);
                break;
        }
    }
}
