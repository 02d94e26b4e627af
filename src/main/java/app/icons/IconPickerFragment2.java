package app.icons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

/**
 * Grid of bundled drawable icons; tapping one decodes it to a Bitmap, hands it back through the
 * fragment result API and leaves the screen.
 */
public class IconPickerFragment2 extends Fragment {
    
    /**
     * Assigned anew on each onCreateView, so it refers to the current view hierarchy only between
     * view creation and destruction.
     */
    public RecyclerView iconList;
    public final List<IconPackItem> icons;
    
    public IconPickerFragment2() {
        // Arrays.asList gives a fixed-size list: entries can be replaced but not added or removed,
        // so the icon set is fixed when the fragment is built. Grid order follows this list,
        // grouped by the commented categories.
        icons = Arrays.asList(
                /* Browsers */
                new IconPackItem("browser_1_ic", 2131231101),
                new IconPackItem("browser_2_ic", 2131231102),
                new IconPackItem("browser_ic", 2131231103),
                
                /* Emojis */
                new IconPackItem("emoji_1_ic", 2131231446),
                new IconPackItem("emoji_2_ic", 2131231448),
                new IconPackItem("emoji_3_ic", 2131231450),
                new IconPackItem("emoji_4_ic", 2131231451),
                new IconPackItem("emoji_5_ic", 2131231452),
                new IconPackItem("emoji_6_ic", 2131231453),
                new IconPackItem("emoji2_ic", 2131231444),
                
                /* Fingerprints */
                new IconPackItem("fingerprint_1_ic", 2131231477),
                new IconPackItem("fingerprint_2_ic", 2131231478),
                
                /* Food */
                new IconPackItem("food_1_ic", 2131231485),
                new IconPackItem("food_2_ic", 2131231486),
                new IconPackItem("food_3_ic", 2131231487),
                new IconPackItem("food_4_ic", 2131231488),
                
                /* Hands */
                new IconPackItem("hand_1_ic", 2131231551),
                new IconPackItem("hand_2_ic", 2131231552),
                new IconPackItem("hand2_ic", 2131231550),
                
                /* Hearts */
                new IconPackItem("heart_1_ic", 2131231555),
                new IconPackItem("heart_2_ic", 2131231556),
                
                /* Play */
                new IconPackItem("play_1_ic", 2131232173),
                new IconPackItem("play_2_ic", 2131232174),
                new IconPackItem("play_3_ic", 2131232176),
                
                /* Shapes */
                new IconPackItem("shape_1_ic", 2131232378),
                new IconPackItem("shape_2_ic", 2131232379),
                new IconPackItem("shape_3_ic", 2131232380),
                new IconPackItem("shape1_ic", 2131232377),
                
                /* Animals */
                new IconPackItem("animal_1_ic", 2131230935),
                new IconPackItem("animal_2_ic", 2131230936),
                new IconPackItem("animal_3_ic", 2131230937),
                new IconPackItem("animal1_ic", 2131230934),
                
                /* Arrows */
                new IconPackItem("arrow_1_ic", 2131230942),
                new IconPackItem("arrow_2_ic", 2131230943),
                new IconPackItem("arrow_3_ic", 2131230944),
                new IconPackItem("arrow_ic", 2131230945),
                
                /* Assets */
                new IconPackItem("asset_5_ic", 2131230986),
                new IconPackItem("asset_6_ic", 2131230990),
                new IconPackItem("asset_7_ic", 2131230994),
                new IconPackItem("asset_9_ic", 2131231002),
                new IconPackItem("asset_16_ic", 2131230956),
                new IconPackItem("asset_17_ic", 2131230959),
                new IconPackItem("asset_19_ic", 2131230960),
                new IconPackItem("asset_22_ic", 2131230961),
                new IconPackItem("asset_23_ic", 2131230962),
                new IconPackItem("asset_24_ic", 2131230965),
                new IconPackItem("asset_25_ic", 2131230966),
                new IconPackItem("asset_27_ic", 2131230967),
                new IconPackItem("asset_28_ic", 2131230968),
                new IconPackItem("asset_30_ic", 2131230969),
                new IconPackItem("asset_31_ic", 2131230970),
                new IconPackItem("asset_32_ic", 2131230971),
                new IconPackItem("asset_33_ic", 2131230972),
                new IconPackItem("asset_34_ic", 2131230973),
                new IconPackItem("asset_35_ic", 2131230974),
                new IconPackItem("asset_36_ic", 2131230975),
                new IconPackItem("asset_42_ic", 2131230976),
                new IconPackItem("asset_43_ic", 2131230977),
                new IconPackItem("asset_47_ic", 2131230978),
                new IconPackItem("asset_48_ic", 2131230979),
                new IconPackItem("asset_50_ic", 2131230980),
                new IconPackItem("asset_51_ic", 2131230981),
                new IconPackItem("asset_53_ic", 2131230982),
                new IconPackItem("asset_55_ic", 2131230983),
                new IconPackItem("asset_57_ic", 2131230984),
                new IconPackItem("asset_58_ic", 2131230985),
                new IconPackItem("asset_61_ic", 2131230987),
                new IconPackItem("asset_62_ic", 2131230988),
                new IconPackItem("asset_66_ic", 2131230989),
                new IconPackItem("asset_74_ic", 2131230991),
                new IconPackItem("asset_77_ic", 2131230992),
                new IconPackItem("asset_78_ic", 2131230993),
                new IconPackItem("asset_81_ic", 2131230995),
                new IconPackItem("asset_82_ic", 2131230996),
                new IconPackItem("asset_84_ic", 2131230997),
                new IconPackItem("asset_85_ic", 2131230998),
                new IconPackItem("asset_86_ic", 2131230999),
                new IconPackItem("asset_87_ic", 2131231000),
                new IconPackItem("asset_92_ic", 2131231001)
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
        // The trailing 1 is passed to PickerAdapter as given; its meaning lies in that class.
        RecyclerView.Adapter<?> adapter = new PickerAdapter(icons, (ComponentChooserCallback) itemView -> {
            IconPackItem icon = (IconPackItem) itemView.getTag();
            // The tag set on each grid cell is the IconPackItem it shows, so the cast holds only
            // while PickerAdapter keeps tagging views this way.
            Bitmap bitmap = BitmapFactory.decodeResource(requireContext().getResources(), icon.getRes());
            Bundle result = new Bundle();
            result.putParcelable(ComponentChooser.REQUEST_KEY, bitmap);
            // Callers read the picked icon from the fragment result under the key "icon", and the
            // bitmap inside the bundle under ComponentChooser.REQUEST_KEY; both keys must match on
            // the listening side.
            getParentFragmentManager().setFragmentResult("icon", result);
            
            // The result is posted before popping, so the previous destination finds it once it is
            // back on screen.
            NavHostFragment.findNavController(this).popBackStack();
        }, 1);
        iconList.setAdapter(adapter);
        
        return view;
    }
}
