package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom21 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle21 extends PhotoActivityCircle {
}
