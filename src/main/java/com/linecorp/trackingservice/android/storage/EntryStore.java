/*
 * Keeps log entries as rows of one SQLite table whose name is also the database file name. insert
 * adds a row, getEntries reads a bounded batch and deletes rows that fail to parse, and
 * deleteEntries and deleteAll remove rows. truncate trims the table once count reaches maxEntries.
 * If the open helper could not be built, dbHelper stays null and each method returns at once with
 * -1, an empty list, 0 or nothing. Database errors are logged and swallowed rather than thrown.
 */
package com.linecorp.trackingservice.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.linecorp.trackingservice.android.errorlog.LogService;
import com.linecorp.trackingservice.android.payload.LogEntry;
import com.linecorp.trackingservice.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class EntryStore {
    private static final String TAG = "TrackingService." + EntryStore.class.getSimpleName();

    private SQLiteOpenHelper dbHelper;
    private final String tableName;

    /**
     * Row cap used both as the read limit in getEntries and as the threshold in truncate; it is
     * public, so callers may change it.
     */
    public int maxEntries = 2048;
    /**
     * Extra rows that truncate removes beyond the excess over maxEntries.
     */
    public int truncateBatch = 100;

    public EntryStore(Context context, final String tableName) {
        // A null or empty name is rejected because it names both the table and the database file
        // and is concatenated into SQL.
        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("tableName");
        }

        this.tableName = tableName;

        try {
            // Schema version 1. Raising the version passed here makes onUpgrade drop the table and
            // recreate it, losing all stored rows.
            this.dbHelper = new SQLiteOpenHelper(context, tableName, null, 1) {

                @Override
                public final void onCreate(final SQLiteDatabase db) {
                    try {
                        // The column order ID, TIMESTAMP, JSONDATA is what getEntries reads by
                        // index 0, 1 and 2.
                        final String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT," + "TIMESTAMP LONG NOT NULL," + "JSONDATA TEXT NOT NULL" + ")";
                        db.execSQL(createTableSql);

                        Logger.debug(TAG, "create table : " + tableName);

                    } catch (final Exception e) {
                        // nop
                    }
                }

                @Override
                public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
                    try {
                        final String dropTableSql = "DROP TABLE IF EXISTS " + tableName;
                        db.execSQL(dropTableSql);

                        this.onCreate(db);

                    } catch (final Exception e) {
                        // nop
                    }
                }
            };

        } catch (final Exception e) {
            // nop
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the store is closed or an
     * exception is raised. It does not enforce maxEntries; only truncate does.
     */
    public synchronized final long insert(final LogEntry entry) {
        if (this.isClosed()) {
            return -1;
        }

        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("TIMESTAMP", entry.timestamp);
            cv.put("JSONDATA", entry.data);
            return db.insert(this.tableName, null, cv);

        } catch (final Exception e) {
            Logger.debug(TAG, "exception : " + e.getMessage());
            return -1;
        }
    }

    /**
     * Rows whose data LogEntry.create rejects are skipped and deleted once the cursor is
     * closed, so the next read does not meet them again.
     */
    public final List<LogEntry> getEntries() {
        final List<LogEntry> entries = new ArrayList<LogEntry>();
        final List<Long> invalides = new ArrayList<Long>();

        if (this.isClosed()) {
            return entries;
        }

        Cursor c = null;
        try {
            // The query has no ORDER BY, so SQLite decides which rows come back when more than
            // maxEntries exist. The columns are read by position, matching the CREATE statement.
            final String sql = "SELECT * FROM " + this.tableName + " LIMIT " + this.maxEntries;

            final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            c = db.rawQuery(sql, null);

            if (c.moveToFirst()) {
                do {
                    final long id = c.getLong(0);
                    final long timestamp = c.getLong(1);
                    final String data = c.getString(2);

                    final LogEntry entry = LogEntry.create(timestamp, data, id);
                    if (entry != null) {
                        entries.add(entry);

                    } else {
                        // rows that can't be parsed are removed afterwards
                        invalides.add(id);
                    }

                } while (c.moveToNext());
            }

        } catch (final Exception e) {
            Logger.debug(TAG, "exception : " + e.getMessage());

        } finally {
            // The cursor is closed before the deletion, and because this runs in finally, invalid
            // rows collected before an exception are still removed.
            if (c != null) {
                c.close();
            }
            if (!invalides.isEmpty()) {
                this.deleteEntries(invalides);
            }
        }

        Logger.debug(TAG, "getEntries (" + this.tableName + ") : " + entries.size());

        return entries;
    }

    public final void deleteEntries(final List<Long> ids) {
        if (this.isClosed()) {
            return;
        }

        try {
            // Ids are joined as "3, 7, 9" into an IN list; they are longs, so no quoting is
            // needed.
            final String idsText = TextUtils.join(", ", ids);

            Logger.debug(TAG, "deleteEntries (" + this.tableName + ") : " + ids.size());

            final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            final String where = "ID IN (" + idsText + ")";
            db.delete(this.tableName, where, null);

        } catch (final Exception e) {
            Logger.debug(TAG, "exception : " + e.getMessage());
        }
    }

    public final void deleteAll() {
        if (this.isClosed()) {
            return;
        }

        try {
            final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.delete(this.tableName, null, null);

            Logger.debug(TAG, "deleteAllEntries (" + this.tableName + ")");

        } catch (final Exception e) {
            Logger.debug(TAG, "exception : " + e.getMessage());
        }
    }

    public final void truncate() {
        if (this.isClosed()) {
            return;
        }

        final int itemCount = this.count();
        // Below the cap nothing is removed; at exactly maxEntries a truncation already runs.
        if (itemCount < this.maxEntries) {
            return;
        }

        try {
            // Removes the excess plus one batch. With maxEntries 2048 and truncateBatch 100, a
            // count of 2048 deletes 100 rows and a count of 2100 deletes 52 + 100 = 152.
            final int truncateCount = Math.max(0, itemCount - this.maxEntries) + this.truncateBatch;

            final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // The subquery has no ORDER BY, so SQLite picks which truncateCount ids are deleted.
            final String where = "ID IN (SELECT ID FROM " + this.tableName + " LIMIT " + truncateCount + " )";
            db.delete(this.tableName, where, null);

            Logger.debug(TAG, "truncate (" + this.tableName + ") : " + truncateCount);
            // Each truncation is also reported through LogService with the deleted count and the
            // call site.
            LogService.logError("Truncate", "truncate count " + truncateCount, Logger.sourceLocation(new Throwable()));

        } catch (final Exception e) {
            Logger.debug(TAG, "exception : " + e.getMessage());
        }
    }

    public final int count() {
        if (this.isClosed()) {
            return 0;
        }

        long itemCount = 0;
        try {
            // On failure itemCount stays 0; the long result is cast to int for callers.
            itemCount = DatabaseUtils.queryNumEntries(this.dbHelper.getReadableDatabase(), this.tableName);

        } catch (final Exception e) {
            Logger.debug(TAG, "exception : " + e.getMessage());
        }

        return (int) itemCount;
    }

    /**
     * Only the constructor assigns dbHelper, so a store is closed exactly when building the helper
     * failed, and it stays so.
     */
    private boolean isClosed() {
        return this.dbHelper == null;
    }
}
