package app.icons;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetListActivity;
import com.renroza.nothing.widgetspro.adapter.WidgetListAdapter;
import com.renroza.nothing.widgetspro.helper.WidgetItem;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the items through loadItems; this base class handles layout, entry animation
 * and scrolling to a requested widget.
 */
public abstract class BaseWidgetListFragment extends Fragment{public ShimmerFrameLayout shimmerLayout;
public RecyclerView recyclerView;
public WidgetListAdapter adapter;
public String sourceTitle;
public String targetItemName;
public boolean animateItems=true;
@Override public final View onCreateView(LayoutInflater layoutInflater,ViewGroup viewGroup,Bundle bundle){
    String targetName;
    int i=0;
    View rootView=layoutInflater.inflate(R.layout.fragment_widget_list,viewGroup,false);
    // Title and target name come only from a WidgetListActivity host; under any other host they
    // stay null and no widget is targeted.
    if(getActivity() instanceof WidgetListActivity){
        WidgetListActivity widgetListActivity=(WidgetListActivity)getActivity();
        this.sourceTitle=widgetListActivity.category;
        this.targetItemName=widgetListActivity.widgetName;
    }
    this.recyclerView=rootView.findViewById(R.id.recyclerView);
    this.shimmerLayout=rootView.findViewById(R.id.shimmer_view_container);
    ArrayList loadItems=loadItems();
    // With no items, the shimmer placeholder is shown instead and adapter stays null.
    if(loadItems.isEmpty()){
        this.recyclerView.setVisibility(View.GONE);
        this.shimmerLayout.setVisibility(View.VISIBLE);
        this.shimmerLayout.startShimmer();
        return rootView;
    }
    Context context=getContext();
    WidgetListAdapter widgetListAdapter=new WidgetListAdapter();
    widgetListAdapter.items=loadItems;
    widgetListAdapter.context=context;
    // The adapter gets the screen width in pixels to size its items.
    widgetListAdapter.parentWidth=context.getResources().getDisplayMetrics().widthPixels;
    this.adapter=widgetListAdapter;
    RecyclerView.LayoutManager layoutManager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    this.recyclerView.setLayoutManager(layoutManager);
    this.recyclerView.setPadding(16,16,16,16);
    this.recyclerView.setAdapter(this.adapter);
    this.recyclerView.addOnChildAttachStateChangeListener(new AnimateOnAttachListener(this));
    // The first post runs after layout and starts the two-second timer that ends the entry
    // animation.
    this.recyclerView.post(new DelayedTaskRunnable(this,0));
    String requestedName=this.targetItemName;
    // A null or empty target name skips the search for a target widget.
    if(requestedName==null||requestedName.isEmpty()||(targetName=this.targetItemName)==null||this.adapter==null||targetName==null||targetName.isEmpty())return rootView;
    // post the position of the first widget whose name matches the requested one
    List list=this.adapter.items;
    // Only the first widget whose name matches exactly, case-sensitive, is targeted.
    for(;i<list.size();i++){
        if(((WidgetItem)list.get(i)).getName().equals(targetName)){
            this.recyclerView.post(new ButtonClickListener3(i,0,this,targetName));
            return rootView;
        }
    }
    return rootView;
}
public abstract ArrayList loadItems();}
