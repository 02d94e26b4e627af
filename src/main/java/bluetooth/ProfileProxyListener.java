package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * Collects the addresses of the devices connected through a Bluetooth profile proxy. The earbuds
 * and watch widgets request the proxy with BluetoothAdapter.getProfileProxy, then wait on the lock
 * (with a timeout); when the proxy connects, the addresses go into the shared set, the proxy is
 * closed and the waiting thread is woken.
 */
public final class ProfileProxyListener implements BluetoothProfile.ServiceListener {
    private static final String TAG = "ProfileProxyListener";

    private final Set<String> addresses;
    private final BluetoothAdapter adapter;
    private final Object lock;
    /** Which widget asked, for the log. */
    private final int caller;

    public ProfileProxyListener(Context context, Set<String> addresses, BluetoothAdapter adapter, Object lock, int caller) {
        this.addresses = addresses;
        this.adapter = adapter;
        this.lock = lock;
        this.caller = caller;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        try {
            for (BluetoothDevice device : proxy.getConnectedDevices()) {
                addresses.add(device.getAddress());
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No Bluetooth permission to list profile " + profile + " devices (caller " + caller + ")", e);
        } finally {
            adapter.closeProfileProxy(profile, proxy);
            synchronized (lock) {
                // The addresses are added before this synchronized notify, so a thread that wakes
                // and takes the lock sees them all. notifyAll wakes every thread waiting on the
                // shared lock.
                lock.notifyAll();
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        // A disconnect also wakes the waiters, who go on with whatever addresses were gathered
        // instead of waiting out the timeout.
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
