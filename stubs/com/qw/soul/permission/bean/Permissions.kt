// Stand-in for SoulPermission's bean.Permissions (com.qw.soul.permission): the names to ask for.
package com.qw.soul.permission.bean

class Permissions private constructor(val permissionNames: Array<out String>) {

    companion object {
        @JvmStatic
        fun build(vararg permissions: String): Permissions = Permissions(permissions)
    }
}
