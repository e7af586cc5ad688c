/*
 * SQLite helper that keeps one row per order id in a single table. The first save of an order
 * inserts its full confirmation data and the current time, and later saves of that order change
 * only its step. Reads rebuild ConfirmInfoGoogleV3 and PurchaseDbData objects from the rows and
 * tag each one with the Google store. Each public method is synchronized on the helper and opens
 * the writable database for the call, closing it before a normal return.
 */
package jp.quatenex.common.android.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

import jp.quatenex.common.android.billing2.Store;
import jp.quatenex.common.android.billing.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.model.PurchaseDbData;
import jp.quatenex.common.android.billing.common.BillingLogger;

/**
 * Local store of Google purchases and the purchase step each one has reached.
 */
 public final class PurchaseDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "billing_pref.db";
    private static final int DATABASE_VERSION = 2;
    private static final String GOOGLE_PURCHASE_TABLE = "google_purchase";
    private static BillingLogger LOG = new BillingLogger("billing_plugin_google");

    /**
     * Columns read back by queryPurchases; reads look up each index by name, so the order here
     * does not have to match the table.
     */
    static final class PurchaseColumns implements BaseColumns {
        public static final String[] PROJECTION = new String[] {
            "order_id", "product_id", "user_id", "confirm_url", "signed_data", "signature", "token", "iab_version",
            "consumable", "purchase_step", "purchase_time",
        };
    }

    /**
     * Raising DATABASE_VERSION makes the next open call onUpgrade, which wipes the table.
     */
    public PurchaseDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BillingLogger.checkReady();

        // Stored purchases are not migrated: the table is dropped and rebuilt empty, so any rows
        // still pending are lost on a version change.
        db.execSQL("DROP TABLE IF EXISTS " + GOOGLE_PURCHASE_TABLE);
        createTable(db);
    }

    /**
     * Upserts by confirmInfo.serverOrderId. For example, saving order A at step 1 inserts the full
     * row with the current time; saving A again at step 2 changes only purchase_step, and the
     * other fields and the original purchase_time stay as they are.
     */
    public synchronized void savePurchase(PurchaseDbData pending) {
        ConfirmInfoGoogleV3 confirmInfo = pending.confirmInfo;
        int purchaseStep = pending.purchaseStep;
        String whereClause = "order_id=?";
        String[] whereArgs = new String[] { String.valueOf(confirmInfo.serverOrderId) };

        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = getWritableDatabase();
            cursor = db.query(GOOGLE_PURCHASE_TABLE,
                new String[] {
                    "order_id"
                }, whereClause, whereArgs, null, null, null);
        } catch (Exception e) {
            LOG.error();
            return;
        }

        // A null or empty cursor means the order is not stored yet, so the insert branch runs.
        if (cursor != null && cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("purchase_step", purchaseStep);
            db.update(GOOGLE_PURCHASE_TABLE, values, whereClause, whereArgs);
        } else {
            ContentValues values = new ContentValues();
            values.put("order_id", confirmInfo.serverOrderId);
            values.put("product_id", confirmInfo.productId);
            values.put("user_id", confirmInfo.userId);
            values.put("confirm_url", confirmInfo.url);
            values.put("signed_data", confirmInfo.signedData);
            values.put("signature", confirmInfo.signature);
            values.put("token", confirmInfo.purchaseToken);
            values.put("iab_version", confirmInfo.iabVersion);
            values.put("consumable", confirmInfo.consumable ? 1 : 0);
            values.put("purchase_step", purchaseStep);
            // The time of the first save is recorded; the update branch never changes it.
            values.put("purchase_time", System.currentTimeMillis());

            try {
                // A failed insert, such as a clash on the order_id primary key, is only logged,
                // and the method still goes on to close the cursor and database.
                db.insertOrThrow(GOOGLE_PURCHASE_TABLE, null, values);
            } catch (Exception e) {
                LOG.error();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Deleting an order id that has no row is a no-op. String.valueOf turns a null id into the
     * text "null", which matches only a row stored under that text. SQLite errors are logged, and
     * the database is closed in every case.
     */
    public synchronized void deletePurchase(String orderId) {
        SQLiteDatabase db = null;
        String whereClause = "order_id=?";
        String[] whereArgs = new String[] { String.valueOf(orderId) };
        try {
            db = getWritableDatabase();
            db.delete(GOOGLE_PURCHASE_TABLE, whereClause, whereArgs);
        } catch (SQLiteException e) {
            LOG.error();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Since order_id is the primary key, the list holds at most one entry; it is empty when the
     * order is absent or the read fails.
     */
    public synchronized ArrayList<PurchaseDbData> getPurchasesByOrderId(String orderId) {
        String whereClause = "order_id=?";
        return queryPurchases(whereClause, new String[] { String.valueOf(orderId) });
    }

    /**
     * No where clause, so every stored purchase is returned, in whatever order SQLite yields.
     */
    public synchronized ArrayList<PurchaseDbData> getAllPurchases() {
        return queryPurchases(null, null);
    }

    /**
     * On an open or query error it logs and returns an empty list, never null.
     */
    private synchronized ArrayList<PurchaseDbData> queryPurchases(String whereClause, String[] whereArgs) {
        ArrayList<PurchaseDbData> result = new ArrayList<PurchaseDbData>();
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = getWritableDatabase();
            cursor = db.query(GOOGLE_PURCHASE_TABLE, PurchaseColumns.PROJECTION, whereClause, whereArgs,
                null, null, null);
        } catch (SQLiteException e) {
            LOG.error();
            return result;
        }

        if (cursor == null) {
            if (db != null) {
                db.close();
            }
            return result;
        }

        // Column indexes are resolved once, before the loop, rather than for each row.
        int columnOrderId = cursor.getColumnIndex("order_id");
        int columnProductId = cursor.getColumnIndex("product_id");
        int columnUserId = cursor.getColumnIndex("user_id");
        int columnPurchaseStep = cursor.getColumnIndex("purchase_step");
        int columnConfirmUrl = cursor.getColumnIndex("confirm_url");
        int columnSignedData = cursor.getColumnIndex("signed_data");
        int columnSignature = cursor.getColumnIndex("signature");
        int columnIabVersion = cursor.getColumnIndex("iab_version");
        int columnToken = cursor.getColumnIndex("token");
        int columnConsumable = cursor.getColumnIndex("consumable");
        int columnPurchaseTime = cursor.getColumnIndex("purchase_time");

        while (cursor.moveToNext()) {
            String order_id = cursor.getString(columnOrderId);
            String product_id = cursor.getString(columnProductId);
            String user_id = cursor.getString(columnUserId);
            String confirm_url = cursor.getString(columnConfirmUrl);
            String signedData = cursor.getString(columnSignedData);
            String signature = cursor.getString(columnSignature);
            // The store is not stored in the table; every row read back is tagged as Google.
            Store store = Store.GOOGLE;
            String iabVersion = cursor.getString(columnIabVersion);
            String token = cursor.getString(columnToken);
            // consumable is saved as 1 or 0, and any nonzero value reads back as true.
            boolean consumable = cursor.getInt(columnConsumable) != 0;
            int purchase_step = cursor.getInt(columnPurchaseStep);
            long purchaseTime = cursor.getLong(columnPurchaseTime);

            ConfirmInfoGoogleV3 confirmInfo = new ConfirmInfoGoogleV3(confirm_url,
                order_id, user_id, signedData, signature, store, iabVersion, product_id, token,
                consumable);
            // Pairs the rebuilt confirmation data with the saved step and first-save time.
            PurchaseDbData data = new PurchaseDbData(confirmInfo, purchase_step, purchaseTime);
            result.add(data);
        }

        cursor.close();
        db.close();

        return result;
    }

    /**
     * order_id as the primary key is what lets savePurchase decide between update and insert by id
     * alone; consumable is kept as an integer and purchase_time as epoch milliseconds.
     */
    private static void createTable(SQLiteDatabase db) {
        final String sql = "CREATE TABLE " + GOOGLE_PURCHASE_TABLE
            + " (order_id STRING PRIMARY KEY,product_id STRING,user_id STRING,confirm_url STRING,"
            + "signed_data STRING,signature STRING,token STRING,iab_version STRING,"
            + "consumable INTEGER,purchase_step INTEGER,purchase_time LONG);";
        db.execSQL(sql);
    }
}
