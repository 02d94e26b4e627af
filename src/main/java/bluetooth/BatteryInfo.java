package bluetooth;

/**
 * What an earbuds or watch widget shows for a Bluetooth device: its battery level (0 to 100, or -1
 * when unknown) and the text shown beside it or in its place (the device name or a state such as
 * "Bluetooth Off").
 */
public final class BatteryInfo {
    public final int level;
    public final String text;

    /**
     * Both values are stored as given. Nothing here clamps level to 0-100 or checks text for null.
     */
    public BatteryInfo(int level, String text) {
        this.level = level;
        this.text = text;
    }
}
