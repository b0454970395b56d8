// Stand-in for SoulPermission's bean.Permission (com.qw.soul.permission): one permission's state.
package com.qw.soul.permission.bean

/** A permission after it was checked or asked for. */
class Permission(val isGranted: Boolean)
