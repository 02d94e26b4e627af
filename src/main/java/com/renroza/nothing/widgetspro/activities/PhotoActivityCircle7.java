package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom7 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle7 extends PhotoActivityCircle {
}
