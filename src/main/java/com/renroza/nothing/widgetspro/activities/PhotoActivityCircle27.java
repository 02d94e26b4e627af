package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom27 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle27 extends PhotoActivityCircle {
}
