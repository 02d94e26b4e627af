package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom10 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle10 extends PhotoActivityCircle {
}
