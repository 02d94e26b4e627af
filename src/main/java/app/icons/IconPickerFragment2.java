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
 * Grid of bundled drawable icons (picker kind 1); tapping one selects it for the Resp custom
 * launcher screen.
 */
public class IconPickerFragment2 extends Fragment {
    
    /**
     * Assigned anew on each onCreateView, so it refers to the current view hierarchy only between
     * view creation and destruction.
     */
    public RecyclerView iconList;
    public final List<IconItem> icons;
    
    public IconPickerFragment2() {
        // Arrays.asList gives a fixed-size list: entries can be replaced but not added or removed,
        // so the icon set is fixed when the fragment is built. Grid order follows this list,
        // grouped by the commented categories.
        icons = Arrays.asList(
                /* Browsers */
                new IconItem("browser_1_ic", R.drawable.browser_1_ic),
                new IconItem("browser_2_ic", R.drawable.browser_2_ic),
                new IconItem("browser_ic", R.drawable.browser_ic),
                
                /* Emojis */
                new IconItem("emoji_1_ic", R.drawable.emoji_1_ic),
                new IconItem("emoji_2_ic", R.drawable.emoji_2_ic),
                new IconItem("emoji_3_ic", R.drawable.emoji_3_ic),
                new IconItem("emoji_4_ic", R.drawable.emoji_4_ic),
                new IconItem("emoji_5_ic", R.drawable.emoji_5_ic),
                new IconItem("emoji_6_ic", R.drawable.emoji_6_ic),
                new IconItem("emoji2_ic", R.drawable.emoji2_ic),
                
                /* Fingerprints */
                new IconItem("fingerprint_1_ic", R.drawable.fingerprint_1_ic),
                new IconItem("fingerprint_2_ic", R.drawable.fingerprint_2_ic),
                
                /* Food */
                new IconItem("food_1_ic", R.drawable.food_1_ic),
                new IconItem("food_2_ic", R.drawable.food_2_ic),
                new IconItem("food_3_ic", R.drawable.food_3_ic),
                new IconItem("food_4_ic", R.drawable.food_4_ic),
                
                /* Hands */
                new IconItem("hand_1_ic", R.drawable.hand_1_ic),
                new IconItem("hand_2_ic", R.drawable.hand_2_ic),
                new IconItem("hand2_ic", R.drawable.hand2_ic),
                
                /* Hearts */
                new IconItem("heart_1_ic", R.drawable.heart_1_ic),
                new IconItem("heart_2_ic", R.drawable.heart_2_ic),
                
                /* Play */
                new IconItem("play_1_ic", R.drawable.play_1_ic),
                new IconItem("play_2_ic", R.drawable.play_2_ic),
                new IconItem("play_3_ic", R.drawable.play_3_ic),
                
                /* Shapes */
                new IconItem("shape_1_ic", R.drawable.shape_1_ic),
                new IconItem("shape_2_ic", R.drawable.shape_2_ic),
                new IconItem("shape_3_ic", R.drawable.shape_3_ic),
                new IconItem("shape1_ic", R.drawable.shape1_ic),
                
                /* Animals */
                new IconItem("animal_1_ic", R.drawable.animal_1_ic),
                new IconItem("animal_2_ic", R.drawable.animal_2_ic),
                new IconItem("animal_3_ic", R.drawable.animal_3_ic),
                new IconItem("animal1_ic", R.drawable.animal1_ic),
                
                /* Arrows */
                new IconItem("arrow_1_ic", R.drawable.arrow_1_ic),
                new IconItem("arrow_2_ic", R.drawable.arrow_2_ic),
                new IconItem("arrow_3_ic", R.drawable.arrow_3_ic),
                new IconItem("arrow_ic", R.drawable.arrow_ic),
                
                /* Assets */
                new IconItem("asset_5_ic", R.drawable.asset_5_ic),
                new IconItem("asset_6_ic", R.drawable.asset_6_ic),
                new IconItem("asset_7_ic", R.drawable.asset_7_ic),
                new IconItem("asset_9_ic", R.drawable.asset_9_ic),
                new IconItem("asset_16_ic", R.drawable.asset_16_ic),
                new IconItem("asset_17_ic", R.drawable.asset_17_ic),
                new IconItem("asset_19_ic", R.drawable.asset_19_ic),
                new IconItem("asset_22_ic", R.drawable.asset_22_ic),
                new IconItem("asset_23_ic", R.drawable.asset_23_ic),
                new IconItem("asset_24_ic", R.drawable.asset_24_ic),
                new IconItem("asset_25_ic", R.drawable.asset_25_ic),
                new IconItem("asset_27_ic", R.drawable.asset_27_ic),
                new IconItem("asset_28_ic", R.drawable.asset_28_ic),
                new IconItem("asset_30_ic", R.drawable.asset_30_ic),
                new IconItem("asset_31_ic", R.drawable.asset_31_ic),
                new IconItem("asset_32_ic", R.drawable.asset_32_ic),
                new IconItem("asset_33_ic", R.drawable.asset_33_ic),
                new IconItem("asset_34_ic", R.drawable.asset_34_ic),
                new IconItem("asset_35_ic", R.drawable.asset_35_ic),
                new IconItem("asset_36_ic", R.drawable.asset_36_ic),
                new IconItem("asset_42_ic", R.drawable.asset_42_ic),
                new IconItem("asset_43_ic", R.drawable.asset_43_ic),
                new IconItem("asset_47_ic", R.drawable.asset_47_ic),
                new IconItem("asset_48_ic", R.drawable.asset_48_ic),
                new IconItem("asset_50_ic", R.drawable.asset_50_ic),
                new IconItem("asset_51_ic", R.drawable.asset_51_ic),
                new IconItem("asset_53_ic", R.drawable.asset_53_ic),
                new IconItem("asset_55_ic", R.drawable.asset_55_ic),
                new IconItem("asset_57_ic", R.drawable.asset_57_ic),
                new IconItem("asset_58_ic", R.drawable.asset_58_ic),
                new IconItem("asset_61_ic", R.drawable.asset_61_ic),
                new IconItem("asset_62_ic", R.drawable.asset_62_ic),
                new IconItem("asset_66_ic", R.drawable.asset_66_ic),
                new IconItem("asset_74_ic", R.drawable.asset_74_ic),
                new IconItem("asset_77_ic", R.drawable.asset_77_ic),
                new IconItem("asset_78_ic", R.drawable.asset_78_ic),
                new IconItem("asset_81_ic", R.drawable.asset_81_ic),
                new IconItem("asset_82_ic", R.drawable.asset_82_ic),
                new IconItem("asset_84_ic", R.drawable.asset_84_ic),
                new IconItem("asset_85_ic", R.drawable.asset_85_ic),
                new IconItem("asset_86_ic", R.drawable.asset_86_ic),
                new IconItem("asset_87_ic", R.drawable.asset_87_ic),
                new IconItem("asset_92_ic", R.drawable.asset_92_ic)
                );
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout inflated here must contain a RecyclerView with id icon_list, or the next line
        // returns null and setting the layout manager fails.
        var view = inflater.inflate(R.layout.icon_picker_fragment2, container, false);
        iconList = view.findViewById(R.id.icon_list);
        // Four columns; the list of about eighty icons fills roughly twenty rows.
        iconList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Kind 1 rows hold IconItem entries; a tap goes to OptionClickListener kind 1, which reads this
        // fragment back from the host and records the icon name in the Resp config screen.
        RecyclerView.Adapter<?> adapter = new PickerAdapter(icons, new SearchCloseListener(12, this), 1);
        iconList.setAdapter(adapter);
        
        return view;
    }
}
