/*
 * Fetches the NotificationManager, registers a low-importance channel on Android 8.0+, and stores
 * a NotificationCompat builder bound to that channel. Both fields are lateinit, so
 * showNotification must run before anything reads them.
 */
package com.wx.scan.light.ext

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.wx.scan.light.R

import androidx.core.app.NotificationCompat

@SuppressLint("StaticFieldLeak")
object DDFrontNotify {

    lateinit var notificationManager: NotificationManager
    /**
     * Reassigned on every showNotification call; on Android 8.0+ it targets the appNotifa channel.
     */
    lateinit var builder: NotificationCompat.Builder

    @SuppressLint("SuspiciousIndentation")
    fun showNotification(application: Application) {

        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(ConstansDD.appNotifa, application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
                notificationManager.createNotificationChannel(notificationChannel)
                builder = NotificationCompat.Builder(application, ConstansDD.appNotifa)
        }else{
            // Channels do not exist before Android 8.0, so this builder is created without a
            // channel id.
            builder = NotificationCompat.Builder(application)
        }


    }
}
