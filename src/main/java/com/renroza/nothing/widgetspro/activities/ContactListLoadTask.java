package com.renroza.nothing.widgetspro.activities;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Loads the phone contacts on the picker's worker thread and shows them on the main thread.
 * kind 16 serves ContactPhotoActivitySquare, 17 ContactPhotoActivitySquareR, 21
 * TelegramChatOvalActivityR, 24 WhatsappChatOvalActivityR (the numbers the pickers pass).
 */
public final class ContactListLoadTask implements Runnable {
    public final int kind;
    public final Object target;

    public ContactListLoadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // target must be an Activity of the type that kind names, or a cast fails later on the
        // main thread.
        final android.app.Activity activity = (android.app.Activity) target;
        final ArrayList<ContactInfo> contacts = new ArrayList<>();
        // The column order fixes the indexes read below: 0 name, 1 number, 2 photo URI, 3 contact
        // id.
        String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
        // This queries phone rows, so a contact with two numbers appears twice, once per number,
        // sorted by name.
        try (Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC")) {
            // A null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                ContactInfo contact = new ContactInfo();
                contact.name = cursor.getString(0);
                contact.phoneNumber = cursor.getString(1);
                contact.photoUri = cursor.getString(2);
                contact.contactId = cursor.getLong(3);
                contacts.add(contact);
            }
        } catch (Exception e) {
            Log.e("ContactListLoadTask", "Error loading contacts", e);
        }
        // Adapters and views may only be set on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (kind) {
                    case 16: {
                        ContactPhotoActivitySquare square = (ContactPhotoActivitySquare) target;
                        square.contactAdapter = new ContactAdapter(square, contacts);
                        square.contactList.setAdapter(square.contactAdapter);
                        return;
                    }
                    case 21: {
                        TelegramChatOvalActivityR telegram = (TelegramChatOvalActivityR) target;
                        telegram.adapter = new ContactAdapter(telegram, contacts);
                        telegram.recyclerView.setAdapter(telegram.adapter);
                        return;
                    }
                    case 24: {
                        WhatsappChatOvalActivityR whatsapp = (WhatsappChatOvalActivityR) target;
                        whatsapp.contactAdapter = new ContactAdapter(whatsapp, contacts);
                        whatsapp.contactsList.setAdapter(whatsapp.contactAdapter);
                        return;
                    }
                    // Any kind other than 16, 21 or 24, including 17, goes to
                    // ContactPhotoActivitySquareR.
                    default: {
                        ContactPhotoActivitySquareR squareR = (ContactPhotoActivitySquareR) target;
                        squareR.contactAdapter = new ContactAdapter(squareR, contacts);
                        squareR.contactList.setAdapter(squareR.contactAdapter);
                        return;
                    }
                }
            }
        });
    }
}
