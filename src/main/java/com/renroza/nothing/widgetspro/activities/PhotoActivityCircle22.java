package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom22 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle22 extends PhotoActivityCircle {
}
