package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom17 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle17 extends PhotoActivityCircle {
}
