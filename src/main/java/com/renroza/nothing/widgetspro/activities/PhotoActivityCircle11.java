package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustom11 widget: the photo screen, opened from that widget. */
public class PhotoActivityCircle11 extends PhotoActivityCircle {
}
