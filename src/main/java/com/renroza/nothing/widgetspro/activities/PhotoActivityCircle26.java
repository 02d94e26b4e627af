package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom26 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle26 extends PhotoActivityCircle {
}
