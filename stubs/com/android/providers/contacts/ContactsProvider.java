// Stand-in for the system's contacts provider (authority com.android.contacts): raw contacts, their data rows and the contacts they make, in SQLite.
package com.android.providers.contacts;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows come in as on a device: a {@code raw_contacts} row, then {@code data} rows naming it by
 * {@code raw_contact_id} with a {@code mimetype} and {@code data1..data15}. Each raw contact is one
 * contact (no aggregation) with the same id; its display name comes from the best data row, as the
 * system ranks them (name, organization, phone, email), and its photo from its last photo row. A
 * {@code data15} given as text (a script line) is taken as Base64 of the photo bytes. Answers
 * {@code contacts}, {@code contacts/#}, {@code contacts/#/photo}, {@code raw_contacts} and
 * {@code data}; reads need READ_CONTACTS; inserts notify observers of
 * {@link ContactsContract#AUTHORITY_URI}. The database lives in memory, one per provider.
 */
public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int CONTACT_PHOTO = 3;
    private static final int RAW_CONTACTS = 4;
    private static final int DATA = 5;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        String authority = ContactsContract.AUTHORITY;
        matcher.addURI(authority, "contacts", CONTACTS);
        matcher.addURI(authority, "contacts/#", CONTACT_ID);
        matcher.addURI(authority, "contacts/#/photo", CONTACT_PHOTO);
        matcher.addURI(authority, "raw_contacts", RAW_CONTACTS);
        matcher.addURI(authority, "data", DATA);
        helper = new Schema(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        List<String> args = new ArrayList<>();
        String where = null;
        switch (match(uri)) {
            case CONTACTS:
                builder.setTables("view_contacts");
                break;
            case CONTACT_ID:
                builder.setTables("view_contacts");
                where = "_id = ?";
                args.add(uri.getLastPathSegment());
                break;
            case CONTACT_PHOTO:
                builder.setTables("view_data");
                where = "_id = (SELECT photo_id FROM raw_contacts WHERE _id = ?)";
                args.add(uri.getPathSegments().get(1));
                break;
            case RAW_CONTACTS:
                builder.setTables("raw_contacts");
                break;
            default: // DATA
                builder.setTables("view_data");
                break;
        }
        if (selection != null) {
            where = where == null ? selection : where + " AND (" + selection + ")";
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No WRITE_CONTACTS check is made before inserting, unlike the system provider, which
        // refuses inserts from callers without that permission; only query checks READ_CONTACTS
        // here.
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (match(uri)) {
            case RAW_CONTACTS:
                id = db.insertOrThrow("raw_contacts", "account_name", values);
                break;
            case DATA:
                id = insertData(db, new ContentValues(values));
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    // Inserts a data row and lets it name or picture its raw contact where it ranks higher.
    private static long insertData(SQLiteDatabase db, ContentValues values) {
        Object photo = values.get(Photo.PHOTO);
        if (photo instanceof String) values.put(Photo.PHOTO, Base64.decode((String) photo, Base64.DEFAULT));
        Long rawContactId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
        if (rawContactId == null) throw new IllegalArgumentException("A data row needs raw_contact_id");
        long id = db.insertOrThrow("data", null, values);
        String mimeType = values.getAsString(ContactsContract.Data.MIMETYPE);
        String raw = String.valueOf(rawContactId);
        if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
            db.execSQL("UPDATE raw_contacts SET photo_id = ? WHERE _id = ?", new Object[]{id, raw});
            return id;
        }
        int source = nameSource(mimeType);
        String name = values.getAsString(ContactsContract.Data.DATA1);
        if (source > 0 && name != null && !name.trim().isEmpty()) {
            db.execSQL("UPDATE raw_contacts SET display_name = ?, display_name_source = ? WHERE _id = ? AND display_name_source < ?",
                    new Object[]{name, source, raw, source});
        }
        return id;
    }

    // The system's display name sources (ContactsContract.DisplayNameSources) for the kinds it reads.
    private static int nameSource(String mimeType) {
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) return ContactsContract.DisplayNameSources.STRUCTURED_NAME;
        if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) return ContactsContract.DisplayNameSources.ORGANIZATION;
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) return ContactsContract.DisplayNameSources.PHONE;
        if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) return ContactsContract.DisplayNameSources.EMAIL;
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update fails in this stub, unlike the system provider, which updates raw contacts,
        // data rows and contacts and derives their display names again.
        throw new UnsupportedOperationException("The contacts stand-in only reads and inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete fails too, where the system provider marks raw contacts deleted and removes
        // data rows; here the deleted column is only read by the views.
        throw new UnsupportedOperationException("The contacts stand-in only reads and inserts");
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case CONTACTS:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT_ID:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case CONTACT_PHOTO:
                return Photo.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            default:
                return ContactsContract.Data.CONTENT_TYPE;
        }
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URL " + uri);
        return code;
    }

    private static final class Schema extends SQLiteOpenHelper {
        Schema(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                    + " account_type TEXT, starred INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                    + " display_name TEXT, display_name_source INTEGER NOT NULL DEFAULT 0, photo_id INTEGER)");
            StringBuilder columns = new StringBuilder();
            for (int i = 1; i <= 14; i++) columns.append(", data").append(i).append(" TEXT");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " raw_contact_id INTEGER NOT NULL REFERENCES raw_contacts(_id), mimetype TEXT NOT NULL,"
                    + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0"
                    + columns + ", data15 BLOB)");
            // display_name_alt, sort_key and sort_key_alt all copy display_name in this view,
            // whereas the system fills in the alternative (family name first) order and locale
            // sort keys.
            db.execSQL("CREATE VIEW view_contacts AS SELECT _id, display_name, display_name AS display_name_alt,"
                    + " display_name AS sort_key, display_name AS sort_key_alt, display_name_source, photo_id,"
                    + " starred, photo_id IS NOT NULL AS has_photo FROM raw_contacts WHERE deleted = 0");
            StringBuilder data = new StringBuilder();
            for (int i = 1; i <= 15; i++) data.append(", data.data").append(i).append(" AS data").append(i);
            db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, data.raw_contact_id AS raw_contact_id,"
                    + " data.raw_contact_id AS contact_id, data.mimetype AS mimetype, data.is_primary AS is_primary,"
                    + " data.is_super_primary AS is_super_primary" + data + ","
                    + " raw_contacts.display_name AS display_name FROM data"
                    + " JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id WHERE raw_contacts.deleted = 0");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
