package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom28 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle28 extends PhotoActivityCircle {
}
