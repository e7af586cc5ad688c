/*
 * Keeps notifications in a local SQLite database with two tables: notification_pref holds the JSON
 * text and read timestamp for each notification id, and notification_image holds image bytes keyed
 * by URL and tagged with a notification id. Each public operation is synchronized on the helper,
 * opens the database with getWritableDatabase, does its work and closes the database on its way
 * out, so no call leaves a handle open for the next one. Writes are upserts, where a lookup
 * decides between update and insert. Most failures are caught inside the method and come back as
 * false, null or an empty list instead of an exception.
 */
package jp.quatenex.common.android.notice.notification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

import jp.quatenex.common.android.notice.util3.Logger;

public final class NotificationDbHelper extends SQLiteOpenHelper {
    private static Logger logger = new Logger("LAN-NotificationDB");
    private final String createPrefTableSql = "CREATE TABLE notification_pref (_id INTEGER PRIMARY KEY,noti_id LONG,noti_json_data STRING,noti_read_timestamp LONG);";
    private final String createImageTableSql = "CREATE TABLE notification_image (image_url STRING PRIMARY KEY,noti_id LONG,image_data BLOB);";
    private final String dropPrefTableSql = "DROP TABLE IF EXISTS notification_pref";
    private final String dropImageTableSql = "DROP TABLE IF EXISTS notification_image";

    /**
     * Projection for getImage, so the cursor carries only the image_data column.
     */
    static final class ImageProjection implements BaseColumns {
        public static final String[] COLUMNS = {"image_data"};
    }

    /**
     * Projection read by getNotification and getAllNotifications; _id is selected but neither
     * method copies it into a record.
     */
    static final class PrefProjection implements BaseColumns {
        public static final String[] COLUMNS = {"_id", "noti_id", "noti_json_data", "noti_read_timestamp"};
    }

    /**
     * Plain holder filled from one notification_pref row and handed out by getNotification and
     * getAllNotifications.
     */
    public static final class NotificationRecord {
        public long notificationId;
        public String jsonData;
        public long readTimestamp;
    }

    /**
     * Uses plain CREATE TABLE without IF NOT EXISTS, so it throws SQLiteException if the tables
     * already exist; this is why resetDatabase and onUpgrade drop the tables first.
     */
    private static void createTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE notification_pref (_id INTEGER PRIMARY KEY,noti_id LONG,noti_json_data STRING,noti_read_timestamp LONG);");
        database.execSQL("CREATE TABLE notification_image (image_url STRING PRIMARY KEY,noti_id LONG,image_data BLOB);");
    }

    /**
     * IF EXISTS lets this succeed on a database that lacks either table; followed by createTables
     * it discards every stored row.
     */
    private static void dropTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS notification_pref");
        database.execSQL("DROP TABLE IF EXISTS notification_image");
    }

    /**
     * The schema version is 2, and raising it makes the platform call onUpgrade with the stored
     * version. Only the step from 1 to 2 keeps existing data.
     */
    public NotificationDbHelper(Context context) {
        super(context, "linenotice_pref.db", null, 2);
    }

    /**
     * Runs when the database file has no schema yet and builds both tables directly in the version
     * 2 layout.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        Logger.logThrowable("create!!");
        createTables(database);
    }

    /**
     * Example: going from 1 to 2 only adds notification_image and keeps all notification_pref
     * rows. Any other pair, such as 2 to 3 or 1 to 3, drops both tables and recreates them, losing
     * all stored notifications and images.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.logThrowable("NotificationPrefDBHelper onUpgrade!!");
        if (oldVersion != 1 || newVersion != 2) {
            dropTables(database);
            createTables(database);
        } else {
            // Version 1 only lacks the image table.
            database.execSQL("CREATE TABLE notification_image (image_url STRING PRIMARY KEY,noti_id LONG,image_data BLOB);");
        }
    }

    /**
     * Deletes all notifications and images by dropping and recreating both tables. The finally
     * block closes the database only when getWritableDatabase got far enough to return one.
     */
    public final synchronized void resetDatabase() {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            dropTables(database);
            createTables(database);
        } catch (SQLiteException e) {
            // the tables are left as they are
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Upserts one notification. The id is written into the selection as a literal, so id 42 gives
     * noti_id=42, and the lookup on it picks update or insert. A null jsonData leaves
     * noti_json_data out of the values, so an update keeps the stored JSON while an insert leaves
     * the column null. The method returns true once update or insertOrThrow returns without
     * throwing; the update's row count is not checked.
     */
    public final synchronized boolean saveNotification(long notificationId, String jsonData, long readTimestamp) {
        boolean saved = false;
        Cursor query;
        String selection = String.format("%s=%s", new Object[]{"noti_id", Long.valueOf(notificationId)});
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = getWritableDatabase();
            String[] columns = {"noti_id"};
            query = writableDatabase.query("notification_pref", columns, selection, null, null, null, null);
        } catch (Exception e) {
            logger.checkErrorEnabled();
            query = null;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("noti_id", Long.valueOf(notificationId));
        if (jsonData != null) {
            contentValues.put("noti_json_data", jsonData);
        }
        contentValues.put("noti_read_timestamp", Long.valueOf(readTimestamp));
        try {
            // A failed lookup leaves query null, which is treated like no match, so the insert
            // path runs.
            if (query != null && query.getCount() > 0) {
                writableDatabase.update("notification_pref", contentValues, selection, null);
                saved = true;
            } else {
                try {
                    writableDatabase.insertOrThrow("notification_pref", null, contentValues);
                    saved = true;
                } catch (Exception e) {
                    logger.checkErrorEnabled();
                }
            }
        } finally {
            if (query != null) {
                query.close();
            }
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
        return saved;
    }

    /**
     * Upserts one image keyed by image_url, which is bound as a query argument rather than
     * formatted into the SQL. An update also rewrites noti_id, so the image ends up tagged with
     * the notification that saved it last. A null imageData leaves image_data out of the values,
     * so an update keeps the stored bytes.
     */
    public final synchronized void saveImage(String imageUrl, long notificationId, byte[] imageData) {
        Cursor query;
        String selection = "image_url=?";
        String[] selectionArgs = {String.valueOf(imageUrl)};
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = getWritableDatabase();
            String[] columns = {"image_url"};
            query = writableDatabase.query("notification_image", columns, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            logger.checkErrorEnabled();
            query = null;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("image_url", imageUrl);
        contentValues.put("noti_id", Long.valueOf(notificationId));
        if (imageData != null) {
            contentValues.put("image_data", imageData);
        }
        try {
            if (query != null && query.getCount() > 0) {
                writableDatabase.update("notification_image", contentValues, selection, selectionArgs);
            } else {
                try {
                    writableDatabase.insertOrThrow("notification_image", null, contentValues);
                } catch (Exception e) {
                    logger.checkErrorEnabled();
                }
            }
        } finally {
            if (query != null) {
                query.close();
            }
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
    }

    /**
     * Removes the notification row and every image tagged with the same id. The two deletes run in
     * order without a transaction, so if the second throws SQLiteException the first stays
     * applied.
     */
    public final synchronized void deleteNotification(long notificationId) {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = getWritableDatabase();
            writableDatabase.delete("notification_pref", String.format("%s=%s", new Object[]{"noti_id", Long.valueOf(notificationId)}), null);
            writableDatabase.delete("notification_image", String.format("%s=%s", new Object[]{"noti_id", Long.valueOf(notificationId)}), null);
        } catch (SQLiteException e) {
            logger.checkErrorEnabled();
        } finally {
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
    }

    /**
     * Returns null when the query fails, when no row matches, or when reading the columns throws.
     * When several rows share the id, only the first one the cursor returns is used.
     */
    public final synchronized NotificationRecord getNotification(long notificationId) {
        NotificationRecord notificationRecord = null;
        SQLiteDatabase writableDatabase = null;
        Cursor query;
        try {
            writableDatabase = getWritableDatabase();
            query = writableDatabase.query("notification_pref", PrefProjection.COLUMNS, String.format("%s=%s", new Object[]{"noti_id", Long.valueOf(notificationId)}), null, null, null, null);
        } catch (SQLiteException e) {
            logger.checkErrorEnabled();
            if (writableDatabase != null) {
                writableDatabase.close();
            }
            return null;
        }
        if (query.moveToFirst()) {
            try {
                int idIndex = query.getColumnIndexOrThrow("noti_id");
                int jsonDataIndex = query.getColumnIndexOrThrow("noti_json_data");
                int readTimestampIndex = query.getColumnIndex("noti_read_timestamp");
                NotificationRecord record = new NotificationRecord();
                record.notificationId = query.getLong(idIndex);
                record.jsonData = query.getString(jsonDataIndex);
                record.readTimestamp = query.getLong(readTimestampIndex);
                notificationRecord = record;
            } catch (Exception e) {
                logger.checkErrorEnabled();
            }
        }
        query.close();
        writableDatabase.close();
        return notificationRecord;
    }

    /**
     * Returns null when the query fails, when no row matches the URL, or when image_data cannot be
     * read. A stored SQL NULL comes back from getBlob as null as well.
     */
    public final synchronized byte[] getImage(String imageUrl) {
        byte[] blob = null;
        SQLiteDatabase writableDatabase = null;
        Cursor query;
        try {
            writableDatabase = getWritableDatabase();
            query = writableDatabase.query("notification_image", ImageProjection.COLUMNS, "image_url=?", new String[]{String.valueOf(imageUrl)}, null, null, null);
        } catch (SQLiteException e) {
            logger.checkErrorEnabled();
            if (writableDatabase != null) {
                writableDatabase.close();
            }
            return null;
        }
        // An empty result closes both the cursor and the database before returning, the same
        // cleanup as the main path.
        if (query == null || query.getCount() == 0) {
            if (query != null && !query.isClosed()) {
                query.close();
            }
            writableDatabase.close();
            return null;
        }
        if (query.moveToFirst()) {
            try {
                blob = query.getBlob(query.getColumnIndexOrThrow("image_data"));
            } catch (Exception e) {
                logger.checkErrorEnabled();
            }
        }
        query.close();
        writableDatabase.close();
        return blob;
    }

    /**
     * Reads every notification_pref row in whatever order the query yields, since no orderBy is
     * given. A failed query or a read error returns the list as built so far, which is empty when
     * the query failed.
     */
    public final synchronized ArrayList<NotificationRecord> getAllNotifications() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            cursor = database.query("notification_pref", PrefProjection.COLUMNS, null, null, null, null, null);
        } catch (SQLiteException e) {
            logger.checkErrorEnabled();
        }
        ArrayList<NotificationRecord> list = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() != 0 && !cursor.isClosed()) {
                int idIndex = cursor.getColumnIndex("noti_id");
                int jsonDataIndex = cursor.getColumnIndex("noti_json_data");
                int readTimestampIndex = cursor.getColumnIndex("noti_read_timestamp");
                // The cursor starts before the first row, so moveToNext visits every row once,
                // including the first.
                while (cursor.moveToNext()) {
                    NotificationRecord record = new NotificationRecord();
                    record.notificationId = cursor.getLong(idIndex);
                    record.jsonData = cursor.getString(jsonDataIndex);
                    record.readTimestamp = cursor.getLong(readTimestampIndex);
                    list.add(record);
                }
            }
        } catch (SQLiteException e) {
            logger.checkErrorEnabled();
        } catch (RuntimeException e) {
            logger.checkErrorEnabled();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }
}
