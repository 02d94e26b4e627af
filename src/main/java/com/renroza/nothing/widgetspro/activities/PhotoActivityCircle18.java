package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom18 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle18 extends PhotoActivityCircle {
}
