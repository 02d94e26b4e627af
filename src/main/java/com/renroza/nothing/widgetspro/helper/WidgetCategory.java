package com.renroza.nothing.widgetspro.helper;

/** A catalogue category: its name (the key of its widget list) and its icon drawable. */
public class WidgetCategory {
    /**
     * Immutable. The name doubles as the lookup key, so it must match that key exactly.
     */
    private final String name;
    private final int icon;

    public WidgetCategory(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
