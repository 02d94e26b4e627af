package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom16 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle16 extends PhotoActivityCircle {
}
