package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom25 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle25 extends PhotoActivityCircle {
}
