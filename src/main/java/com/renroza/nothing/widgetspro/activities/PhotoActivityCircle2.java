package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom2 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle2 extends PhotoActivityCircle {
}
