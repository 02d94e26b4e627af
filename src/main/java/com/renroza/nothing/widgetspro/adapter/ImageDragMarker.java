package com.renroza.nothing.widgetspro.adapter;

/**
 * Marker interface implemented by {@link LocalImageAdapter}.
 */
public interface ImageDragMarker {
}
