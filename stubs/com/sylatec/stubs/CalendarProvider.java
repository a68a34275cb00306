package com.sylatec.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Stands in for the device's calendar provider (authority com.android.calendar, as CalendarContract
 * names it), which Robolectric does not have. Events and reminders live in an in-memory SQLite
 * database for as long as the provider does; it answers what EventManager asks: inserts into
 * /events and /reminders, queries (such as "MAX(_id) as max_id"), updates with a where clause, and
 * deletes by an id appended to /events, which also drops that event's reminders.
 */
public class CalendarProvider extends ContentProvider {
    private static final int EVENTS = 1;
    private static final int EVENT_ID = 2;
    private static final int REMINDERS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders", REMINDERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER,"
                + " hasAlarm INTEGER, eventTimezone TEXT, visibility INTEGER, rrule TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " method INTEGER, minutes INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case EVENTS:
            case EVENT_ID:
                return "events";
            case REMINDERS:
                return "reminders";
            default:
                throw new IllegalArgumentException("Unknown calendar URI " + uri);
        }
    }

    /** With an id in the URI, the selection is narrowed to that row; whereArgs adds the id. */
    private static String where(Uri uri, String selection) {
        if (MATCHER.match(uri) != EVENT_ID) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != EVENT_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, n);
        }
        args[n] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any columns the table has are accepted here. The device's calendar provider also demands
        // calendar_id, dtstart and eventTimezone when an event is inserted, and throws without
        // them.
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == EVENT_ID) {
            db.delete("reminders", "event_id = ?",
                    new String[] { String.valueOf(ContentUris.parseId(uri)) });
        }
        return db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
