package com.wx.scan.light.util

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import android.os.Process
import android.provider.Settings

/**
 * Permission checks and settings pages, including the Xiaomi (MIUI) and vivo ones. Where a maker
 * offers no way to read a status, the nearest standard Android check is used instead.
 */
object QSMAppRomutils {

    /** MIUI app-ops: start activities from the background, show on the lock screen. */
    private const val MIUI_OP_BACKGROUND_START = 10021
    private const val MIUI_OP_SHOW_WHEN_LOCKED = 10020

    private const val VIVO_PERMISSION = "content://com.vivo.permissionmanager.provider.permission"
    private const val IQOO_FLOAT_WINDOW =
        "content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp"

    /**
     * Opens vivo's permission page for this app, or the system app details page elsewhere.
     */
    fun goVivoMainager(activity: Activity) {
        val packageName = activity.packageName
        val intents = listOf(
            Intent().setComponent(
                ComponentName(
                    "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"
                )
            ).putExtra("packagename", packageName),
            Intent().setComponent(
                ComponentName(
                    "com.iqoo.secure",
                    "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"
                )
            ).putExtra("packagename", packageName)
        )
        startFirst(activity, intents)
    }

    /**
     * Opens MIUI's permission editor for this app, or the system app details page elsewhere.
     */
    fun goMiMainager(activity: Activity) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            .setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
            .putExtra("extra_pkgname", activity.packageName)
        startFirst(activity, listOf(intent))
    }

    /**
     * Opens the system "display over other apps" page for this app.
     */
    fun requestFloatPermission(activity: Activity) {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity.packageName)
        )
        startFirst(activity, listOf(intent))
    }

    /**
     * True when the device has a wallpaper and the app may read it (the storage permission the
     * wallpaper row asks for).
     */
    fun isWallpaperSet(context: Context): Boolean {
        val supported = WallpaperManager.getInstance(context).isWallpaperSupported
        val permission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        return supported && permission == PackageManager.PERMISSION_GRANTED
    }

    fun checkFloatPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    /**
     * vivo floating-window status: 0 granted, 1 not granted.
     */
    fun getFloatPermissionStatus(context: Context): Int {
        return queryVivoState(context, "$VIVO_PERMISSION/float_window_apps", "currentstate")
            ?: queryVivoState(context, IQOO_FLOAT_WINDOW, "currentlmode")
            ?: if (checkFloatPermission(context)) 0 else 1
    }

    /**
     * vivo "start from background" status: 0 granted, 1 not granted. Without vivo's record, the
     * Android rule applies: an app that may draw over others may start activities from the
     * background.
     */
    fun getvivoBgStartActivityPermissionStatus(context: Context): Int {
        return queryVivoState(context, "$VIVO_PERMISSION/start_bg_activity", "currentstate")
            ?: if (checkFloatPermission(context)) 0 else 1
    }

    /**
     * MIUI "start from background" permission; elsewhere the overlay permission, which Android
     * requires for that.
     */
    fun canBackgroundStart(context: Context): Boolean =
        checkMiuiOp(context, MIUI_OP_BACKGROUND_START) ?: checkFloatPermission(context)

    /**
     * vivo lock-screen display status: 0 granted, 1 not granted. Stock Android does not restrict
     * it, so without vivo's record it is 0.
     */
    fun getVivoLockStatus(context: Context): Int {
        val uri = "$VIVO_PERMISSION/control_locked_screen_action"
        return queryVivoState(context, uri, "currentstate") ?: 0
    }

    /**
     * MIUI lock-screen display permission; stock Android does not restrict it.
     */
    fun canShowLockView(context: Context): Boolean =
        checkMiuiOp(context, MIUI_OP_SHOW_WHEN_LOCKED) ?: true

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Starts the first intent that can be started, else the system app details page.
     */
    private fun startFirst(activity: Activity, intents: List<Intent>) {
        for (intent in intents) {
            try {
                activity.startActivity(intent)
                return
            } catch (e: Exception) {
                // Not on this device; try the next one.
            }
        }
        try {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.packageName, null))
            )
        } catch (e: Exception) {
        }
    }

    /**
     * The app's row in a vivo permission provider, or null when there is no such provider or row.
     */
    private fun queryVivoState(context: Context, uri: String, column: String): Int? {
        return try {
            context.contentResolver.query(
                Uri.parse(uri), null, "pkgname = ?", arrayOf(context.packageName), null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getInt(cursor.getColumnIndexOrThrow(column))
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Whether a MIUI-only app-op is allowed, or null when the system does not know the op.
     */
    private fun checkMiuiOp(context: Context, op: Int): Boolean? {
        return try {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val intType = Int::class.javaPrimitiveType
            val method = AppOpsManager::class.java
                .getMethod("checkOpNoThrow", intType, intType, String::class.java)
            val mode = method.invoke(appOps, op, Process.myUid(), context.packageName) as Int
            mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            null
        }
    }
}
