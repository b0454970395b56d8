package com.wx.scan.light.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the download database. Table and column names must match DownloadInfoDao.
 */
public class DownloadOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS table_download ("
            + "DOWNLOAD_ID TEXT, "
            + "TOTAL_SIZE INTEGER, "
            + "COMPLETED_SIZE INTEGER, "
            + "SAVE_DIR_PATH TEXT, "
            + "URL TEXT, "
            + "FILE_NAME TEXT, "
            + "DOWNLOAD_STATUS INTEGER)";

    public DownloadOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only progress is stored here, so it is simply dropped on a schema change.
        db.execSQL("DROP TABLE IF EXISTS table_download");
        onCreate(db);
    }
}
