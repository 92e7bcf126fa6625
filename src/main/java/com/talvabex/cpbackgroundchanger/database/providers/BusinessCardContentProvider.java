/*
 * The app's content provider over one SQLite database with two tables. CONTENT_URI is the images
 * table: the featured images that the splash stores (img_id, image_type, original_compressed_img,
 * display_compressed_img, is_cache) and the saved designs (url), each row with its own id and
 * created_time/updated_time. CONTENT_URI_CAD_CATALOGS is the catalogs table that CatalogSyncManager
 * fills from the server. Every change notifies the table's URI, and insert returns the new row's
 * URI (the table's URI with the row id appended).
 */
package com.talvabex.cpbackgroundchanger.database.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Each public method picks its table through tableOf, so a URI naming neither table throws
 * IllegalArgumentException before any row is read or written.
 */
public class BusinessCardContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.talvabex.cpbackgroundchanger.provider.data";

    private static final String TABLE_IMAGES = "images";
    private static final String TABLE_CATALOGS = "cad_catalogs";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_IMAGES);
    public static final Uri CONTENT_URI_CAD_CATALOGS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CATALOGS);

    private static final int IMAGES = 1;
    private static final int CATALOGS = 2;

    /**
     * Only the two bare table paths match; a row URI such as the one insert returns gets NO_MATCH,
     * so passing it back to query, update or delete throws.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, TABLE_IMAGES, IMAGES);
        uriMatcher.addURI(AUTHORITY, TABLE_CATALOGS, CATALOGS);
    }

    /**
     * Made in onCreate; the database file itself opens only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Creates both tables on first use of the database file.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "bg_changer.db";
        private static final int DATABASE_VERSION = 1;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids of deleted rows from being handed out again; the images
            // table carries both the featured-image columns and url, so each row fills only the
            // columns of its own kind.
            db.execSQL("CREATE TABLE " + TABLE_IMAGES + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "img_id INTEGER, "
                    + "image_type INTEGER, "
                    + "original_compressed_img TEXT, "
                    + "display_compressed_img TEXT, "
                    + "is_cache INTEGER, "
                    + "url TEXT, "
                    + "created_time TEXT, "
                    + "updated_time TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_CATALOGS + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "sync_catalog_id INTEGER, "
                    + "sync_catalog_name TEXT, "
                    + "compressed_img TEXT, "
                    + "is_cache INTEGER, "
                    + "is_offline INTEGER, "
                    + "is_featured INTEGER, "
                    + "is_free INTEGER, "
                    + "offline_json TEXT, "
                    + "created_at TEXT, "
                    + "updated_time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; no disk work happens here, since the
        // helper opens the database lazily.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String tableOf(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case IMAGES:
                return TABLE_IMAGES;
            case CATALOGS:
                return TABLE_CATALOGS;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Watchers of this cursor are told to requery when notifyChange fires for this same table
        // URI, which insert, update and delete use.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Unlike tableOf, an unknown URI yields null here instead of an exception.
        switch (uriMatcher.match(uri)) {
            case IMAGES:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE_IMAGES;
            case CATALOGS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE_CATALOGS;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long rowId = db.insertOrThrow(tableOf(uri), null, values);
        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
        // The table URI is notified, not rowUri, so it matches what query registered on its
        // cursors.
        notifyChange(uri);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // A null selection deletes every row of the table and returns their count.
        int count = db.delete(tableOf(uri), selection, selectionArgs);
        // Nothing is notified when no row matched, so observers do not requery for a no-op.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // As with delete, a null selection updates every row, and a zero count skips the
        // notification.
        int count = db.update(tableOf(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
