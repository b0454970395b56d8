// Stand-in for SoulPermission (com.qw.soul.permission): only what the app calls.
package com.qw.soul.permission

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.tbruyelle.rxpermissions2.RxPermissions
import java.lang.ref.WeakReference

/**
 * Checks permissions and asks the system for the missing ones without being handed an activity: it
 * asks through the activity in front (tracked from the first call on), by way of RxPermissions.
 * Where no activity can ask, the permissions are only checked.
 */
class SoulPermission private constructor() {

    private var front: WeakReference<Activity>? = null

    init {
        application()?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                front = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                if (front?.get() === activity) front = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun checkAndRequestPermissions(permissions: Permissions, listener: CheckRequestPermissionsListener) {
        val activity = front?.get() ?: resumedActivity()
        if (activity is FragmentActivity && !activity.isFinishing) {
            RxPermissions(activity).requestEach(*permissions.permissionNames).toList().subscribe { answers ->
                report(answers.map { Permission(it.granted) }, listener)
            }
            return
        }
        val context: Context = activity ?: application() ?: return
        report(permissions.permissionNames.map {
            val granted = ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            Permission(granted)
        }, listener)
    }

    private fun report(answers: List<Permission>, listener: CheckRequestPermissionsListener) {
        val refused = answers.filter { !it.isGranted }
        if (refused.isEmpty()) {
            listener.onAllPermissionOk(answers.toTypedArray())
        } else {
            listener.onPermissionDenied(refused.toTypedArray())
        }
    }

    companion object {
        private var instance: SoulPermission? = null

        @JvmStatic
        fun getInstance(): SoulPermission = instance ?: SoulPermission().also { instance = it }

        private fun activityThread(): Any? = try {
            Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null)
        } catch (e: Exception) {
            null
        }

        private fun application(): Application? = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Application
        } catch (e: Exception) {
            null
        }

        /**
         * The activity resumed before the first call, when no callback could see it: read from the
         * process's activity records.
         */
        private fun resumedActivity(): Activity? = try {
            val thread = activityThread()!!
            val records = thread.javaClass.getDeclaredField("mActivities").apply { isAccessible = true }
                .get(thread) as Map<*, *>
            records.values.filterNotNull().firstNotNullOfOrNull { record ->
                val type = record.javaClass
                val paused = type.getDeclaredField("paused").apply { isAccessible = true }.getBoolean(record)
                if (paused) null else type.getDeclaredField("activity").apply { isAccessible = true }.get(record) as? Activity
            }
        } catch (e: Exception) {
            null
        }
    }
}
