/*
 * Stores email-service accounts in a per-game SQLite file, one row per account id holding its
 * token and its full JSON. Lookups by id or by token query a column, while lookup by email reads
 * every row and compares the parsed emails. A save replaces any row with the same id. Each method
 * closes the helper when it is done, so every call opens the database again.
 */
package com.netease.mpay.oversea.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mpay.oversea.login.account.VerifyResult;

import org.json.JSONObject;

/** The email-service accounts signed in on this device, one database per game. */
public class AccountDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "verify_result";

    private AccountDatabase(Context context, String gameId) {
        super(context.getApplicationContext(), "netease_mpay_oversea_accounts_" + gameId + ".db", null, 1);
    }

    public static AccountDatabase getInstance(Context context, String gameId) {
        // Each call builds a new helper, and synchronized methods lock only that instance, not
        // other helpers of the same file.
        return new AccountDatabase(context, gameId);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only id and token are columns; everything else, email included, lives in the data JSON.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, token TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public VerifyResult getAccount(String id) {
        return find("id = ?", id);
    }

    /** The account whose token is session. */
    public VerifyResult findBySession(String session) {
        return find("token = ?", session);
    }

    /** The account signed in as email. */
    public synchronized VerifyResult findByEmail(String email) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, null, null, null, null, null)) {
            // A null email returns null without reading any rows. Rows are parsed one by one until
            // one matches, and a row that fails to parse ends the whole search with null.
            while (email != null && cursor.moveToNext()) {
                VerifyResult account = VerifyResult.fromJson(new JSONObject(cursor.getString(0)));
                if (email.equals(account.email)) {
                    return account;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            close();
        }
    }

    /**
     * Returns null for a null value, for no matching row, and for any read or parse error.
     */
    private synchronized VerifyResult find(String where, String value) {
        if (value == null) {
            return null;
        }
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, where, new String[]{value}, null, null, null)) {
            return cursor.moveToFirst() ? VerifyResult.fromJson(new JSONObject(cursor.getString(0))) : null;
        } catch (Exception e) {
            return null;
        } finally {
            close();
        }
    }

    public synchronized void saveAccount(VerifyResult account) {
        // Accounts without an id are dropped without notice, and any write error below is
        // swallowed too.
        if (account == null || account.id == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("id", account.id);
            values.put("token", account.token);
            values.put("data", account.toJson().toString());
            // A row with the same id is replaced, so saving an updated account keeps one row per
            // id.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ignored) {
        } finally {
            close();
        }
    }

    public synchronized void removeAccount(String id) {
        try {
            // Unlike the other methods, this one catches no exception; an error reaches the caller
            // after close.
            getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
        } finally {
            close();
        }
    }
}
