package com.renroza.nothing.widgetspro.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One Runnable shared by several call sites. The type code picks the static handler and fixes what
 * target and argument are cast to.
 */
public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The default branch catches every type above 4, so an unknown code runs the delayed view
        // action instead of failing. A mismatched target throws ClassCastException when run.
        switch (this.type) {
            case 0:
                BillingManager$1.reportSetupError((BillingManager$1) this.target, (com.android.billingclient.api.BillingResult) this.argument);
                return;
            case 1:
                BillingManager.reportProductNotFound((BillingManager) this.target, (String) this.argument);
                return;
            case 2:
                MaterialYouScrollController.applyToRecyclerView((MaterialYouScrollController) this.target, (RecyclerView) this.argument);
                return;
            case 3:
                TodoListRemoteViewsFactory.dispatchDataSetChanged((TodoListRemoteViewsFactory) this.target, this.argument);
                return;
            case 4:
                TodoListRemoteViewsFactory2.dispatchDataSetChanged((TodoListRemoteViewsFactory2) this.target, this.argument);
                return;
            default:
                WelcomeOfferHandler.runDelayedViewAction((WelcomeOfferHandler) this.target, (View) this.argument);
                return;
        }
    }
}
