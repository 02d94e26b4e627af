package app.ui.main;

import android.view.View;

import com.renroza.nothing.widgetspro.MainActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.core.app.ActivityCompat;

/**
 * Hides both buttons and shows the progress spinner, then asks for one runtime permission. Mode 0
 * asks for activity recognition with code 2002, and any other value asks for Bluetooth connect
 * with code 2001.
 */
public final class PermissionRequestClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final MaterialButton firstButton;
    public final MaterialButton secondButton;
    public final CircularProgressIndicator progressIndicator;

    public PermissionRequestClickListener(MainActivity mainActivity, MaterialButton firstButton, MaterialButton secondButton, CircularProgressIndicator circularProgressIndicator, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.progressIndicator = circularProgressIndicator;
    }

    @Override
    public final void onClick(View view) {
        CircularProgressIndicator circularProgressIndicator = this.progressIndicator;
        MaterialButton second = this.secondButton;
        MaterialButton first = this.firstButton;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                int activityNone = MainActivity.NONE;
                // The permission result handler is the only place that can restore these buttons.
                first.setVisibility(View.GONE);
                second.setVisibility(View.GONE);
                circularProgressIndicator.setVisibility(View.VISIBLE);
                ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.ACTIVITY_RECOGNITION"}, 2002);
                return;
            default:
                int bluetoothNone = MainActivity.NONE;
                first.setVisibility(View.GONE);
                second.setVisibility(View.GONE);
                circularProgressIndicator.setVisibility(View.VISIBLE);
                ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 2001);
                return;
        }
    }
}
