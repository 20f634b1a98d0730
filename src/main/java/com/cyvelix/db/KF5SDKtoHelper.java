/*
 * Keeps one row per ticket id in a local SQLite table holding the ticket's update time and a read
 * flag. openDatabase() must run before updateDataByID, saveData or getDataByID, because db stays
 * null until then; close() closes the helper's connection. saveData inserts or replaces,
 * updateDataByID changes only an existing row, and getDataByID rebuilds a partial Message from a
 * stored row.
 */
package com.cyvelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvelix.model.Message;

/**
 * 本地保存用户反馈列表中每个工单的更新时间和已读状态
 */
public class KF5SDKtoHelper {
    private static final String DB_NAME = "kf5_sdk.db";
    private static final String TABLE = "kf5_message";

    private final SQLiteOpenHelper openHelper;
    private SQLiteDatabase db;

    public KF5SDKtoHelper(Context context) {
        openHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // onCreate runs only when the database file is first created. The read flag is
                // stored as INTEGER 1 or 0.
                db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, updated_at TEXT, read INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void openDatabase() {
        db = openHelper.getWritableDatabase();
    }

    public void close() {
        openHelper.close();
    }

    /**
     * 更新已保存的工单的更新时间和已读状态
     */
    public void updateDataByID(Message message) {
        ContentValues values = new ContentValues();
        values.put("updated_at", message.getUpdateTime());
        values.put("read", message.isRead() ? 1 : 0);
        // Matches by id only. If no row has that id, nothing is written, unlike saveData.
        db.update(TABLE, values, "id = ?", new String[]{message.getId()});
    }

    /**
     * 保存工单的更新时间和已读状态，已存在时覆盖
     */
    public void saveData(Message message) {
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("updated_at", message.getUpdateTime());
        values.put("read", message.isRead() ? 1 : 0);
        // CONFLICT_REPLACE removes any row with the same id before inserting, so a repeated id
        // leaves one row holding the latest values.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 查询已保存的工单，未保存时返回null
     */
    public Message getDataByID(String id) {
        Cursor cursor = db.query(TABLE, new String[]{"updated_at", "read"}, "id = ?", new String[]{id}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The returned Message carries only the id, update time and read flag. Only a stored 1
            // counts as read; any other stored value reads as unread.
            Message message = new Message();
            message.setId(id);
            message.setUpdateTime(cursor.getString(0));
            message.setRead(cursor.getInt(1) == 1);
            return message;
        } finally {
            cursor.close();
        }
    }
}
