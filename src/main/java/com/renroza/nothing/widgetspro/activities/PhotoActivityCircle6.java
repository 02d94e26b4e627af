package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom6 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle6 extends PhotoActivityCircle {
}
