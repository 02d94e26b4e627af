package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustomRounded widget: the photo screen, opened from that widget. */
public class PhotoActivityCircleRounded extends PhotoActivityCircle {
    /** Read (and ignored) by this screen's posted tasks, as DEFAULT_VALUE is by PhotoActivityCircle's. */
    public static final int CLASS_MARKER = 0;
}
