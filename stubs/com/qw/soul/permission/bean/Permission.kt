// Stand-in for SoulPermission's bean.Permission (com.qw.soul.permission): one permission's state.
package com.qw.soul.permission.bean

/**
 * A permission after it was checked or asked for. shouldRationale is true for a refusal after which
 * the system would still show its dialog.
 */
class Permission(
    val permissionName: String,
    val isGranted: Boolean,
    val shouldRationale: Boolean
) {
    override fun toString(): String = "Permission($permissionName, granted=$isGranted)"
}
