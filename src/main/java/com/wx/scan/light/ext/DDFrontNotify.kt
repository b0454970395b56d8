package com.wx.scan.light.ext

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.wx.scan.light.R

import u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u9f15u8836u9c45u7229u9b1au8836u9b1a.u8836u9c45u9f15.u7ac8u7229_2

@SuppressLint("StaticFieldLeak")
object DDFrontNotify {

    /**
     * Both fields throw UninitializedPropertyAccessException if read before showNotification runs.
     */
    lateinit var notificationManager: NotificationManager
    lateinit var builder: u7ac8u7229_2

    @SuppressLint("SuspiciousIndentation")
    fun showNotification(application: Application) {

        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26; the channel is registered before the builder that
        // refers to its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance means the notification makes no sound.
            val notificationChannel = NotificationChannel(ConstansDD.appNotifa, application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
                notificationManager.createNotificationChannel(notificationChannel)
                builder = u7ac8u7229_2(application, ConstansDD.appNotifa)
        }else{
            builder = u7ac8u7229_2(application)
        }


    }
}
