package com.renroza.nothing.widgetspro.helper;

/**
 * One widget in the catalogue: display name, preview drawable, grid size ("2x2"), size class
 * ("small", "mid", ...), provider class, the permission key it needs (or null), and whether its
 * preview takes the full row.
 */
public class WidgetItem {
    /**
     * Immutable. previewLayout is a resource id. A null requiredPermission means no permission is
     * needed.
     */
    private final String name;
    private final int previewLayout;
    private final String size;
    private final String sizeStr;
    private final Class<?> widgetClass;
    private final String requiredPermission;
    private final boolean showFullWidth;

    /**
     * Same as the full constructor, with showFullWidth false.
     */
    public WidgetItem(String name, int previewLayout, String size, String sizeStr, Class<?> widgetClass, String requiredPermission) {
        this(name, previewLayout, size, sizeStr, widgetClass, requiredPermission, false);
    }

    public WidgetItem(String name, int previewLayout, String size, String sizeStr, Class<?> widgetClass, String requiredPermission, boolean showFullWidth) {
        this.name = name;
        this.previewLayout = previewLayout;
        this.size = size;
        this.sizeStr = sizeStr;
        this.widgetClass = widgetClass;
        this.requiredPermission = requiredPermission;
        this.showFullWidth = showFullWidth;
    }

    public String getName() {
        return name;
    }

    public int getPreviewLayout() {
        return previewLayout;
    }

    public String getSize() {
        return size;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public Class<?> getWidgetClass() {
        return widgetClass;
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }

    public boolean isShowFullWidth() {
        return showFullWidth;
    }
}
