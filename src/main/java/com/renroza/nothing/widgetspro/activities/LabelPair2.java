package com.renroza.nothing.widgetspro.activities;

/**
 * One launchable app: the label shown to the user and its package name.
 */
public final class LabelPair2 {
    public String label;
    public String packageName;
}
