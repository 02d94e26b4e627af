package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom4 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle4 extends PhotoActivityCircle {
}
