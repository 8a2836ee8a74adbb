// Stand-in for the system's calendar provider (authority com.android.calendar): calendars, events and their instances in SQLite.
package com.android.providers.calendar;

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
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers {@code calendars}, {@code events} (and their {@code /#}) and
 * {@code instances/when/BEGIN/END}: one instance per event (recurrence is not expanded), from
 * dtstart to dtend, joined with its calendar, kept where it overlaps the range as the system's
 * provider does ({@code begin <= END and end >= BEGIN}). Reads need READ_CALENDAR; inserts notify
 * observers of {@link CalendarContract#CONTENT_URI}. The database lives in memory, one per provider.
 */
public class CalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1;
    private static final int CALENDAR_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENT_ID = 4;
    private static final int INSTANCES = 5;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        String authority = CalendarContract.AUTHORITY;
        matcher.addURI(authority, "calendars", CALENDARS);
        matcher.addURI(authority, "calendars/#", CALENDAR_ID);
        matcher.addURI(authority, "events", EVENTS);
        matcher.addURI(authority, "events/#", EVENT_ID);
        matcher.addURI(authority, "instances/when/#/#", INSTANCES);
        helper = new Schema(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading the calendar requires " + Manifest.permission.READ_CALENDAR);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        List<String> args = new ArrayList<>();
        String where = null;
        switch (match(uri)) {
            case CALENDARS:
                builder.setTables("calendars");
                break;
            case CALENDAR_ID:
                builder.setTables("calendars");
                where = "_id = ?";
                args.add(uri.getLastPathSegment());
                break;
            case EVENTS:
                builder.setTables("view_events");
                break;
            case EVENT_ID:
                builder.setTables("view_events");
                where = "_id = ?";
                args.add(uri.getLastPathSegment());
                break;
            default: // INSTANCES
                List<String> segments = uri.getPathSegments();
                builder.setTables("view_instances");
                where = "begin <= CAST(? AS INTEGER) AND end >= CAST(? AS INTEGER)";
                args.add(segments.get(3));
                args.add(segments.get(2));
                if (sortOrder == null) sortOrder = "begin ASC";
                break;
        }
        if (selection != null) {
            where = where == null ? selection : where + " AND (" + selection + ")";
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (match(uri)) {
            case CALENDARS:
                table = "calendars";
                break;
            case EVENTS:
                table = "events";
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The calendar stand-in only reads and inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The calendar stand-in only reads and inserts");
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case CALENDARS:
                return "vnd.android.cursor.dir/calendar";
            case CALENDAR_ID:
                return "vnd.android.cursor.item/calendar";
            case EVENTS:
                return "vnd.android.cursor.dir/event";
            case EVENT_ID:
                return "vnd.android.cursor.item/event";
            default:
                return "vnd.android.cursor.dir/event-instance";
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
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " calendar_displayName TEXT, calendar_color INTEGER, account_name TEXT, account_type TEXT,"
                    + " ownerAccount TEXT, calendar_access_level INTEGER, calendar_timezone TEXT,"
                    + " visible INTEGER NOT NULL DEFAULT 1, sync_events INTEGER NOT NULL DEFAULT 1)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " calendar_id INTEGER NOT NULL, title TEXT, description TEXT, eventLocation TEXT,"
                    + " dtstart INTEGER NOT NULL, dtend INTEGER, duration TEXT, allDay INTEGER NOT NULL DEFAULT 0,"
                    + " eventTimezone TEXT, eventColor INTEGER, rrule TEXT, availability INTEGER,"
                    + " deleted INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE VIEW view_events AS SELECT events.*, calendars.calendar_displayName,"
                    + " calendars.calendar_color, calendars.account_name, calendars.account_type, calendars.visible"
                    + " FROM events JOIN calendars ON calendars._id = events.calendar_id");
            db.execSQL("CREATE VIEW view_instances AS SELECT events._id AS _id, events._id AS event_id,"
                    + " events.dtstart AS begin, COALESCE(events.dtend, events.dtstart) AS end,"
                    + " events.title AS title, events.description AS description,"
                    + " events.eventLocation AS eventLocation, events.allDay AS allDay,"
                    + " events.eventTimezone AS eventTimezone, events.eventColor AS eventColor,"
                    + " events.calendar_id AS calendar_id, calendars.calendar_displayName AS calendar_displayName,"
                    + " calendars.calendar_color AS calendar_color, calendars.visible AS visible"
                    + " FROM events JOIN calendars ON calendars._id = events.calendar_id WHERE events.deleted = 0");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
