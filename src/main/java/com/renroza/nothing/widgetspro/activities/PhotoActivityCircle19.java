package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom19 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle19 extends PhotoActivityCircle {
}
