package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom24 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle24 extends PhotoActivityCircle {
}
