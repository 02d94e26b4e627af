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
                new IconItem("browser_1_ic", 2131231101),
                new IconItem("browser_2_ic", 2131231102),
                new IconItem("browser_ic", 2131231103),
                
                /* Emojis */
                new IconItem("emoji_1_ic", 2131231446),
                new IconItem("emoji_2_ic", 2131231448),
                new IconItem("emoji_3_ic", 2131231450),
                new IconItem("emoji_4_ic", 2131231451),
                new IconItem("emoji_5_ic", 2131231452),
                new IconItem("emoji_6_ic", 2131231453),
                new IconItem("emoji2_ic", 2131231444),
                
                /* Fingerprints */
                new IconItem("fingerprint_1_ic", 2131231477),
                new IconItem("fingerprint_2_ic", 2131231478),
                
                /* Food */
                new IconItem("food_1_ic", 2131231485),
                new IconItem("food_2_ic", 2131231486),
                new IconItem("food_3_ic", 2131231487),
                new IconItem("food_4_ic", 2131231488),
                
                /* Hands */
                new IconItem("hand_1_ic", 2131231551),
                new IconItem("hand_2_ic", 2131231552),
                new IconItem("hand2_ic", 2131231550),
                
                /* Hearts */
                new IconItem("heart_1_ic", 2131231555),
                new IconItem("heart_2_ic", 2131231556),
                
                /* Play */
                new IconItem("play_1_ic", 2131232173),
                new IconItem("play_2_ic", 2131232174),
                new IconItem("play_3_ic", 2131232176),
                
                /* Shapes */
                new IconItem("shape_1_ic", 2131232378),
                new IconItem("shape_2_ic", 2131232379),
                new IconItem("shape_3_ic", 2131232380),
                new IconItem("shape1_ic", 2131232377),
                
                /* Animals */
                new IconItem("animal_1_ic", 2131230935),
                new IconItem("animal_2_ic", 2131230936),
                new IconItem("animal_3_ic", 2131230937),
                new IconItem("animal1_ic", 2131230934),
                
                /* Arrows */
                new IconItem("arrow_1_ic", 2131230942),
                new IconItem("arrow_2_ic", 2131230943),
                new IconItem("arrow_3_ic", 2131230944),
                new IconItem("arrow_ic", 2131230945),
                
                /* Assets */
                new IconItem("asset_5_ic", 2131230986),
                new IconItem("asset_6_ic", 2131230990),
                new IconItem("asset_7_ic", 2131230994),
                new IconItem("asset_9_ic", 2131231002),
                new IconItem("asset_16_ic", 2131230956),
                new IconItem("asset_17_ic", 2131230959),
                new IconItem("asset_19_ic", 2131230960),
                new IconItem("asset_22_ic", 2131230961),
                new IconItem("asset_23_ic", 2131230962),
                new IconItem("asset_24_ic", 2131230965),
                new IconItem("asset_25_ic", 2131230966),
                new IconItem("asset_27_ic", 2131230967),
                new IconItem("asset_28_ic", 2131230968),
                new IconItem("asset_30_ic", 2131230969),
                new IconItem("asset_31_ic", 2131230970),
                new IconItem("asset_32_ic", 2131230971),
                new IconItem("asset_33_ic", 2131230972),
                new IconItem("asset_34_ic", 2131230973),
                new IconItem("asset_35_ic", 2131230974),
                new IconItem("asset_36_ic", 2131230975),
                new IconItem("asset_42_ic", 2131230976),
                new IconItem("asset_43_ic", 2131230977),
                new IconItem("asset_47_ic", 2131230978),
                new IconItem("asset_48_ic", 2131230979),
                new IconItem("asset_50_ic", 2131230980),
                new IconItem("asset_51_ic", 2131230981),
                new IconItem("asset_53_ic", 2131230982),
                new IconItem("asset_55_ic", 2131230983),
                new IconItem("asset_57_ic", 2131230984),
                new IconItem("asset_58_ic", 2131230985),
                new IconItem("asset_61_ic", 2131230987),
                new IconItem("asset_62_ic", 2131230988),
                new IconItem("asset_66_ic", 2131230989),
                new IconItem("asset_74_ic", 2131230991),
                new IconItem("asset_77_ic", 2131230992),
                new IconItem("asset_78_ic", 2131230993),
                new IconItem("asset_81_ic", 2131230995),
                new IconItem("asset_82_ic", 2131230996),
                new IconItem("asset_84_ic", 2131230997),
                new IconItem("asset_85_ic", 2131230998),
                new IconItem("asset_86_ic", 2131230999),
                new IconItem("asset_87_ic", 2131231000),
                new IconItem("asset_92_ic", 2131231001)
                );
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout inflated here must contain a RecyclerView with id icon_list, or the next line
        // returns null and setting the layout manager fails.
        var view = inflater.inflate(2131558825, container, false);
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
