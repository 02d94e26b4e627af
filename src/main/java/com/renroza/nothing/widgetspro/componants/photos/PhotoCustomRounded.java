package com.renroza.nothing.widgetspro.componants.photos;

import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleRounded;

/** Resizable photo widget (catalogue: "Photo (Resp.)"): the PhotoCustom widget under its own provider. */
public class PhotoCustomRounded extends PhotoCustom {
    /**
     * Only the configuration screen a tap opens is overridden; all drawing is PhotoCustom's.
     */
    @Override
    protected Class<?> configScreen() {
        return PhotoActivityCircleRounded.class;
    }
}
