// Stand-in for the system's MediaStore provider (authority "media"), which Robolectric lacks:
// a small SQLite content provider over an in-memory database (one per provider instance). The
// start example and the tests register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
//
// It serves, for any volume name ("external", "internal", ...; one table holds the rows of all
// volumes):
//   content://media/<volume>/audio/media        audio rows: query, insert, update, delete
//   content://media/<volume>/audio/media/<id>   one audio row: query, update, delete
//   content://media/<volume>/audio/albums[/<id>] the albums the audio rows form (read-only):
//                                                _id (the rows' album_id), album, album_art
//                                                (null), numsongs
// Selections, their arguments, sort orders and projections (null: all columns) are honoured.
// An inserted row that names an album but no album_id gets that album's id (a new name gets a
// new id). Boolean values are stored as 1 and 0. Selections go to SQLite as they are, so a
// double-quoted word that names no column is taken as a string, e.g. _data="/sdcard/a.mp3".
package com.fenmero.stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final String AUDIO_TABLE = "audio";
    private static final String ALBUM_NAMES_TABLE = "album_names";
    private static final String ALBUMS_VIEW = "albums";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private DatabaseHelper helper;

    public MediaStoreProvider() {
        matcher.addURI(AUTHORITY, "*/audio/media", AUDIO);
        matcher.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        matcher.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        matcher.addURI(AUTHORITY, "*/audio/albums/#", ALBUM_ID);
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case AUDIO:
                return "vnd.android.cursor.dir/audio";
            case AUDIO_ID:
                return "vnd.android.cursor.item/audio";
            case ALBUMS:
                return "vnd.android.cursor.dir/albums";
            default:
                return "vnd.android.cursor.item/album";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int code = match(uri);
        builder.setTables(code == AUDIO || code == AUDIO_ID ? AUDIO_TABLE : ALBUMS_VIEW);
        if (code == AUDIO_ID || code == ALBUM_ID) {
            builder.appendWhere("_id=" + ContentUris.parseId(uri));
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection,
                selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // The system provider hands its rows over when the query returns; a SQLite cursor reads
        // them on first use. Reading them now keeps a caller that queries, then deletes, then
        // walks the cursor seeing the rows it queried.
        cursor.getCount();
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (match(uri) != AUDIO) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        db.beginTransaction();
        try {
            ContentValues row = prepare(db, values == null ? new ContentValues() : values);
            id = db.insert(AUDIO_TABLE, null, row);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (id < 0) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = audioWhere(uri, selection);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            ContentValues row = prepare(db, values == null ? new ContentValues() : values);
            count = row.size() == 0 ? 0 : db.update(AUDIO_TABLE, row, where, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = audioWhere(uri, selection);
        int count = helper.getWritableDatabase().delete(AUDIO_TABLE, where, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** The where clause of an update or delete, which only the audio rows allow. */
    private String audioWhere(Uri uri, String selection) {
        switch (match(uri)) {
            case AUDIO:
                return selection;
            case AUDIO_ID:
                String idWhere = "_id=" + ContentUris.parseId(uri);
                return selection == null || selection.trim().isEmpty()
                        ? idWhere : idWhere + " AND (" + selection + ")";
            default:
                throw new UnsupportedOperationException("Albums are read-only: " + uri);
        }
    }

    /**
     * A copy of the values with booleans as 1 or 0 and, when an album is named without an
     * album_id, that album's id.
     */
    private static ContentValues prepare(SQLiteDatabase db, ContentValues values) {
        ContentValues row = new ContentValues(values);
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (entry.getValue() instanceof Boolean) {
                row.put(entry.getKey(), ((Boolean) entry.getValue()) ? 1 : 0);
            }
        }
        String album = row.getAsString("album");
        if (album != null && !row.containsKey("album_id")) {
            row.put("album_id", albumId(db, album));
        }
        return row;
    }

    /** The id of the album with this name, made when the name is new. */
    private static long albumId(SQLiteDatabase db, String album) {
        Cursor cursor = db.query(ALBUM_NAMES_TABLE, new String[] {"_id"}, "album = ?",
                new String[] {album}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues name = new ContentValues();
        name.put("album", album);
        return db.insertOrThrow(ALBUM_NAMES_TABLE, null, name);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // No name: an in-memory database.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + AUDIO_TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "_data TEXT, "
                    + "title TEXT, "
                    + "artist TEXT, "
                    + "album TEXT, "
                    + "album_id INTEGER, "
                    + "duration INTEGER, "
                    + "date_added INTEGER, "
                    + "date_modified INTEGER, "
                    + "_size INTEGER, "
                    + "mime_type TEXT, "
                    + "is_music INTEGER DEFAULT 0, "
                    + "is_ringtone INTEGER DEFAULT 0, "
                    + "is_alarm INTEGER DEFAULT 0, "
                    + "is_notification INTEGER DEFAULT 0, "
                    + "year INTEGER, "
                    + "track INTEGER, "
                    + "artist_id INTEGER)");
            db.execSQL("CREATE TABLE " + ALBUM_NAMES_TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "album TEXT NOT NULL UNIQUE)");
            db.execSQL("CREATE VIEW " + ALBUMS_VIEW + " AS SELECT "
                    + "MIN(album_id) AS _id, "
                    + "album, "
                    + "NULL AS album_art, "
                    + "COUNT(*) AS numsongs "
                    + "FROM " + AUDIO_TABLE + " "
                    + "WHERE album IS NOT NULL "
                    + "GROUP BY album");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
