// Stand-in for SoulPermission's callbcak.CheckRequestPermissionsListener (com.qw.soul.permission;
// the package keeps the library's spelling).
package com.qw.soul.permission.callbcak

import com.qw.soul.permission.bean.Permission

/**
 * Called on the main thread: onAllPermissionOk with every permission when all are granted, else
 * onPermissionDenied with the refused ones.
 */
interface CheckRequestPermissionsListener {
    fun onAllPermissionOk(allPermissions: Array<out Permission>?)

    fun onPermissionDenied(refusedPermissions: Array<out Permission>?)
}
