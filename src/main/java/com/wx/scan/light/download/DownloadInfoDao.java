/*
 * Stores download records in the SQLite table "table_download" and mirrors them in memory in a
 * SparseArray keyed by the download id's hashCode. The constructor opens a writable database and
 * loads every row into that map. After that, find and findAll read only the map, while insert,
 * update, remove and clear write to both the map and the table. closeDao belongs last: the
 * database calls in the write methods need it open.
 */
package com.wx.scan.light.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载信息操作类
 */
public class DownloadInfoDao {

    /**
     * Keys are downloadId.hashCode(). For example, "abc" gives 97*961 + 98*31 + 99 = 96354. The
     * stored DownloadInfo keeps the full id.
     */
    public final SparseArray<DownloadInfo> downloadInfoMap = new SparseArray<>();

    public SQLiteDatabase mDataBase;

    public DownloadInfoDao(Context context) {
        mDataBase = new DownloadOpenHelper(context).getWritableDatabase();
        refreshDataFromDB();
    }

    /**
     * 通过downLoadID查询下载数据
     */
    public DownloadInfo find(String downloadId) {
        // Looks only in the map and returns null for an unknown id. A null id throws when hashCode
        // is called.
        return downloadInfoMap.get(downloadId.hashCode());
    }

    /**
     * 获取所有下载信息
     */
    public List<DownloadInfo> findAll() {
        // Returns null rather than an empty list when there are no records. The list follows
        // SparseArray key order, which is ascending hash, not insertion order.
        List<DownloadInfo> downLoadInfoList = null;
        if (downloadInfoMap != null && downloadInfoMap.size() > 0) {
            downLoadInfoList = new ArrayList<DownloadInfo>();
            for (int i = 0; i < downloadInfoMap.size(); i++) {
                downLoadInfoList.add(downloadInfoMap.valueAt(i));
            }
        }
        return downLoadInfoList;
    }

    /**
     * 插入下载任务
     */
    public void insert(DownloadInfo downLoadInfo) {
        downloadInfoMap.put(downLoadInfo.getDownloadId().hashCode(), downLoadInfo);
        // Replaces any map entry with the same id, but writes a new row through insert instead of
        // an update. update(DownloadInfo) is the call for records that may already exist.
        mDataBase.insert("table_download", null, downloadInfoToContentValues(downLoadInfo));
    }

    /**
     * 删除下载对象
     */
    public boolean remove(String downloadId) {
        downloadInfoMap.remove(downloadId.hashCode());
        int deleteCount = mDataBase.delete("table_download", "DOWNLOAD_ID = ?", new String[]{
                downloadId
        });
        // True only when at least one row was deleted. The map entry is removed either way.
        return deleteCount != 0;
    }

    public boolean remove(DownloadInfo downloadInfo) {
        downloadInfoMap.remove(downloadInfo.getDownloadId().hashCode());
        int deleteCount = mDataBase.delete("table_download", "DOWNLOAD_ID = ?", new String[]{
                downloadInfo.getDownloadId()
        });
        return deleteCount != 0;
    }

    /**
     * 清空所有的下载任务
     */
    public void clear() {
        downloadInfoMap.clear();
        // A null where clause deletes every row in the table.
        mDataBase.delete("table_download", null, null);
    }

    /**
     * 关闭数据库
     */
    public void closeDao() {
        if (mDataBase != null && mDataBase.isOpen()) {
            mDataBase.close();
        }
    }

    /**
     * 更新下载数据
     */
    public void update(DownloadInfo downLoadInfo) {
        if (downLoadInfo == null) {
            return;
        }
        // Chooses between update and insert by looking at the map, not the database. This relies
        // on the map and table staying in step, which the constructor's load sets up.
        DownloadInfo storedInfo = find(downLoadInfo.getDownloadId());
        if (storedInfo != null) {
            downloadInfoMap.remove(downLoadInfo.getDownloadId().hashCode());
            downloadInfoMap.put(downLoadInfo.getDownloadId().hashCode(), downLoadInfo);
            mDataBase.update("table_download", downloadInfoToContentValues(downLoadInfo), "DOWNLOAD_ID = ? ", new String[]{
                    downLoadInfo.getDownloadId()
            });
        } else {
            insert(downLoadInfo);
        }
    }

    /**
     * 批量更新下载信息
     */
    public void update(List<DownloadInfo> downLoadInfos) {
        if (downLoadInfos == null) {
            return;
        }
        // All row writes share one transaction, so the database keeps them only if the whole loop
        // finishes. Map changes made before a failure stay in memory.
        mDataBase.beginTransaction();
        try {
            for (DownloadInfo downLoadInfo : downLoadInfos) {
                DownloadInfo storedInfo = find(downLoadInfo.getDownloadId());
                if (storedInfo != null) {
                    downloadInfoMap.remove(downLoadInfo.getDownloadId().hashCode());
                    downloadInfoMap.put(downLoadInfo.getDownloadId().hashCode(), downLoadInfo);
                    mDataBase.update("table_download", downloadInfoToContentValues(downLoadInfo), "DOWNLOAD_ID = ? ", new String[]{
                            downLoadInfo.getDownloadId()
                    });
                } else {
                    downloadInfoMap.put(downLoadInfo.getDownloadId().hashCode(), downLoadInfo);
                    mDataBase.insert("table_download", null, downloadInfoToContentValues(downLoadInfo));
                }
            }
            // Marked successful only after every item has been written. An exception skips this,
            // and endTransaction then rolls the writes back.
            mDataBase.setTransactionSuccessful();
        } finally {
            mDataBase.endTransaction();
        }
    }

    private void refreshDataFromDB() {
        // The timestamps are used only for the log line below.
        long startTimeStamp = System.currentTimeMillis();
        String sql = "SELECT * FROM table_download";

        Cursor cursor = mDataBase.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                DownloadInfo downloadInfo = new DownloadInfo();
                // Columns are looked up by name, so their order in the table does not matter. The
                // names match those written by downloadInfoToContentValues.
                downloadInfo.setDownloadId(cursor.getString(cursor.getColumnIndex("DOWNLOAD_ID")));
                downloadInfo.setTotalSize(cursor.getLong(cursor.getColumnIndex("TOTAL_SIZE")));
                downloadInfo.setCompletedSize(cursor.getLong(cursor.getColumnIndex("COMPLETED_SIZE")));
                downloadInfo.setSaveDirPath(cursor.getString(cursor.getColumnIndex("SAVE_DIR_PATH")));
                downloadInfo.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
                downloadInfo.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
                downloadInfo.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATUS")));
                downloadInfoMap.put(downloadInfo.getDownloadId().hashCode(), downloadInfo);
            }
        } finally {
            // Runs in finally, so the cursor is closed even if reading a row throws.
            cursor.close(); //释放游标
            long endTimeStamp = System.currentTimeMillis();
            Log.i("DownloadInfoDao", String.format("检索时间为：%d 毫秒", (endTimeStamp - startTimeStamp)));
        }
    }

    /**
     * Uses the same seven column names that refreshDataFromDB reads, so a record round-trips
     * through the table unchanged.
     */
    private ContentValues downloadInfoToContentValues(DownloadInfo downLoadInfo) {
        ContentValues values = new ContentValues();
        values.put("DOWNLOAD_ID", downLoadInfo.getDownloadId());
        values.put("COMPLETED_SIZE", downLoadInfo.getCompletedSize());
        values.put("TOTAL_SIZE", downLoadInfo.getTotalSize());
        values.put("SAVE_DIR_PATH", downLoadInfo.getSaveDirPath());
        values.put("URL", downLoadInfo.getUrl());
        values.put("FILE_NAME", downLoadInfo.getFileName());
        values.put("DOWNLOAD_STATUS", downLoadInfo.getDownloadStatus());
        return values;
    }

}
