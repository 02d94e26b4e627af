package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom13 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle13 extends PhotoActivityCircle {
}
