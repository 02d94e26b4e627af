package app.icons;

/**
 * One entry for picker kind 1, a name plus a drawable id.
 */
public final class IconItem {
    public final String name;
    public final int iconRes;

    public IconItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }
}
