package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom14 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle14 extends PhotoActivityCircle {
}
