package com.renroza.nothing.widgetspro.activities;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The type Gson reads a widget's bookmark list back as.
 */
public final class BookmarkListType extends TypeToken<List<model.Bookmark>> {
}
