package com.renroza.nothing.widgetspro.activities;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.click.ActionClickListener;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.TodoItem;

import androidx.appcompat.app.AppCompatActivity;
import quotes.QuoteEntry;
import quotes.QuoteEntryR;
import helpers.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/** Adapter shared by several screens; {@code viewType} selects the kind of row it binds. */
public final class TodoAdapter extends RecyclerView.Adapter {

    public final int viewType;
    /**
     * Used only by the quote branches, which cast it to the matching quotes config activity to
     * format the author string.
     */
    public final AppCompatActivity host;
    /**
     * Public and mutable so callers can replace or edit the list. Branches 0–9 cast it to
     * ArrayList, so replacing it with another List type breaks those screens, while 10 and above
     * accept any List. The adapter itself never notifies RecyclerView of changes.
     */
    public List items;

    /**
     * General constructor for viewType 0–9; the given list is stored, not copied, so later changes
     * to it show up once the caller notifies the adapter.
     */
    public TodoAdapter(AppCompatActivity host, ArrayList items, int viewType) {
        super();
        this.viewType = viewType;
        this.host = host;
        this.items = items;
    }

    public TodoAdapter(TodoListActivity2 todoListActivity2) {
        super();
        this.viewType = 11;
        this.host = todoListActivity2;
        this.items = new ArrayList();
    }

    public TodoAdapter(TodoListActivity todoListActivity) {
        super();
        this.viewType = 10;
        this.host = todoListActivity;
        this.items = new ArrayList();
    }

    /**
     * Every branch returns the size of the same list; the ArrayList cast in 0–9 only adds the
     * requirement that the list be an ArrayList.
     */
    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return ((ArrayList) this.items).size();
            case 10:
            default:
                return this.items.size();
        }
    }

    /**
     * Casts the holder to the class created for this viewType in onCreateViewHolder and the item
     * to the class expected for it, then fills every view. Each branch sets both states of
     * anything it may hide or change, because RecyclerView reuses holders that still carry an
     * earlier row's state.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = this.viewType;
        AppCompatActivity baseActivity = this.host;
        switch (type) {
            case 0:
                ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
                QuoteEntry quoteEntry = (QuoteEntry) ((ArrayList) this.items).get(position);
                actionViewHolder.titleView.setText(quoteEntry.quote);
                // An empty or null author hides the author line; otherwise the author is formatted
                // through the host's string resource and the line is made visible again in case a
                // reused holder had it hidden.
                if (!TextUtils.isEmpty(quoteEntry.author)) {
                    actionViewHolder.subtitleView.setText(((CustomQuotesConfigActivity) baseActivity).getString(R.string.quote_author_format, quoteEntry.author));
                    actionViewHolder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    actionViewHolder.subtitleView.setVisibility(View.GONE);
                }
                // New listeners are made on every bind so they hold this holder; passing 0 for the
                // edit button and 1 for the delete button lets one listener class serve both.
                actionViewHolder.editButton.setOnClickListener(new QuoteItemClickListener(this, actionViewHolder, 0));
                actionViewHolder.deleteButton.setOnClickListener(new QuoteItemClickListener(this, actionViewHolder, 1));
                return;
            case 1:
                QuoteViewHolder quoteViewHolder = (QuoteViewHolder) holder;
                QuoteEntryR quoteEntryR = (QuoteEntryR) ((ArrayList) this.items).get(position);
                quoteViewHolder.quoteText.setText(quoteEntryR.quote);
                if (!TextUtils.isEmpty(quoteEntryR.author)) {
                    quoteViewHolder.authorText.setText(((CustomQuotesConfigActivityR) baseActivity).getString(R.string.quote_author_format, quoteEntryR.author));
                    quoteViewHolder.authorText.setVisibility(View.VISIBLE);
                } else {
                    quoteViewHolder.authorText.setVisibility(View.GONE);
                }
                // Same pattern as branch 0, but with the R-variant holder, quote entry and
                // listener classes.
                quoteViewHolder.editButton.setOnClickListener(new QuoteItemClickListener2(this, quoteViewHolder, 0));
                quoteViewHolder.deleteButton.setOnClickListener(new QuoteItemClickListener2(this, quoteViewHolder, 1));
                return;
            case 2:
                // Branches 2–9 differ only in item, holder and listener code; all use the same
                // card layout and the same title, icon and selected-mark logic.
                ThemeItemHolder themeItemHolder = (ThemeItemHolder) holder;
                CardItemA cardItemA = (CardItemA) ((ArrayList) this.items).get(position);
                themeItemHolder.titleView.setText(cardItemA.title);
                Drawable iconA = cardItemA.icon;
                // A null icon falls back to a fixed drawable so a reused holder never keeps the
                // previous row's image.
                if (iconA != null) {
                    themeItemHolder.imageView.setImageDrawable(iconA);
                } else {
                    themeItemHolder.imageView.setImageResource(R.drawable.ic_notification_permission);
                }
                // The check mark follows the item's selected flag on every bind, so a change to
                // that flag shows after the row is rebound.
                themeItemHolder.checkIcon.setVisibility(cardItemA.selected ? View.VISIBLE : View.GONE);
                // The first argument, 16 here and 17–23 in branches 3–9, tells ActionClickListener
                // which card screen it belongs to; the item is passed so the click acts on this
                // row's item, not the position.
                themeItemHolder.cardView.setOnClickListener(new ActionClickListener(16, this, cardItemA));
                return;
            case 3:
                AppItemViewHolder3 appItemViewHolder3 = (AppItemViewHolder3) holder;
                CardItemB cardItemB = (CardItemB) ((ArrayList) this.items).get(position);
                appItemViewHolder3.title.setText(cardItemB.title);
                Drawable iconB = cardItemB.icon;
                if (iconB != null) {
                    appItemViewHolder3.icon.setImageDrawable(iconB);
                } else {
                    appItemViewHolder3.icon.setImageResource(R.drawable.ic_notification_permission);
                }
                appItemViewHolder3.badge.setVisibility(cardItemB.selected ? View.VISIBLE : View.GONE);
                appItemViewHolder3.card.setOnClickListener(new ActionClickListener(17, this, cardItemB));
                return;
            case 4:
                RecyclerCardHolder recyclerCardHolder = (RecyclerCardHolder) holder;
                CardItemC cardItemC = (CardItemC) ((ArrayList) this.items).get(position);
                recyclerCardHolder.titleView.setText(cardItemC.title);
                Drawable iconC = cardItemC.icon;
                if (iconC != null) {
                    recyclerCardHolder.iconView.setImageDrawable(iconC);
                } else {
                    recyclerCardHolder.iconView.setImageResource(R.drawable.ic_notification_permission);
                }
                recyclerCardHolder.checkView.setVisibility(cardItemC.selected ? View.VISIBLE : View.GONE);
                recyclerCardHolder.cardView.setOnClickListener(new ActionClickListener(18, this, cardItemC));
                return;
            case 5:
                PreviewViewHolder previewViewHolder = (PreviewViewHolder) holder;
                CardItemD cardItemD = (CardItemD) ((ArrayList) this.items).get(position);
                previewViewHolder.title.setText(cardItemD.title);
                Drawable iconD = cardItemD.icon;
                if (iconD != null) {
                    previewViewHolder.image.setImageDrawable(iconD);
                } else {
                    previewViewHolder.image.setImageResource(R.drawable.ic_notification_permission);
                }
                previewViewHolder.icon.setVisibility(cardItemD.selected ? View.VISIBLE : View.GONE);
                previewViewHolder.card.setOnClickListener(new ActionClickListener(19, this, cardItemD));
                return;
            case 6:
                SimpleCardViewHolder simpleCardViewHolder = (SimpleCardViewHolder) holder;
                CardItemE cardItemE = (CardItemE) ((ArrayList) this.items).get(position);
                simpleCardViewHolder.text.setText(cardItemE.title);
                Drawable iconE = cardItemE.icon;
                if (iconE != null) {
                    simpleCardViewHolder.image.setImageDrawable(iconE);
                } else {
                    simpleCardViewHolder.image.setImageResource(R.drawable.ic_notification_permission);
                }
                simpleCardViewHolder.icon.setVisibility(cardItemE.selected ? View.VISIBLE : View.GONE);
                simpleCardViewHolder.card.setOnClickListener(new ActionClickListener(20, this, cardItemE));
                return;
            case 7:
                CardItemHolder cardItemHolder = (CardItemHolder) holder;
                CardItemF cardItemF = (CardItemF) ((ArrayList) this.items).get(position);
                cardItemHolder.label.setText(cardItemF.title);
                Drawable iconF = cardItemF.icon;
                if (iconF != null) {
                    cardItemHolder.icon.setImageDrawable(iconF);
                } else {
                    cardItemHolder.icon.setImageResource(R.drawable.ic_notification_permission);
                }
                cardItemHolder.thumbnail.setVisibility(cardItemF.selected ? View.VISIBLE : View.GONE);
                cardItemHolder.card.setOnClickListener(new ActionClickListener(21, this, cardItemF));
                return;
            case 8:
                AppCardViewHolder appCardViewHolder = (AppCardViewHolder) holder;
                CardItemG cardItemG = (CardItemG) ((ArrayList) this.items).get(position);
                appCardViewHolder.titleView.setText(cardItemG.title);
                Drawable iconG = cardItemG.icon;
                if (iconG != null) {
                    appCardViewHolder.iconView.setImageDrawable(iconG);
                } else {
                    appCardViewHolder.iconView.setImageResource(R.drawable.ic_notification_permission);
                }
                appCardViewHolder.checkView.setVisibility(cardItemG.selected ? View.VISIBLE : View.GONE);
                appCardViewHolder.cardView.setOnClickListener(new ActionClickListener(22, this, cardItemG));
                return;
            case 9:
                SelectableAppViewHolder selectableAppViewHolder = (SelectableAppViewHolder) holder;
                CardItemH cardItemH = (CardItemH) ((ArrayList) this.items).get(position);
                selectableAppViewHolder.titleView.setText(cardItemH.title);
                Drawable iconH = cardItemH.icon;
                if (iconH != null) {
                    selectableAppViewHolder.iconView.setImageDrawable(iconH);
                } else {
                    selectableAppViewHolder.iconView.setImageResource(R.drawable.ic_notification_permission);
                }
                selectableAppViewHolder.checkView.setVisibility(cardItemH.selected ? View.VISIBLE : View.GONE);
                selectableAppViewHolder.cardView.setOnClickListener(new ActionClickListener(23, this, cardItemH));
                return;
            case 10:
                TodoItemViewHolder todoItemViewHolder = (TodoItemViewHolder) holder;
                TodoItem todoItem = (TodoItem) this.items.get(position);
                todoItemViewHolder.getClass();
                todoItemViewHolder.text.setText(todoItem.getText());
                todoItemViewHolder.checkBox.setChecked(todoItem.isChecked());
                // Paint flag 16 is Paint.STRIKE_THRU_FLAG: OR-ing it in strikes a checked item
                // through, and AND-ing with -17, which is every bit but 16, clears only that flag.
                // Clearing it explicitly is needed, as a recycled holder may come from a checked
                // item.
                if (todoItem.isChecked()) {
                    TextView textView = todoItemViewHolder.text;
                    textView.setPaintFlags(textView.getPaintFlags() | 16);
                } else {
                    TextView textView = todoItemViewHolder.text;
                    textView.setPaintFlags(textView.getPaintFlags() & -17);
                }
                todoItemViewHolder.checkBox.setOnClickListener(new TodoItemClickListener(todoItemViewHolder, todoItem, 0));
                todoItemViewHolder.editButton.setOnClickListener(new TodoItemClickListener(todoItemViewHolder, todoItem, 1));
                todoItemViewHolder.deleteButton.setOnClickListener(new TodoItemClickListener(todoItemViewHolder, todoItem, 2));
                return;
            default:
                TodoListTwoViewHolder todoListTwoViewHolder = (TodoListTwoViewHolder) holder;
                TodoItem todoItemTwo = (TodoItem) this.items.get(position);
                todoListTwoViewHolder.getClass();
                todoListTwoViewHolder.text.setText(todoItemTwo.getText());
                todoListTwoViewHolder.checkBox.setChecked(todoItemTwo.isChecked());
                if (todoItemTwo.isChecked()) {
                    TextView textView = todoListTwoViewHolder.text;
                    textView.setPaintFlags(textView.getPaintFlags() | 16);
                } else {
                    TextView textView = todoListTwoViewHolder.text;
                    textView.setPaintFlags(textView.getPaintFlags() & -17);
                }
                todoListTwoViewHolder.checkBox.setOnClickListener(new TodoListTwoItemClickListener(todoListTwoViewHolder, todoItemTwo, 0));
                todoListTwoViewHolder.editButton.setOnClickListener(new TodoListTwoItemClickListener(todoListTwoViewHolder, todoItemTwo, 1));
                todoListTwoViewHolder.deleteButton.setOnClickListener(new TodoListTwoItemClickListener(todoListTwoViewHolder, todoItemTwo, 2));
                return;
        }
    }

    /**
     * The type argument is ignored; this.viewType alone picks the holder, so every row of one
     * adapter has the same holder class and onBindViewHolder's casts hold. For the quote and card
     * types, the child views are looked up once here and cached in the holder so binding does no
     * lookups.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (this.viewType) {
            case 0:
                // Quote types 0 and 1 share the item_quote layout and the same view ids, and
                // differ only in holder class.
                ActionViewHolder actionViewHolder = new ActionViewHolder(PrefsHelper.inflate(viewGroup, R.layout.item_quote, viewGroup, false));
                actionViewHolder.titleView = actionViewHolder.itemView.findViewById(R.id.quote_text);
                actionViewHolder.subtitleView = actionViewHolder.itemView.findViewById(R.id.quote_author);
                actionViewHolder.editButton = actionViewHolder.itemView.findViewById(R.id.btn_edit_quote);
                actionViewHolder.deleteButton = actionViewHolder.itemView.findViewById(R.id.btn_delete_quote);
                return actionViewHolder;
            case 1:
                QuoteViewHolder quoteViewHolder = new QuoteViewHolder(PrefsHelper.inflate(viewGroup, R.layout.item_quote, viewGroup, false));
                quoteViewHolder.quoteText = quoteViewHolder.itemView.findViewById(R.id.quote_text);
                quoteViewHolder.authorText = quoteViewHolder.itemView.findViewById(R.id.quote_author);
                quoteViewHolder.editButton = quoteViewHolder.itemView.findViewById(R.id.btn_edit_quote);
                quoteViewHolder.deleteButton = quoteViewHolder.itemView.findViewById(R.id.btn_delete_quote);
                return quoteViewHolder;
            case 2:
                // Types 2–9 all inflate item_card_select; the card, card_preview, card_title and
                // card_check ids feed the card, icon, title and check fields each branch binds.
                ThemeItemHolder themeItemHolder = new ThemeItemHolder(PrefsHelper.inflate(viewGroup, R.layout.item_card_select, viewGroup, false));
                themeItemHolder.cardView = themeItemHolder.itemView.findViewById(R.id.card);
                themeItemHolder.imageView = themeItemHolder.itemView.findViewById(R.id.card_preview);
                themeItemHolder.titleView = themeItemHolder.itemView.findViewById(R.id.card_title);
                themeItemHolder.checkIcon = themeItemHolder.itemView.findViewById(R.id.card_check);
                return themeItemHolder;
            case 3:
                AppItemViewHolder3 appItemViewHolder3 = new AppItemViewHolder3(PrefsHelper.inflate(viewGroup, R.layout.item_card_select, viewGroup, false));
                appItemViewHolder3.card = appItemViewHolder3.itemView.findViewById(R.id.card);
                appItemViewHolder3.icon = appItemViewHolder3.itemView.findViewById(R.id.card_preview);
                appItemViewHolder3.title = appItemViewHolder3.itemView.findViewById(R.id.card_title);
                appItemViewHolder3.badge = appItemViewHolder3.itemView.findViewById(R.id.card_check);
                return appItemViewHolder3;
            case 4:
                RecyclerCardHolder recyclerCardHolder = new RecyclerCardHolder(PrefsHelper.inflate(viewGroup, R.layout.item_card_select, viewGroup, false));
                recyclerCardHolder.cardView = recyclerCardHolder.itemView.findViewById(R.id.card);
                recyclerCardHolder.iconView = recyclerCardHolder.itemView.findViewById(R.id.card_preview);
                recyclerCardHolder.titleView = recyclerCardHolder.itemView.findViewById(R.id.card_title);
                recyclerCardHolder.checkView = recyclerCardHolder.itemView.findViewById(R.id.card_check);
                return recyclerCardHolder;
            case 5:
                PreviewViewHolder previewViewHolder = new PreviewViewHolder(PrefsHelper.inflate(viewGroup, R.layout.item_card_select, viewGroup, false));
                previewViewHolder.card = previewViewHolder.itemView.findViewById(R.id.card);
                previewViewHolder.image = previewViewHolder.itemView.findViewById(R.id.card_preview);
                previewViewHolder.title = previewViewHolder.itemView.findViewById(R.id.card_title);
                previewViewHolder.icon = previewViewHolder.itemView.findViewById(R.id.card_check);
                return previewViewHolder;
            case 6:
                SimpleCardViewHolder simpleCardViewHolder = new SimpleCardViewHolder(PrefsHelper.inflate(viewGroup, R.layout.item_card_select, viewGroup, false));
                simpleCardViewHolder.card = simpleCardViewHolder.itemView.findViewById(R.id.card);
                simpleCardViewHolder.image = simpleCardViewHolder.itemView.findViewById(R.id.card_preview);
                simpleCardViewHolder.text = simpleCardViewHolder.itemView.findViewById(R.id.card_title);
                simpleCardViewHolder.icon = simpleCardViewHolder.itemView.findViewById(R.id.card_check);
                return simpleCardViewHolder;
            case 7:
                CardItemHolder cardItemHolder = new CardItemHolder(PrefsHelper.inflate(viewGroup, R.layout.item_card_select, viewGroup, false));
                cardItemHolder.card = cardItemHolder.itemView.findViewById(R.id.card);
                cardItemHolder.icon = cardItemHolder.itemView.findViewById(R.id.card_preview);
                cardItemHolder.label = cardItemHolder.itemView.findViewById(R.id.card_title);
                cardItemHolder.thumbnail = cardItemHolder.itemView.findViewById(R.id.card_check);
                return cardItemHolder;
            case 8:
                AppCardViewHolder appCardViewHolder = new AppCardViewHolder(PrefsHelper.inflate(viewGroup, R.layout.item_card_select, viewGroup, false));
                appCardViewHolder.cardView = appCardViewHolder.itemView.findViewById(R.id.card);
                appCardViewHolder.iconView = appCardViewHolder.itemView.findViewById(R.id.card_preview);
                appCardViewHolder.titleView = appCardViewHolder.itemView.findViewById(R.id.card_title);
                appCardViewHolder.checkView = appCardViewHolder.itemView.findViewById(R.id.card_check);
                return appCardViewHolder;
            case 9:
                SelectableAppViewHolder selectableAppViewHolder = new SelectableAppViewHolder(PrefsHelper.inflate(viewGroup, R.layout.item_card_select, viewGroup, false));
                selectableAppViewHolder.cardView = selectableAppViewHolder.itemView.findViewById(R.id.card);
                selectableAppViewHolder.iconView = selectableAppViewHolder.itemView.findViewById(R.id.card_preview);
                selectableAppViewHolder.titleView = selectableAppViewHolder.itemView.findViewById(R.id.card_title);
                selectableAppViewHolder.checkView = selectableAppViewHolder.itemView.findViewById(R.id.card_check);
                return selectableAppViewHolder;
            case 10:
                return new TodoItemViewHolder(this, PrefsHelper.inflate(viewGroup, R.layout.item_todo, viewGroup, false));
            default:
                return new TodoListTwoViewHolder(this, PrefsHelper.inflate(viewGroup, R.layout.item_todo, viewGroup, false));
        }
    }
}
