package com.renroza.nothing.widgetspro.activities;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.icons.EmojiPickerFragment;
import app.icons.EmojiPickerFragment2;
import app.icons.IconPickerFragment;
import app.icons.IconPickerFragment2;
import app.icons.PhotoFragmentRN;
import app.icons.PhotoFragmentResp;
import app.icons.WidgetCatalog;
import app.icons.WidgetCategoryList;

/**
 * The pages of a tabbed screen, by kind: 0 the custom launcher screen (WidgetCustomAppConfigActivityRN:
 * emoji, bundled icons, own photo — its savedType "emoji", "custom", "photo"), 1 its Resp twin, 2 the widget list
 * (WidgetListActivity: the widgets, their R twins).
 */
public final class TabPagerAdapter extends FragmentStateAdapter {
    public final int kind;

    public TabPagerAdapter(int kind, FragmentActivity activity) {
        super(activity);
        this.kind = kind;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Kinds 0 and 1 map position 0 to emoji, position 1 to icons and any other position to
        // photo. Any kind other than 0 or 1 builds the widget list.
        switch (kind) {
            case 0:
                // FragmentStateAdapter needs a new fragment on every call, never a kept one.
                return position == 0 ? new EmojiPickerFragment() : position == 1 ? new IconPickerFragment() : new PhotoFragmentRN();
            case 1:
                return position == 0 ? new EmojiPickerFragment2() : position == 1 ? new IconPickerFragment2() : new PhotoFragmentResp();
            default:
                return position == 0 ? new WidgetCatalog() : new WidgetCategoryList();
        }
    }

    @Override
    public int getItemCount() {
        // This count must match the branches of createFragment. Only kind 2 has two pages; every
        // other kind has three.
        return kind == 2 ? 2 : 3;
    }
}
