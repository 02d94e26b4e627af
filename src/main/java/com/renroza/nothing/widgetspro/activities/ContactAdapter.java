package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider2;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider2R;
import com.renroza.nothing.widgetspro.componants.creative.TelegramChatOvalWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.WhatsappChatOvalWidgetR;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The contact list of the four-slot contact widgets' pickers. The constructor chosen fixes mode
 * (0 ContactPhotoActivitySquare, 1 ContactPhotoActivitySquareR, 2 WhatsappChatOvalActivityR,
 * 3 TelegramChatOvalActivityR); a tap on a row stores that contact in the picker's slot (the chat
 * ovals hold one contact a widget), redraws the widget and closes the picker.
 */
public final class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {
    public final ArrayList<ContactInfo> contacts;
    public final int mode;
    public final Activity host;

    public ContactAdapter(ContactPhotoActivitySquare host, ArrayList<ContactInfo> contacts) {
        this.mode = 0;
        this.host = host;
        this.contacts = contacts;
    }

    public ContactAdapter(ContactPhotoActivitySquareR host, ArrayList<ContactInfo> contacts) {
        this.mode = 1;
        this.host = host;
        this.contacts = contacts;
    }

    public ContactAdapter(WhatsappChatOvalActivityR host, ArrayList<ContactInfo> contacts) {
        this.mode = 2;
        this.host = host;
        this.contacts = contacts;
    }

    public ContactAdapter(TelegramChatOvalActivityR host, ArrayList<ContactInfo> contacts) {
        this.mode = 3;
        this.host = host;
        this.contacts = contacts;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_square, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        holder.primaryText = view.findViewById(R.id.primaryText);
        holder.secondaryText = view.findViewById(R.id.secondaryText);
        holder.photo = view.findViewById(R.id.photo);
        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final ContactInfo contact = contacts.get(position);
        holder.primaryText.setText(contact.name);
        holder.secondaryText.setText(contact.phoneNumber);
        // A contact without a readable photo shows the widget's own placeholder.
        holder.photo.setImageResource(R.drawable.ct_profile4);
        // A null photoUri skips decoding. A URI that fails to open or decode is only logged, and
        // the placeholder stays.
        if (contact.photoUri != null) {
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream in = host.getContentResolver().openInputStream(Uri.parse(contact.photoUri))) {
                // decodeStream returns null for data it cannot read; the placeholder stays then.
                Bitmap photo = BitmapFactory.decodeStream(in);
                if (photo != null) {
                    holder.photo.setImageBitmap(photo);
                }
            } catch (Exception e) {
                Log.e("ContactAdapter", "Error loading contact photo", e);
            }
        }
        // The listener is set again on every bind, so a recycled row saves the contact it shows
        // now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContact(contact);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /** Writes the slot's keys the widget reads, redraws the widget and returns RESULT_OK. */
    public void saveContact(ContactInfo contact) {
        // Modes 2 and 3 are the chat ovals, which store one contact per widget and not per slot.
        if (mode >= 2) {
            saveChatContact(contact);
            return;
        }
        // Casting by mode is sound because each constructor sets the mode together with its
        // matching host type.
        int widgetId = mode == 0 ? ((ContactPhotoActivitySquare) host).widgetId : ((ContactPhotoActivitySquareR) host).widgetId;
        int slot = mode == 0 ? ((ContactPhotoActivitySquare) host).slot : ((ContactPhotoActivitySquareR) host).slot;
        SharedPreferences.Editor editor = host.getSharedPreferences("widget_prefs", Activity.MODE_PRIVATE).edit();
        // Keys end in the widget id and the slot: widget 7, slot 2 gives "contact_name_7_2", so
        // each slot of each widget is kept apart.
        editor.putString("contact_name_" + widgetId + "_" + slot, contact.name);
        editor.putString("contact_phone_" + widgetId + "_" + slot, contact.phoneNumber);
        editor.putString("contact_photo_" + widgetId + "_" + slot, contact.photoUri);
        editor.putLong("contact_id_" + widgetId + "_" + slot, contact.contactId);
        // apply updates the in-memory preferences at once, so the redraw below already sees the
        // new contact.
        editor.apply();

        AppWidgetManager manager = AppWidgetManager.getInstance(host);
        if (mode == 0) {
            ContactWidgetProvider2.updateWidget(host, manager, widgetId, manager.getAppWidgetOptions(widgetId));
        } else {
            ContactWidgetProvider2R.updateWidget(host, manager, widgetId, manager.getAppWidgetOptions(widgetId));
        }
        // The widget id goes back with RESULT_OK, then the picker closes.
        host.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        host.finish();
    }

    /** The chat ovals' keys: one contact a widget, which their dial, SMS and chat taps use. */
    public void saveChatContact(ContactInfo contact) {
        // The two chat screens name their id field differently: appWidgetId on WhatsApp, widgetId
        // on Telegram.
        int widgetId = mode == 2 ? ((WhatsappChatOvalActivityR) host).appWidgetId : ((TelegramChatOvalActivityR) host).widgetId;
        // The keys end in the widget id only, e.g. "contact_phone_7"; no slot, photo or contact id
        // is stored.
        host.getSharedPreferences("widget_prefs", Activity.MODE_PRIVATE).edit()
                .putString("contact_name_" + widgetId, contact.name)
                .putString("contact_phone_" + widgetId, contact.phoneNumber)
                .apply();

        AppWidgetManager manager = AppWidgetManager.getInstance(host);
        if (mode == 2) {
            WhatsappChatOvalWidgetR.updateWidget(host, manager, widgetId, manager.getAppWidgetOptions(widgetId));
        } else {
            TelegramChatOvalWidgetR.updateWidget(host, manager, widgetId, manager.getAppWidgetOptions(widgetId));
        }
        host.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        host.finish();
    }
}
