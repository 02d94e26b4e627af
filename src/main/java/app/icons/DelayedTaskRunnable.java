package app.icons;

/**
 * Type 0 schedules a type-1 task two seconds later; any other type switches off the item entry
 * animation.
 */
public final class DelayedTaskRunnable implements Runnable{public final int type;public final BaseWidgetListFragment fragment;
public DelayedTaskRunnable(BaseWidgetListFragment baseWidgetListFragment,int type){this.type=type;this.fragment=baseWidgetListFragment;}
@Override public final void run(){
    switch(this.type){
        case 0:
            BaseWidgetListFragment baseWidgetListFragment=this.fragment;
            // Adding 2000 ms to the post lets the first batch of items animate before animation is
            // turned off for later attaches.
            baseWidgetListFragment.recyclerView.postDelayed(new DelayedTaskRunnable(baseWidgetListFragment,1),2000L);
            return;
        default:
            this.fragment.animateItems=false;
            return;
    }
}
}
