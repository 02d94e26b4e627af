package app.icons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.CategoryDiffCallback;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.adapter.CategoryViewHolder;
import com.renroza.nothing.widgetspro.adapter.SelectionListener;
import com.renroza.nothing.widgetspro.helper.Category;
import com.renroza.nothing.widgetspro.helper.Shape;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.imageview.ShapeableImageView;

import androidx.core.content.ContextCompat;

import helpers.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance serves exactly one list shape, fixed by viewType, so every switch below must cast
 * items the same way for the same case. Adding a kind means adding a matching case to
 * onCreateViewHolder, onBindViewHolder and getItemCount, or the default shape branch will try to
 * cast the wrong list.
 */
public final class PickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Layout kind chosen at construction: 0-3 simple pickers, 4 categories, anything else shapes
    public final int viewType;
    /**
     * Holds a List for kinds 0-3, an AsyncListDiffer for kind 4 and an ArrayList of Shape for the
     * default. The declared type is Object, so a mismatch shows up only as a ClassCastException at
     * bind or count time.
     */
    public final Object items;
    /**
     * Compared against the adapter position in every bind. A value outside the list range leaves
     * no item highlighted.
     */
    public int selectedPosition;
    public final Object host;


    /**
     * The category constructor always produces kind 4, backed by an asynchronous differ rather
     * than a fixed list.
     */
    public PickerAdapter(StateHolder stateHolder) {
        this.viewType = 4;
        CategoryDiffCallback diffUtilCallback = new CategoryDiffCallback();
        AdapterListUpdateCallback updateCallback = new AdapterListUpdateCallback(this);
        // Categories are diffed on a shared background executor (the builder's pool of two
        // threads, created once and reused by later adapters).
        AsyncDifferConfig config = new AsyncDifferConfig.Builder(diffUtilCallback).build();
        // The differ reports changes through updateCallback, which notifies this adapter, so item
        // counts and binds read the differ's current list.
        AsyncListDiffer listDiffer = new AsyncListDiffer(updateCallback, config);
        this.items = listDiffer;
        this.selectedPosition = 0;
        this.host = stateHolder;
    }
    /**
     * The shapes picker starts with position 10 selected. If there are fewer than 11 shapes,
     * nothing is highlighted at first.
     */
    public PickerAdapter(ArrayList<Shape> shapes, SelectionListener listener) {
        this.viewType = 5;
        this.selectedPosition = 10;
        this.items = shapes ;
        this.host = listener;
    }
    /**
     * Kinds 0-3 expect the element types used in onBindViewHolder: SelectionOption for 0, IconItem
     * for 1, and String for 2 and 3. The context argument is stored as the listener.
     */
    public PickerAdapter(List<?> options, Object context, int viewType) {
        this.viewType = viewType;
        this.selectedPosition = 0;
        this.items = options ;
        this.host = context;
    }



    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The switch is on the adapter's own kind, not the per-item viewType parameter, so all
        // rows in one adapter share a layout.
        switch (this.viewType) {
            case 0: {
                View v = PrefsHelper.inflate(parent, R.layout.icon_picker_items, parent, false);
                ImageViewHolder vh = new ImageViewHolder(v);
                vh.imageView = v.findViewById(R.id.icon);
                return vh;
            }
            case 1: {
                View v = PrefsHelper.inflate(parent, R.layout.icon_picker_items, parent, false);
                IconViewHolder vh = new IconViewHolder(v);
                vh.icon  = v.findViewById(R.id.icon);
                return vh;
            }
            case 2: {
                View v = PrefsHelper.inflate(parent, R.layout.text_picker_items,  parent, false);
                LabelHolder vh = new LabelHolder(v);
                vh.label = v.findViewById(R.id.text);
                return vh;
            }
            case 3: {
                View v = PrefsHelper.inflate(parent, R.layout.text_picker_items,  parent, false);
                TitleHolder vh = new TitleHolder(v);
                vh.label = v.findViewById(R.id.text);
                return vh;
            }
            case 4: {
                View v = PrefsHelper.inflate(parent, R.layout.category_item_layout, parent, false);
                return    new  com.renroza.nothing.widgetspro.adapter.IconViewHolder(this, v);
            }
            default: {
                View v = PrefsHelper.inflate(parent, R.layout.sample_item, parent, false);
               return   new CategoryViewHolder(v);
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.viewType) {
            case 0: {
                ImageViewHolder image =(ImageViewHolder) holder;
                List<SelectionOption> options =(List<SelectionOption> ) items;
                SelectionOption option = options.get(position);
                // The drawable resource id comes from the option's position field.
                image.imageView.setImageResource(option.position);

                // Highlight the selected item
                int background = (position == selectedPosition) ? R.drawable.roundcornr_featuer_card_1 : R.drawable.roundcornr_ats_alpha_3_item_bg;
                holder.itemView.setBackgroundResource(background);

                // The click handler captures the bind-time position. If the row is rebound after a
                // list change, it gets a new handler with the updated index.
                holder.itemView.setOnClickListener(new OptionClickListener(this, position, option, 0));



                break;
            }
            case 1: {
                IconViewHolder icon = (IconViewHolder)  holder;
                List<IconItem> iconItems = (List<IconItem>) items;
                IconItem iconItem = iconItems.get(position);
                icon.icon.setImageResource(iconItem.iconRes);
                // Highlight the selected item
                int background = (position == selectedPosition) ? R.drawable.roundcornr_featuer_card_1 : R.drawable.roundcornr_ats_alpha_3_item_bg;
                holder.itemView.setBackgroundResource(background);

                holder.itemView.setOnClickListener(new OptionClickListener(this, position, iconItem, 1));




                break;
            }
            case 2: {
                LabelHolder icon = (LabelHolder)  holder;
                List<String> labels = (List<String>) items;
                String iconItem = labels.get(position);
                icon.label.setText(iconItem);

                // Highlight the selected item
                int background = (position == selectedPosition) ? R.drawable.roundcornr_featuer_card_1 : R.drawable.roundcornr_ats_alpha_3_item_bg;
                holder.itemView.setBackgroundResource(background);

                holder.itemView.setOnClickListener(new OptionClickListener(this, position, iconItem, 2));




                break;
            }

            case 3: {
                TitleHolder icon = (TitleHolder) holder;
                List<String> labels = (List<String>) items;
                String iconItem = labels.get(position);
                icon.label.setText(iconItem);

                // Highlight the selected item
                int background = (position == selectedPosition) ? R.drawable.roundcornr_featuer_card_1 : R.drawable.roundcornr_ats_alpha_3_item_bg;
                holder.itemView.setBackgroundResource(background);

                holder.itemView.setOnClickListener(new OptionClickListener(this, position, iconItem, 3));




                break;
            }
            case 4: {
                com.renroza.nothing.widgetspro.adapter.IconViewHolder categoryHolder = (com.renroza.nothing.widgetspro.adapter.IconViewHolder) holder;
                AsyncListDiffer listDiffer = (AsyncListDiffer) items;
                // Reads the differ's current list, which can be replaced once a background diff
                // finishes, so position must come from the same list that getItemCount reports.
                Category item = (Category) listDiffer.getCurrentList().get(position);
                boolean isSelected = position == selectedPosition ;
                categoryHolder.title.setText(item.getCategoryName());
                ShapeableImageView image = categoryHolder.icon;
                // Category id 0 gets a fixed local image and tint instead of a remote load, so it
                // shows even without a category image.
                if (item.getCategoryId() == 0) {
                    image.setImageResource(R.drawable.ic_category_all);
                    image.setBackgroundTintList(ContextCompat.getColorStateList(categoryHolder.itemView.getContext(), R.color.bg_color_2_dark));
                } else {
                    RequestOptions options = new RequestOptions().transform(new CenterCrop());
                    Context context = categoryHolder.itemView.getContext();
                    // Other categories load categoryImage through Glide with a transformation
                    // applied, into the shapeable image.
                    RequestManager requestManager = Glide.with(context);
                    String categoryImage = item.getCategoryImage();
                    requestManager.asDrawable()
                            .load(categoryImage).apply(options).into(image);
                }
                // INVISIBLE rather than GONE keeps the row size the same whether or not it is
                // selected.
                categoryHolder.divider.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                // Elevation is reset on every bind so a recycled row doesn't keep a previous
                // selection's lift.
                categoryHolder.itemView.setElevation(isSelected ? 8.0F : 2.0F);
                break;
            }
            default: {

                CategoryViewHolder categoryHolder = (CategoryViewHolder)  holder;
                {
                    ArrayList<Shape> categories = (ArrayList<Shape>) items;
                    Shape category = categories.get(position);
                    categoryHolder.label.setText(category.getName());
                    categoryHolder.icon.setImageDrawable(category.getIcon());

                    // Highlight selected item border
                    boolean isSelected = (position == selectedPosition);
                    // Stroke and background colors swap the two palette colors: a selected card
                    // takes the other list's background, so the selected state stays visible.
                    categoryHolder.card.setStrokeWidth(isSelected ? 3 : 1);
                    categoryHolder.card.setStrokeColor(isSelected
                            ? categoryHolder.itemView.getContext().getResources()
                                .getColor(R.color.bg_sub_feature_list, null)
                            : categoryHolder.itemView.getContext().getResources()
                                .getColor(R.color.bg_feature_list, null));
                    categoryHolder.card.setCardBackgroundColor(isSelected
                            ? ColorStateList.valueOf(categoryHolder.itemView.getContext().getResources()
                            .getColor(R.color.bg_feature_list, null))
                            : ColorStateList.valueOf(categoryHolder.itemView.getContext().getResources()
                            .getColor(R.color.bg_sub_feature_list, null)));

                    // Shape rows pass kind 4 to ItemClickListener, not the adapter's own viewType
                    // of 5.
                    categoryHolder.itemView.setOnClickListener(new OptionClickListener(this, position, category, 4));

                }

                break;
            }
        }
    }

    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0: return ((List<?>) items).size();
            case 1: return ((List<?>) items).size();
            case 2: return ((List<?>) items).size();
            case 3: return ((List<?>) items).size();
            // Kind 4 counts the differ's current list, which stays consistent with the bind in
            // case 4.
            case 4: return ((AsyncListDiffer) items).getCurrentList().size();
            default: return ((ArrayList<?>) items).size();
        }
    }
}
