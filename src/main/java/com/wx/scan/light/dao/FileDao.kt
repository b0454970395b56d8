/*
 * Suspend Room calls over the file table: list all rows, fetch one by id, and insert, update or
 * delete a row. The title search matches any title that contains the given text. Update and delete
 * find the row by its primary key.
 */
package com.wx.scan.light.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface FileDao {

    @Query("SELECT * FROM file")
    suspend fun queryFileAll(): List<FileDaoBean>?

    @Query("SELECT * FROM file WHERE title LIKE '%' || :title || '%'")
    suspend fun queryFileTile(title: String): List<FileDaoBean>?

    @Query("SELECT * FROM file WHERE id = :id")
    suspend fun queryFile(id: Int): FileDaoBean?

    @Insert
    suspend fun insertFile(bean: FileDaoBean): Long

    @Update
    suspend fun updateFile(bean: FileDaoBean)

    @Delete
    suspend fun deleteFile(bean: FileDaoBean)
}
