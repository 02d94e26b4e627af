package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom15 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle15 extends PhotoActivityCircle {
}
