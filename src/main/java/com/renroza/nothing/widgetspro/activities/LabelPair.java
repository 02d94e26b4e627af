package com.renroza.nothing.widgetspro.activities;

/**
 * A plain text pair of a label and its value.
 */
public final class LabelPair {
        public String label;
        public String value;
    }
