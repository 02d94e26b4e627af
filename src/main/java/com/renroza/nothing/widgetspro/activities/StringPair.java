package com.renroza.nothing.widgetspro.activities;

/**
 * A plain mutable pair of strings; either may be null.
 */
public final class StringPair {
    public String key;
    public String value;
}
