package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom23 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle23 extends PhotoActivityCircle {
}
