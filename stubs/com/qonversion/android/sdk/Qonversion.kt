// Stand-in for the Qonversion billing SDK (not served here). Nothing can be bought: it answers
// with no active permission, unless a test's own call sets grantedForTests.
package com.qonversion.android.sdk

import android.app.Activity
import com.qonversion.android.sdk.dto.QPermission

object Qonversion {
    var grantedForTests: Map<String, QPermission> = emptyMap()

    @JvmStatic
    fun checkPermissions(callback: QonversionPermissionsCallback) = callback.onSuccess(grantedForTests)

    /**
     * Ignores the activity and id and answers before returning; the real SDK runs a billing flow
     * first.
     */
    @JvmStatic
    fun purchase(context: Activity, id: String, callback: QonversionPermissionsCallback) =
        callback.onSuccess(grantedForTests)
}

interface QonversionPermissionsCallback {
    fun onSuccess(permissions: Map<String, QPermission>)
    fun onError(error: QonversionError)
}

class QonversionError(val description: String)
