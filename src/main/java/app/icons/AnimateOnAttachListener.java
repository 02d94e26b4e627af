package app.icons;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Type 0 serves BaseWidgetListFragment and type 1 serves WallpapersFragment; both play the same
 * entry animation.
 */
public final class AnimateOnAttachListener implements RecyclerView.OnChildAttachStateChangeListener{public final int type;public final Fragment fragment;
public AnimateOnAttachListener(BaseWidgetListFragment baseWidgetListFragment){this.type=0;this.fragment=baseWidgetListFragment;}
 public AnimateOnAttachListener(WallpapersFragment wallpapersFragment,RecyclerView recyclerView){this.type=1;this.fragment=wallpapersFragment;}
private final void ignoreViewA(View view){}
private final void ignoreViewB(View view){}
/**
 * A child with no adapter position (-1) is left unanimated and keeps its current alpha and
 * transform.
 */
@Override public final void onChildViewAttachedToWindow(View view){
    RecyclerView.ViewHolder holder;
    int wallpaperPosition;
    int itemPosition;
    int mode=this.type;
    Fragment host=this.fragment;
    switch(mode){
        case 0:
            BaseWidgetListFragment baseWidgetListFragment=(BaseWidgetListFragment)host;
            if(baseWidgetListFragment.animateItems){
                baseWidgetListFragment.recyclerView.getClass();
                // adapter position of the attached child, NO_POSITION when it has none
                holder=baseWidgetListFragment.recyclerView.getChildViewHolder(view);
                itemPosition=holder!=null?holder.getAbsoluteAdapterPosition():RecyclerView.NO_POSITION;
                if(itemPosition>=0){
                    view.setAlpha(0.0f);
                    // Each item starts transparent, 300 px low and at 80% scale, then animates to
                    // its resting state.
                    view.setTranslationY(300.0F);
                    view.setScaleX(0.8F);
                    view.setScaleY(0.8F);
                    OvershootInterpolator overshootInterpolator=new OvershootInterpolator(1.2F);
                    // Start delay grows 100 ms per adapter position: item 0 starts at once, item 5
                    // after 500 ms, giving a staggered cascade.
                    ViewPropertyAnimator animator=view.animate().alpha(1.0F).translationY(0.0F).scaleX(1.0F).scaleY(1.0F).setDuration(500L).setStartDelay(itemPosition*100L).setInterpolator(overshootInterpolator);
                    animator.start();
                    return;
                }
                return;
            }
            return;
        default:
            WallpapersFragment wallpapersFragment=(WallpapersFragment)host;
            // Once the fragment clears animating, newly attached children appear without
            // animation.
            if(!wallpapersFragment.animating)return;
            RecyclerView.ViewHolder wallpaperHolder=((RecyclerView)view.getParent()).getChildViewHolder(view);
            wallpaperPosition=wallpaperHolder!=null?wallpaperHolder.getAbsoluteAdapterPosition():RecyclerView.NO_POSITION;
            if(wallpaperPosition>=0){
                view.setAlpha(0.0f);
                view.setTranslationY(300.0F);
                view.setScaleX(0.8F);
                view.setScaleY(0.8F);
                view.animate().alpha(1.0F).translationY(0.0F).scaleX(1.0F).scaleY(1.0F).setDuration(500L).setStartDelay(wallpaperPosition*100).setInterpolator(new OvershootInterpolator(1.2F)).start();
                return;
            }
            return;
    }
}
@Override public final void onChildViewDetachedFromWindow(View view){
        switch(this.type){
        case 0:
                return;
        }
}
}
