package app.icons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.services.SearchCloseListener;
import com.renroza.nothing.widgetspro.R;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a fixed emoji set as a four-column grid using picker kind 3; a tap goes to
 * OptionClickListener kind 3, which records the emoji itself in WidgetCustomAppConfigActivityResp.
 */
public class EmojiPickerFragment2 extends Fragment {
    /**
     * Assigned in onCreateView; it is null until then.
     */
    public RecyclerView recyclerView;

    /** The first entry is the screens' default icon. */
    public final List<String> emojis = Arrays.asList(
            "\uD83D\uDE00", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE01", "\uD83D\uDE06", "\uD83D\uDE05", "\uD83D\uDE02", "\uD83D\uDE0A",
            "\uD83D\uDE07", "\uD83D\uDE09", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE0E", "\uD83E\uDD14", "\uD83D\uDE34", "\uD83D\uDE31",
            "\u2764\uFE0F", "\uD83D\uDC4D", "\uD83D\uDC4B", "\uD83D\uDE4F", "\uD83D\uDD25", "\u2B50", "\uD83C\uDF19", "\u2600\uFE0F",
            "\uD83C\uDFB5", "\uD83D\uDCF7", "\uD83D\uDCF1", "\uD83D\uDCAC", "\uD83C\uDFAE", "\uD83D\uDED2", "\uD83C\uDFE0", "\u2708\uFE0F");

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would fail.
        View view = inflater.inflate(R.layout.icon_picker_fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        // With four columns, the 32 emoji fill exactly eight rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Picker kind 3 must match OptionClickListener kind 3, which stores the choice in
        // WidgetCustomAppConfigActivityResp. EmojiPickerFragment uses 2.
        recyclerView.setAdapter(new PickerAdapter(emojis, new SearchCloseListener(14, this), 3));

        return view;
    }
}
