package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom9 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle9 extends PhotoActivityCircle {
}
