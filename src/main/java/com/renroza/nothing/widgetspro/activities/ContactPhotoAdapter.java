package com.renroza.nothing.widgetspro.activities;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import app.widget.click.ActionClickListener;
import com.renroza.nothing.widgetspro.R;
import search.ContactFilter;
import helpers.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter serves ten host screens. The constructor chosen fixes mode, and mode decides the
 * holder type, the item class cast in binding, the click action code and the filter code. All four
 * switches must stay in step.
 */
public final class ContactPhotoAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The list the caller passed in, kept as given. Filtering reads from it and never replaces it.
     */
    public final ArrayList sourceItems;
    /**
     * The list actually bound and counted. Each constructor starts it as a separate copy of
     * sourceItems, so narrowing it leaves the source intact.
     */
    public List shownItems;
    /**
     * Mode values are 0 to 9, one per constructor. Mode 9 is reached only through the default
     * branches of every switch.
     */
    public final int mode;
    public final AppCompatActivity host;

    /**
     * Mode 0: items must be CachedValue. The click uses action code 5 and the filter uses code 1.
     */
    public ContactPhotoAdapter(ContactMassegePhotoWidgetRoundedRActivity host, ArrayList sourceItems) {
        this.mode = 0;
        this.host = host;
        this.sourceItems = sourceItems;
        this.shownItems = new ArrayList(sourceItems);
    }

    /**
     * Mode 9 has no case label of its own. It falls to default everywhere, so items must be
     * DownloadRecord, the click code is 15 and the filter code is 10.
     */
    public ContactPhotoAdapter(MassageSelectAvtivity host, ArrayList sourceItems) {
        this.mode = 9;
        this.host = host;
        this.sourceItems = sourceItems;
        this.shownItems = new ArrayList(sourceItems);
    }

    /**
     * Mode 2: items must be CityRecord.
     */
    public ContactPhotoAdapter(ContactPhotoActivity2 host, ArrayList sourceItems) {
        this.mode = 2;
        this.host = host;
        this.sourceItems = sourceItems;
        this.shownItems = new ArrayList(sourceItems);
    }

    /**
     * Mode 5: items must be WidgetRecord.
     */
    public ContactPhotoAdapter(ContactPhotoActivity3R host, ArrayList sourceItems) {
        this.mode = 5;
        this.host = host;
        this.sourceItems = sourceItems;
        this.shownItems = new ArrayList(sourceItems);
    }

    /**
     * Mode 4: items must be ContactPhotoItem3.
     */
    public ContactPhotoAdapter(ContactPhotoActivity3 host, ArrayList sourceItems) {
        this.mode = 4;
        this.host = host;
        this.sourceItems = sourceItems;
        this.shownItems = new ArrayList(sourceItems);
    }

    /**
     * Mode 3: items must be ContactInfo.
     */
    public ContactPhotoAdapter(ContactPhotoActivity2R host, ArrayList sourceItems) {
        this.mode = 3;
        this.host = host;
        this.sourceItems = sourceItems;
        this.shownItems = new ArrayList(sourceItems);
    }

    /**
     * Mode 6: items must be AppEntry.
     */
    public ContactPhotoAdapter(ContactPhotoActivity4 host, ArrayList sourceItems) {
        this.mode = 6;
        this.host = host;
        this.sourceItems = sourceItems;
        this.shownItems = new ArrayList(sourceItems);
    }

    /**
     * Mode 7: items must be AppUsageInfo2.
     */
    public ContactPhotoAdapter(ContactPhotoActivity5 host, ArrayList sourceItems) {
        this.mode = 7;
        this.host = host;
        this.sourceItems = sourceItems;
        this.shownItems = new ArrayList(sourceItems);
    }

    /**
     * Mode 1: items must be SavedLocation.
     */
    public ContactPhotoAdapter(ContactPhotoActivity host, ArrayList sourceItems) {
        this.mode = 1;
        this.host = host;
        this.sourceItems = sourceItems;
        this.shownItems = new ArrayList(sourceItems);
    }

    /**
     * Mode 8: items must be ContactInfo's sibling AppListEntry.
     */
    public ContactPhotoAdapter(ContactSelectionActivity host, ArrayList sourceItems) {
        this.mode = 8;
        this.host = host;
        this.sourceItems = sourceItems;
        this.shownItems = new ArrayList(sourceItems);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0: {
                View cardView = PrefsHelper.inflate(parent, R.layout.item_contact_photo, parent, false);
                ContactViewHolder contactViewHolder = new ContactViewHolder(cardView);
                contactViewHolder.primaryText = cardView.findViewById(R.id.primaryText);
                contactViewHolder.secondaryText = cardView.findViewById(R.id.secondaryText);
                contactViewHolder.photo = cardView.findViewById(R.id.photo);
                return contactViewHolder;
            }
            case 1: {
                View cardView = PrefsHelper.inflate(parent, R.layout.item_contact_photo, parent, false);
                AppItemViewHolder appItemViewHolder = new AppItemViewHolder(cardView);
                appItemViewHolder.titleView = cardView.findViewById(R.id.primaryText);
                appItemViewHolder.subtitleView = cardView.findViewById(R.id.secondaryText);
                appItemViewHolder.iconView = cardView.findViewById(R.id.photo);
                return appItemViewHolder;
            }
            case 2: {
                View cardView = PrefsHelper.inflate(parent, R.layout.item_contact_photo, parent, false);
                ContactPhotoHolder2 holder2 = new ContactPhotoHolder2(cardView);
                holder2.titleView = cardView.findViewById(R.id.primaryText);
                holder2.subtitleView = cardView.findViewById(R.id.secondaryText);
                holder2.iconView = cardView.findViewById(R.id.photo);
                return holder2;
            }
            case 3: {
                View cardView = PrefsHelper.inflate(parent, R.layout.item_contact_photo, parent, false);
                ItemViewHolder itemViewHolder = new ItemViewHolder(cardView);
                itemViewHolder.titleView = cardView.findViewById(R.id.primaryText);
                itemViewHolder.subtitleView = cardView.findViewById(R.id.secondaryText);
                itemViewHolder.iconView = cardView.findViewById(R.id.photo);
                return itemViewHolder;
            }
            case 4: {
                View cardView = PrefsHelper.inflate(parent, R.layout.item_contact_photo, parent, false);
                ContactPhotoHolder3 holder3 = new ContactPhotoHolder3(cardView);
                holder3.titleView = cardView.findViewById(R.id.primaryText);
                holder3.subtitleView = cardView.findViewById(R.id.secondaryText);
                holder3.photoView = cardView.findViewById(R.id.photo);
                return holder3;
            }
            case 5: {
                View cardView = PrefsHelper.inflate(parent, R.layout.item_contact_photo, parent, false);
                AppViewHolder appViewHolder = new AppViewHolder(cardView);
                appViewHolder.titleText = cardView.findViewById(R.id.primaryText);
                appViewHolder.subtitleText = cardView.findViewById(R.id.secondaryText);
                appViewHolder.iconImage = cardView.findViewById(R.id.photo);
                return appViewHolder;
            }
            case 6: {
                View cardView = PrefsHelper.inflate(parent, R.layout.item_contact_photo, parent, false);
                ItemViewHolder2 itemViewHolder2 = new ItemViewHolder2(cardView);
                itemViewHolder2.titleView = cardView.findViewById(R.id.primaryText);
                itemViewHolder2.subtitleView = cardView.findViewById(R.id.secondaryText);
                itemViewHolder2.iconView = cardView.findViewById(R.id.photo);
                return itemViewHolder2;
            }
            case 7: {
                View cardView = PrefsHelper.inflate(parent, R.layout.item_contact_photo, parent, false);
                WidgetViewHolder widgetViewHolder = new WidgetViewHolder(cardView);
                widgetViewHolder.titleView = cardView.findViewById(R.id.primaryText);
                widgetViewHolder.subtitleView = cardView.findViewById(R.id.secondaryText);
                widgetViewHolder.iconView = cardView.findViewById(R.id.photo);
                return widgetViewHolder;
            }
            case 8: {
                View cardView = PrefsHelper.inflate(parent, R.layout.item_contact_photo, parent, false);
                WidgetViewHolderAlt widgetViewHolderAlt = new WidgetViewHolderAlt(cardView);
                widgetViewHolderAlt.titleView = cardView.findViewById(R.id.primaryText);
                widgetViewHolderAlt.subtitleView = cardView.findViewById(R.id.secondaryText);
                widgetViewHolderAlt.iconView = cardView.findViewById(R.id.photo);
                return widgetViewHolderAlt;
            }
            // Reached by mode 9.
            default: {
                View cardView = PrefsHelper.inflate(parent, R.layout.item_contact_photo, parent, false);
                ShapeableItemHolder shapeableItemHolder = new ShapeableItemHolder(cardView);
                shapeableItemHolder.titleView = cardView.findViewById(R.id.primaryText);
                shapeableItemHolder.subtitleView = cardView.findViewById(R.id.secondaryText);
                shapeableItemHolder.iconView = cardView.findViewById(R.id.photo);
                return shapeableItemHolder;
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (this.mode) {
            case 0: {
                ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
                // position indexes shownItems, the filtered list, not sourceItems.
                final CachedValue cached = (CachedValue) this.shownItems.get(position);
                contactViewHolder.primaryText.setText(cached.key);
                contactViewHolder.secondaryText.setText(cached.value);
                AppCompatImageView photo = contactViewHolder.photo;
                String photoUrl = cached.label;
                // A null photo string shows the fallback drawable. Without this branch the image
                // view would keep a stale picture from a recycled row.
                if (photoUrl != null) {
                    try {
                        // Failures raised while parsing or loading fall back to the same drawable,
                        // so one bad URI does not crash the list.
                        photo.setImageURI(Uri.parse(photoUrl));
                    } catch (Exception e) {
                        photo.setImageResource(R.drawable.ic_contact_placeholder);
                        Log.e("ContactMassegePhotoWidgetRoundedRActivity", "Error loading contact photo", e);
                    }
                } else {
                    photo.setImageResource(R.drawable.ic_contact_placeholder);
                }
                // The action code selects the click behaviour inside ActionClickListener. Each
                // mode passes a different code, from 5 to 15.
                holder.itemView.setOnClickListener(new ActionClickListener(5, this, cached));
                return;
            }
            case 1: {
                AppItemViewHolder appItemViewHolder = (AppItemViewHolder) holder;
                final SavedLocation saved = (SavedLocation) this.shownItems.get(position);
                appItemViewHolder.titleView.setText(saved.name);
                appItemViewHolder.subtitleView.setText(saved.region);
                AppCompatImageView iconView = appItemViewHolder.iconView;
                String countryUrl = saved.country;
                if (countryUrl != null) {
                    try {
                        iconView.setImageURI(Uri.parse(countryUrl));
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_contact_placeholder);
                        Log.e("ContactPhotoActivity", "Error loading contact photo", e);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_contact_placeholder);
                }
                holder.itemView.setOnClickListener(new ActionClickListener(6, this, saved));
                return;
            }
            case 2: {
                ContactPhotoHolder2 holder2 = (ContactPhotoHolder2) holder;
                final CityRecord cityRecord = (CityRecord) this.shownItems.get(position);
                holder2.titleView.setText(cityRecord.name);
                holder2.subtitleView.setText(cityRecord.region);
                AppCompatImageView iconView = holder2.iconView;
                String countryUrl = cityRecord.country;
                if (countryUrl != null) {
                    try {
                        iconView.setImageURI(Uri.parse(countryUrl));
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_contact_placeholder);
                        Log.e("ContactPhotoActivity2", "Error loading contact photo", e);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_contact_placeholder);
                }
                holder.itemView.setOnClickListener(new ActionClickListener(7, this, cityRecord));
                return;
            }
            case 3: {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                final ContactInfo contact = (ContactInfo) this.shownItems.get(position);
                itemViewHolder.titleView.setText(contact.name);
                itemViewHolder.subtitleView.setText(contact.phoneNumber);
                AppCompatImageView iconView = itemViewHolder.iconView;
                String uriStr = contact.photoUri;
                if (uriStr != null) {
                    try {
                        iconView.setImageURI(Uri.parse(uriStr));
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_contact_placeholder);
                        Log.e("ContactPhotoActivity2", "Error loading contact photo", e);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_contact_placeholder);
                }
                holder.itemView.setOnClickListener(new ActionClickListener(8, this, contact));
                return;
            }
            case 4: {
                ContactPhotoHolder3 holder3 = (ContactPhotoHolder3) holder;
                final ContactPhotoItem3 item3 = (ContactPhotoItem3) this.shownItems.get(position);
                holder3.titleView.setText(item3.name);
                holder3.subtitleView.setText(item3.phoneNumber);
                AppCompatImageView iconView = holder3.photoView;
                String uriStr = item3.photoUri;
                if (uriStr != null) {
                    try {
                        iconView.setImageURI(Uri.parse(uriStr));
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_contact_placeholder);
                        Log.e("ContactPhotoActivity3", "Error loading contact photo", e);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_contact_placeholder);
                }
                holder.itemView.setOnClickListener(new ActionClickListener(9, this, item3));
                return;
            }
            case 5: {
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                final WidgetRecord widgetRecord = (WidgetRecord) this.shownItems.get(position);
                appViewHolder.titleText.setText(widgetRecord.title);
                appViewHolder.subtitleText.setText(widgetRecord.packageName);
                AppCompatImageView iconView = appViewHolder.iconImage;
                String imagePath = widgetRecord.imagePath;
                if (imagePath != null) {
                    try {
                        iconView.setImageURI(Uri.parse(imagePath));
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_contact_placeholder);
                        Log.e("ContactPhotoActivity3R", "Error loading contact photo", e);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_contact_placeholder);
                }
                holder.itemView.setOnClickListener(new ActionClickListener(10, this, widgetRecord));
                return;
            }
            case 6: {
                ItemViewHolder2 holder2 = (ItemViewHolder2) holder;
                final AppEntry appEntry = (AppEntry) this.shownItems.get(position);
                holder2.titleView.setText(appEntry.label);
                holder2.subtitleView.setText(appEntry.packageName);
                AppCompatImageView iconView = holder2.iconView;
                String activityName = appEntry.activityName;
                if (activityName != null) {
                    try {
                        iconView.setImageURI(Uri.parse(activityName));
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_contact_placeholder);
                        Log.e("ContactPhotoActivity4", "Error loading contact photo", e);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_contact_placeholder);
                }
                holder.itemView.setOnClickListener(new ActionClickListener(11, this, appEntry));
                return;
            }
            case 7: {
                WidgetViewHolder widgetViewHolder = (WidgetViewHolder) holder;
                final AppUsageInfo2 usageInfo = (AppUsageInfo2) this.shownItems.get(position);
                // In this mode the title shows packageName and the subtitle shows appName.
                widgetViewHolder.titleView.setText(usageInfo.packageName);
                widgetViewHolder.subtitleView.setText(usageInfo.appName);
                AppCompatImageView iconView = widgetViewHolder.iconView;
                String iconUri = usageInfo.iconUri;
                if (iconUri != null) {
                    try {
                        iconView.setImageURI(Uri.parse(iconUri));
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_contact_placeholder);
                        Log.e("ContactPhotoActivity5", "Error loading contact photo", e);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_contact_placeholder);
                }
                holder.itemView.setOnClickListener(new ActionClickListener(12, this, usageInfo));
                return;
            }
            case 8: {
                WidgetViewHolderAlt widgetViewHolderAlt = (WidgetViewHolderAlt) holder;
                final AppListEntry appListEntry = (AppListEntry) this.shownItems.get(position);
                widgetViewHolderAlt.titleView.setText(appListEntry.label);
                widgetViewHolderAlt.subtitleView.setText(appListEntry.packageName);
                AppCompatImageView iconView = widgetViewHolderAlt.iconView;
                String className = appListEntry.className;
                if (className != null) {
                    try {
                        iconView.setImageURI(Uri.parse(className));
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_contact_placeholder);
                        Log.e("ContactSelectionActivity", "Error loading contact photo", e);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_contact_placeholder);
                }
                holder.itemView.setOnClickListener(new ActionClickListener(13, this, appListEntry));
                return;
            }
            // Reached by mode 9. The click code here is 15, not 14.
            default: {
                ShapeableItemHolder holderShapeable = (ShapeableItemHolder) holder;
                final DownloadRecord downloadRecord = (DownloadRecord) this.shownItems.get(position);
                holderShapeable.titleView.setText(downloadRecord.name);
                holderShapeable.subtitleView.setText(downloadRecord.url);
                AppCompatImageView iconView = holderShapeable.iconView;
                String path = downloadRecord.path;
                if (path != null) {
                    try {
                        iconView.setImageURI(Uri.parse(path));
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_contact_placeholder);
                        Log.e("MassageSelectAvtivity", "Error loading contact photo", e);
                    }
                } else {
                    iconView.setImageResource(R.drawable.ic_contact_placeholder);
                }
                holder.itemView.setOnClickListener(new ActionClickListener(15, this, downloadRecord));
                return;
            }
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                return this.shownItems.size();
            case 1:
                return this.shownItems.size();
            case 2:
                return this.shownItems.size();
            case 3:
                return this.shownItems.size();
            case 4:
                return this.shownItems.size();
            case 5:
                return this.shownItems.size();
            case 6:
                return this.shownItems.size();
            case 7:
                return this.shownItems.size();
            case 8:
                return this.shownItems.size();
            default:
                return this.shownItems.size();
        }
    }

    @Override
    public final Filter getFilter() {
        switch (this.mode) {
            case 0:
                return new ContactFilter(this, 1);
            case 1:
                return new ContactFilter(this, 2);
            case 2:
                return new ContactFilter(this, 3);
            case 3:
                return new ContactFilter(this, 4);
            case 4:
                return new ContactFilter(this, 5);
            case 5:
                return new ContactFilter(this, 6);
            case 6:
                return new ContactFilter(this, 7);
            case 7:
                return new ContactFilter(this, 8);
            case 8:
                return new ContactFilter(this, 9);
            default:
                return new ContactFilter(this, 10);
        }
    }
}
