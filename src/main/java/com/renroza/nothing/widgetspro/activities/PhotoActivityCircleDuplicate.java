package com.renroza.nothing.widgetspro.activities;

/** Configuration screen of the PhotoCustomDuplicate widget: the photo screen, opened from that widget. */
public class PhotoActivityCircleDuplicate extends PhotoActivityCircle {
}
