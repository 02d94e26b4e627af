package com.renroza.nothing.widgetspro.componants.photos;

/** Resizable photo widget (catalogue: "Photo (Resp.)"): the PhotoCustom widget under its own provider. */
public class PhotoCustomRounded extends PhotoCustom {
}
