package callbacks;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.renroza.nothing.widgetspro.helper.Category;

/**
 * Diffs the wallpaper categories of the picker row: same id is the same item, equal fields the
 * same contents.
 */
public final class CategoryDiffCallback extends DiffUtil.ItemCallback<Category> {
    @Override
    public boolean areItemsTheSame(@NonNull Category oldItem, @NonNull Category newItem) {
        // Identity is the id alone, so an item whose other fields change is diffed as changed, not
        // as a removal plus an insert.
        return oldItem.getCategoryId() == newItem.getCategoryId();
    }

    @Override
    public boolean areContentsTheSame(@NonNull Category oldItem, @NonNull Category newItem) {
        // This relies on Category.equals comparing the shown fields.
        return oldItem.equals(newItem);
    }
}
