package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustomR widget: the photo screen, opened from that widget. */
public class PhotoActivityCircleR extends PhotoActivityCircle {
}
