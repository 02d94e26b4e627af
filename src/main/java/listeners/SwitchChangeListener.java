package listeners;

import android.widget.CompoundButton;

import com.renroza.nothing.widgetspro.activities.PhotoLoveActivity;
import com.renroza.nothing.widgetspro.activities.PhotoLoveActivityR;

/**
 * Switch callback; kind picks the screen the target is. Kinds 3 (PhotoLoveActivity) and 4
 * (PhotoLoveActivityR): the black-and-white switch, applied to both previews at once (saved on Save).
 */
public final class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final Object target;
    public final int kind;

    public SwitchChangeListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every kind except 3 is treated as PhotoLoveActivityR, so for kind 4 target must be one,
        // or the cast throws.
        switch (this.kind) {
            case 3: {
                PhotoLoveActivity activity = (PhotoLoveActivity) this.target;
                // The flag records the choice for Save. Both previews change together, so they
                // never show different modes.
                activity.grayscale = isChecked;
                PhotoLoveActivity.setGrayscale(activity.previewImage1, isChecked);
                PhotoLoveActivity.setGrayscale(activity.previewImage2, isChecked);
                break;
            }
            default: {
                PhotoLoveActivityR activity = (PhotoLoveActivityR) this.target;
                activity.grayscale = isChecked;
                PhotoLoveActivityR.setGrayscale(activity.previewImage1, isChecked);
                PhotoLoveActivityR.setGrayscale(activity.previewImage2, isChecked);
                break;
            }
        }
    }
}
