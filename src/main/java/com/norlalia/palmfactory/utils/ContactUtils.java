package com.norlalia.palmfactory.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Saves a card to the phone's address book.
 */
public class ContactUtils {

    /**
     * Inserts one contact with the given name, mobile, landline, email and company; empty fields
     * are left out. Runs the provider calls on the calling thread and throws when the insert fails.
     */
    public static void addContact(Context context, String name, String mobile, String tel, String email, String org) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        addData(ops, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.DISPLAY_NAME, name, -1);
        addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, mobile, CommonDataKinds.Phone.TYPE_MOBILE);
        addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, tel, CommonDataKinds.Phone.TYPE_WORK);
        addData(ops, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, email, CommonDataKinds.Email.TYPE_WORK);
        addData(ops, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.COMPANY, org, CommonDataKinds.Organization.TYPE_WORK);
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** One data row of the raw contact inserted first; type -1 means the kind has no type. */
    private static void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column, String value, int type) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(column, value);
        if (type != -1) {
            // Phone, Email and Organization all keep their type in the same DATA2 column.
            builder.withValue(CommonDataKinds.Phone.TYPE, type);
        }
        ops.add(builder.build());
    }
}
