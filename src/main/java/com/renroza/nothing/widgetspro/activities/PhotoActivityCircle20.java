package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom20 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle20 extends PhotoActivityCircle {
}
