package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom8 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle8 extends PhotoActivityCircle {
}
