package app.icons;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.services.SearchCloseListener;

import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.nothing.widgetspro.adapter.SelectionListener;
import com.renroza.nothing.widgetspro.helper.Shape;

/**
 * The type picks the picker kind: 0 and 2 report to the RN config screen, 1 and 3 to the Resp
 * screen, and any other type reports a shape id to the host listener.
 */
public final class OptionClickListener implements View.OnClickListener{public final int type;public final RecyclerView.Adapter adapter;public final int position;public final Object item;
public OptionClickListener(RecyclerView.Adapter adapter,int position,Object item,int type){this.type=type;this.adapter=adapter;this.position=position;this.item=item;}
@Override public final void onClick(View view){
    int previous;
    SelectionListener selectionListener;
    int mode=this.type;
    RecyclerView.Adapter listAdapter=this.adapter;
    switch(mode){
        case 0:
            PickerAdapter pickerAdapter=(PickerAdapter)listAdapter;
            // Both the old and the new row are refreshed so the highlight moves from one to the
            // other.
            previous=pickerAdapter.selectedPosition;
            pickerAdapter.selectedPosition=this.position;
            pickerAdapter.notifyItemChanged(previous);
            pickerAdapter.notifyItemChanged(pickerAdapter.selectedPosition);
            IconPickerFragment iconPickerFragment=(IconPickerFragment)((SearchCloseListener)pickerAdapter.host).target;
            // The choice is saved only when the fragment sits in the matching config activity; in
            // any other host only the highlight changes.
            if(((Fragment)iconPickerFragment).getActivity() instanceof WidgetCustomAppConfigActivityRN){
                WidgetCustomAppConfigActivityRN widgetCustomAppConfigActivityRN=(WidgetCustomAppConfigActivityRN)((Fragment)iconPickerFragment).getActivity();
                widgetCustomAppConfigActivityRN.savedIcon=((SelectionOption)this.item).label;
                // "custom" marks savedIcon as an icon name, "emoji" as the emoji string itself.
                widgetCustomAppConfigActivityRN.savedType="custom";
                return;
            }
            return;
        case 1:
            PickerAdapter pickerAdapter2=(PickerAdapter)listAdapter;
            previous=pickerAdapter2.selectedPosition;
            pickerAdapter2.selectedPosition=this.position;
            pickerAdapter2.notifyItemChanged(previous);
            pickerAdapter2.notifyItemChanged(pickerAdapter2.selectedPosition);
            IconPickerFragment2 iconPickerFragment2=(IconPickerFragment2)((SearchCloseListener)pickerAdapter2.host).target;
            if(((Fragment)iconPickerFragment2).getActivity() instanceof WidgetCustomAppConfigActivityResp){
                WidgetCustomAppConfigActivityResp widgetCustomAppConfigActivityResp=(WidgetCustomAppConfigActivityResp)((Fragment)iconPickerFragment2).getActivity();
                widgetCustomAppConfigActivityResp.savedIcon=((IconItem)this.item).name;
                widgetCustomAppConfigActivityResp.savedType="custom";
                return;
            }
            return;
        case 2:
            PickerAdapter pickerAdapter3=(PickerAdapter)listAdapter;
            previous=pickerAdapter3.selectedPosition;
            pickerAdapter3.selectedPosition=this.position;
            pickerAdapter3.notifyItemChanged(previous);
            pickerAdapter3.notifyItemChanged(pickerAdapter3.selectedPosition);
            EmojiPickerFragment emojiPickerFragment=(EmojiPickerFragment)((SearchCloseListener)pickerAdapter3.host).target;
            if(emojiPickerFragment.getActivity() instanceof WidgetCustomAppConfigActivityRN){
                WidgetCustomAppConfigActivityRN widgetCustomAppConfigActivityRN2=(WidgetCustomAppConfigActivityRN)emojiPickerFragment.getActivity();
                widgetCustomAppConfigActivityRN2.savedIcon=(String)this.item;
                widgetCustomAppConfigActivityRN2.savedType="emoji";
                return;
            }
            return;
        case 3:
            PickerAdapter pickerAdapter4=(PickerAdapter)listAdapter;
            previous=pickerAdapter4.selectedPosition;
            pickerAdapter4.selectedPosition=this.position;
            pickerAdapter4.notifyItemChanged(previous);
            pickerAdapter4.notifyItemChanged(pickerAdapter4.selectedPosition);
            EmojiPickerFragment2 emojiPickerFragment2=(EmojiPickerFragment2)((SearchCloseListener)pickerAdapter4.host).target;
            if(((Fragment)emojiPickerFragment2).getActivity() instanceof WidgetCustomAppConfigActivityResp){
                WidgetCustomAppConfigActivityResp widgetCustomAppConfigActivityResp2=(WidgetCustomAppConfigActivityResp)((Fragment)emojiPickerFragment2).getActivity();
                widgetCustomAppConfigActivityResp2.savedIcon=(String)this.item;
                widgetCustomAppConfigActivityResp2.savedType="emoji";
                return;
            }
            return;
        default:
            PickerAdapter pickerAdapter5=(PickerAdapter)listAdapter;
            previous=pickerAdapter5.selectedPosition;
            int selected=this.position;
            // Shapes ignore a repeat tap on the current selection, so the listener fires only on a
            // real change.
            if(previous!=selected){
                pickerAdapter5.selectedPosition=selected;
                pickerAdapter5.notifyItemChanged(previous);
                pickerAdapter5.notifyItemChanged(pickerAdapter5.selectedPosition);
                selectionListener=(SelectionListener)pickerAdapter5.host;
                selectionListener.onItemSelected(((Shape) this.item).getId());
                return;
            }
            return;
    }
}
}
