// Stand-in for the Qonversion SDK's permission (not served here); see Qonversion.kt.
package com.qonversion.android.sdk.dto

class QPermission(val permissionID: String, private val active: Boolean) {
    fun isActive() = active
}
