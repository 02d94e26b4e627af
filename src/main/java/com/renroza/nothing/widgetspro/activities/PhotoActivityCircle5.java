package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom5 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle5 extends PhotoActivityCircle {
}
