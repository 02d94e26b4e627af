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
 * Shows the fixed icon set as a four-column grid using picker kind 0.
 */
public class IconPickerFragment extends Fragment {
    public RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.icon_picker_fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Four columns: the 79 icons below fill 19 full rows and leave 3 in a twentieth.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // The icons list is a field initializer, so it is already set when onCreateView runs. Kind
        // 0 requires SelectionOption elements.
        PickerAdapter adapter = new PickerAdapter(icons, new SearchCloseListener(11, this), 0);

        recyclerView.setAdapter(adapter);

        return view;
    }
    /**
     * Arrays.asList gives a fixed-size list. Adding or removing entries at runtime throws, so the
     * set can change only here. Each name matches its drawable's resource name, and list order is
     * grid order.
     */
    public final List<SelectionOption>  icons = Arrays.asList(
            new SelectionOption("browser_1_ic", R.drawable.browser_1_ic), new SelectionOption("browser_2_ic", R.drawable.browser_2_ic), new SelectionOption("browser_ic", R.drawable.browser_ic),
            new SelectionOption("emoji_1_ic", R.drawable.emoji_1_ic), new SelectionOption("emoji_2_ic", R.drawable.emoji_2_ic), new SelectionOption("emoji_3_ic", R.drawable.emoji_3_ic), new SelectionOption("emoji_4_ic", R.drawable.emoji_4_ic), new SelectionOption("emoji_5_ic", R.drawable.emoji_5_ic), new SelectionOption("emoji_6_ic", R.drawable.emoji_6_ic),
            new SelectionOption("emoji2_ic", R.drawable.emoji2_ic), new SelectionOption("fingerprint_1_ic", R.drawable.fingerprint_1_ic), new SelectionOption("fingerprint_2_ic", R.drawable.fingerprint_2_ic),
            new SelectionOption("food_1_ic", R.drawable.food_1_ic), new SelectionOption("food_2_ic", R.drawable.food_2_ic), new SelectionOption("food_3_ic", R.drawable.food_3_ic), new SelectionOption("food_4_ic", R.drawable.food_4_ic),
            new SelectionOption("hand_1_ic", R.drawable.hand_1_ic), new SelectionOption("hand_2_ic", R.drawable.hand_2_ic), new SelectionOption("hand2_ic", R.drawable.hand2_ic),
            new SelectionOption("heart_1_ic", R.drawable.heart_1_ic), new SelectionOption("heart_2_ic", R.drawable.heart_2_ic),

            new SelectionOption("play_1_ic", R.drawable.play_1_ic), new SelectionOption("play_2_ic", R.drawable.play_2_ic), new SelectionOption("play_3_ic", R.drawable.play_3_ic),
            new SelectionOption("shape_1_ic", R.drawable.shape_1_ic), new SelectionOption("shape_2_ic", R.drawable.shape_2_ic), new SelectionOption("shape_3_ic", R.drawable.shape_3_ic),
            new SelectionOption("shape1_ic", R.drawable.shape1_ic),
            new SelectionOption("animal_1_ic", R.drawable.animal_1_ic), new SelectionOption("animal_2_ic", R.drawable.animal_2_ic), new SelectionOption("animal_3_ic", R.drawable.animal_3_ic),
            new SelectionOption("animal1_ic", R.drawable.animal1_ic),
            new SelectionOption("arrow_1_ic", R.drawable.arrow_1_ic), new SelectionOption("arrow_2_ic", R.drawable.arrow_2_ic), new SelectionOption("arrow_3_ic", R.drawable.arrow_3_ic), new SelectionOption("arrow_ic", R.drawable.arrow_ic),
            new SelectionOption("asset_5_ic", R.drawable.asset_5_ic), new SelectionOption("asset_6_ic", R.drawable.asset_6_ic), new SelectionOption("asset_7_ic", R.drawable.asset_7_ic), new SelectionOption("asset_9_ic", R.drawable.asset_9_ic),
            new SelectionOption("asset_16_ic",R.drawable.asset_16_ic), new SelectionOption("asset_17_ic",R.drawable.asset_17_ic), new SelectionOption("asset_19_ic",R.drawable.asset_19_ic), new SelectionOption("asset_22_ic",R.drawable.asset_22_ic),
            new SelectionOption("asset_23_ic",R.drawable.asset_23_ic), new SelectionOption("asset_24_ic",R.drawable.asset_24_ic), new SelectionOption("asset_25_ic",R.drawable.asset_25_ic), new SelectionOption("asset_27_ic",R.drawable.asset_27_ic),
            new SelectionOption("asset_28_ic",R.drawable.asset_28_ic), new SelectionOption("asset_30_ic",R.drawable.asset_30_ic), new SelectionOption("asset_31_ic",R.drawable.asset_31_ic), new SelectionOption("asset_32_ic",R.drawable.asset_32_ic),
            new SelectionOption("asset_33_ic",R.drawable.asset_33_ic), new SelectionOption("asset_34_ic",R.drawable.asset_34_ic), new SelectionOption("asset_35_ic",R.drawable.asset_35_ic), new SelectionOption("asset_36_ic",R.drawable.asset_36_ic),
            new SelectionOption("asset_42_ic",R.drawable.asset_42_ic), new SelectionOption("asset_43_ic",R.drawable.asset_43_ic), new SelectionOption("asset_47_ic",R.drawable.asset_47_ic), new SelectionOption("asset_48_ic",R.drawable.asset_48_ic),
            new SelectionOption("asset_50_ic",R.drawable.asset_50_ic), new SelectionOption("asset_51_ic",R.drawable.asset_51_ic),
            new SelectionOption("asset_53_ic",R.drawable.asset_53_ic), new SelectionOption("asset_55_ic",R.drawable.asset_55_ic), new SelectionOption("asset_57_ic",R.drawable.asset_57_ic), new SelectionOption("asset_58_ic",R.drawable.asset_58_ic),
            new SelectionOption("asset_61_ic",R.drawable.asset_61_ic), new SelectionOption("asset_62_ic",R.drawable.asset_62_ic),
            new SelectionOption("asset_66_ic",R.drawable.asset_66_ic), new SelectionOption("asset_74_ic",R.drawable.asset_74_ic), new SelectionOption("asset_77_ic",R.drawable.asset_77_ic), new SelectionOption("asset_78_ic",R.drawable.asset_78_ic),
            new SelectionOption("asset_81_ic",R.drawable.asset_81_ic), new SelectionOption("asset_82_ic",R.drawable.asset_82_ic),
            new SelectionOption("asset_84_ic",R.drawable.asset_84_ic), new SelectionOption("asset_85_ic",R.drawable.asset_85_ic), new SelectionOption("asset_86_ic",R.drawable.asset_86_ic), new SelectionOption("asset_87_ic",R.drawable.asset_87_ic),
            new SelectionOption("asset_92_ic",R.drawable.asset_92_ic) );
}
