package app.icons;

import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renroza.nothing.widgetspro.helper.Category;

import java.util.Collections;
import java.util.List;

/**
 * One observer type for three LiveData streams, chosen by kind: 0 categories, 1 selected category
 * id, anything else error text.
 */
public final class StateObserver implements Observer {
    public final int kind;
    public final WallpapersFragment fragment;

    public StateObserver(WallpapersFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        WallpapersFragment fragment;
        int i = 0;
        switch (this.kind) {
            case 0:
                fragment = this.fragment;
                List categories = (List) value;
                // Null or empty category lists are ignored, so the picker keeps its last items.
                if (categories == null || categories.isEmpty()) {
                    return;
                }
                Log.d("WallpapersFragment", "Received categories: " + categories.size());
                // Hands the new category list to the adapter's differ
                AsyncListDiffer differ = (AsyncListDiffer) fragment.categoryAdapter.items;
                differ.submitList(categories);
                return;
            case 1:
                fragment = this.fragment;
                Integer categoryId = (Integer) value;
                // Until the differ has a list, a selected id cannot be matched and is dropped.
                if (((AsyncListDiffer) fragment.categoryAdapter.items).getCurrentList() != null) {
                    while (i < ((AsyncListDiffer) fragment.categoryAdapter.items).getCurrentList().size()) {
                        // Only the first category whose id matches is selected; with no match the
                        // selection stays unchanged.
                        if (((Category) ((AsyncListDiffer) fragment.categoryAdapter.items).getCurrentList().get(i)).getCategoryId() == categoryId.intValue()) {
                            PickerAdapter pickerAdapter2 = fragment.categoryAdapter;
                            int previousPosition = pickerAdapter2.selectedPosition;
                            pickerAdapter2.selectedPosition = i;
                            // Both the old and new positions are refreshed so the highlight moves.
                            pickerAdapter2.notifyItemChanged(previousPosition);
                            pickerAdapter2.notifyItemChanged(i);
                            return;
                        }
                        i++;
                    }
                    return;
                }
                return;
            default:
                fragment = this.fragment;
                String errorMessage = (String) value;
                // Null or empty messages are ignored.
                if (errorMessage == null || errorMessage.isEmpty()) {
                    return;
                }
                Log.e("WallpapersFragment", "Error loading wallpapers: ".concat(errorMessage));
                Toast.makeText(fragment.requireContext(), "Error: ".concat(errorMessage), Toast.LENGTH_SHORT).show();
                SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefresh;
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                fragment.loadingView.animate().alpha(0.0f).setDuration(300L).withEndAction(new ViewHideRunnable(fragment, 1)).start();
                return;
        }
    }
}
