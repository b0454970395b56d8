// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2): one answer of the system.
package com.tbruyelle.rxpermissions2

/**
 * The answer for one permission. shouldShowRequestPermissionRationale is true only for a refusal
 * after which the system would still show its dialog, i.e. not "don't ask again".
 */
class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean
)
