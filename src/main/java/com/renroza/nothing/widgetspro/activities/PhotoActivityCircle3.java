package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom3 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle3 extends PhotoActivityCircle {
}
