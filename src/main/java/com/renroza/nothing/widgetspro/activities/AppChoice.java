package com.renroza.nothing.widgetspro.activities;

/** Maps human-readable app label to its package name */
public final class AppChoice {
    /**
     * Label shown to the user for the package below.
     */
    public String label;
    public String packageName;
}
