/*
 * Routes a subclass's query, insert, update and delete calls through the standard ContentProvider
 * entry points, posting one change for mContentUri after an insert that returns a URI or an update
 * or delete that counts rows, while queries post nothing. The SQLiteOpenHelper built in onCreate
 * opens the database only when getDatabase is first called. At that point it runs
 * bootstrapDatabase on a new file, upgradeDatabase when the version differs, and onDatabaseOpened
 * on each open. The inner SyncState provider reads and writes the _sync_state table of that same
 * database and posts no change of its own.
 */
package com.sec.android.providers.tasks;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncContext;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.SyncStateContract;

/**
 * A ContentProvider over one SQLite database that keeps per-account sync state beside the
 * subclass's own tables. Subclasses serve their URIs through the *Internal methods; each change
 * is told to the observers of the provider's content URI.
 */
public abstract class AbstractSyncableContentProvider extends ContentProvider {
    /**
     * Created by bootstrapDatabase and used only by SyncState; its unique account name and type
     * pair is what lets SyncState.insert replace an account's earlier row.
     */
    private static final String SYNC_STATE_TABLE = "_sync_state";

    private final String mDatabaseName;
    private final int mDatabaseVersion;
    private final Uri mContentUri;
    /**
     * One instance per provider, built with the outer object; as an inner class it goes through
     * the outer getDatabase, so it can only be used once the outer onCreate has set mOpenHelper.
     */
    private final SyncState mSyncState = new SyncState();
    /**
     * Set only in onCreate; until then it is null and getDatabase cannot be called.
     */
    protected SQLiteOpenHelper mOpenHelper;
    protected SQLiteDatabase mDb;

    /**
     * dbName and dbVersion go to the open helper; contentUri is the single URI notified for every
     * change, whatever URI the caller wrote to.
     */
    public AbstractSyncableContentProvider(String dbName, int dbVersion, Uri contentUri) {
        mDatabaseName = dbName;
        mDatabaseVersion = dbVersion;
        mContentUri = contentUri;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), mDatabaseName, null, mDatabaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                bootstrapDatabase(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                upgradeDatabase(db, oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                onDatabaseOpened(db);
            }
        };
        // Returns true without opening the file, so a database problem first shows on the first
        // getDatabase call.
        return true;
    }

    /**
     * The helper keeps the database it opened, so repeated calls hand back the same handle instead
     * of reopening the file.
     */
    public SQLiteDatabase getDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    /** Creates the tables of a new database; subclasses call this first. */
    protected void bootstrapDatabase(SQLiteDatabase db) {
        // The account name and type pair is unique, so a second row for the same account
        // conflicts; SyncState.insert settles that conflict by replacing the row.
        db.execSQL("CREATE TABLE " + SYNC_STATE_TABLE + " ("
                + SyncStateContract.Columns._ID + " INTEGER PRIMARY KEY,"
                + SyncStateContract.Columns.ACCOUNT_NAME + " TEXT NOT NULL,"
                + SyncStateContract.Columns.ACCOUNT_TYPE + " TEXT NOT NULL,"
                + SyncStateContract.Columns.DATA + " BLOB,"
                + "UNIQUE(" + SyncStateContract.Columns.ACCOUNT_NAME + ", "
                + SyncStateContract.Columns.ACCOUNT_TYPE + "))");
    }

    /** Returns false when the upgrade lost data. */
    protected abstract boolean upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void onDatabaseOpened(SQLiteDatabase db);

    public abstract Cursor queryInternal(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sortOrder);

    public abstract Uri insertInternal(Uri url, ContentValues values);

    public abstract int updateInternal(Uri url, ContentValues values, String selection,
            String[] selectionArgs);

    public abstract int deleteInternal(Uri url, String selection, String[] selectionArgs);

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return queryInternal(url, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        // A null result means no row was stored, so observers hear nothing.
        Uri result = insertInternal(url, values);
        if (result != null) {
            notifyChange();
        }
        return result;
    }

    @Override
    public int update(Uri url, ContentValues values, String selection, String[] selectionArgs) {
        int count = updateInternal(url, values, selection, selectionArgs);
        // An update or delete matching no rows, count 0, stays silent.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri url, String selection, String[] selectionArgs) {
        int count = deleteInternal(url, selection, selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        // With a null observer and false for syncToNetwork, every observer of mContentUri is told,
        // including those watching its descendants, and no network sync is requested.
        getContext().getContentResolver().notifyChange(mContentUri, null, false);
    }

    public SyncState getSyncState() {
        return mSyncState;
    }

    /** Ends a sync; a successful one tells observers that the synced data changed. */
    public void onSyncStop(SyncContext context, boolean success) {
        if (success) {
            notifyChange();
        }
    }

    /**
     * The per-account sync data in the sync state table: one row an account, whose insert
     * replaces the account's earlier row.
     */
    public class SyncState extends ContentProvider {
        /**
         * Hands back this same object typed as ContentProvider.
         */
        public ContentProvider asContentProvider() {
            return this;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri url) {
            return null;
        }

        @Override
        public Cursor query(Uri url, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            // The url is not read: every call here works on the whole sync table, narrowed only by
            // the caller's selection.
            return getDatabase().query(SYNC_STATE_TABLE, projection, selection, selectionArgs,
                    null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri url, ContentValues values) {
            // replace deletes any row with the same account name and type before inserting, so
            // inserting account a of type t twice leaves one row with a fresh _id; a negative row
            // id from replace becomes a null URI.
            long rowId = getDatabase().replace(SYNC_STATE_TABLE, null, values);
            return rowId < 0 ? null : ContentUris.withAppendedId(url, rowId);
        }

        @Override
        public int update(Uri url, ContentValues values, String selection,
                String[] selectionArgs) {
            return getDatabase().update(SYNC_STATE_TABLE, values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri url, String selection, String[] selectionArgs) {
            return getDatabase().delete(SYNC_STATE_TABLE, selection, selectionArgs);
        }
    }
}
