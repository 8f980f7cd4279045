// Stand-in for Firebase Storage (not served here): objects are the files under storage/ in the
// "stubs.data" folder; a download URL is the file's file: URI.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.stubData
import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage private constructor() {
    val reference = StorageReference("")

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseStorage()
    }
}

data class StorageReference internal constructor(val path: String) {
    fun child(pathString: String) =
        StorageReference("$path/$pathString".split('/').filter { it.isNotEmpty() }.joinToString("/"))

    internal val file: File
        get() = File(stubData(), "storage/$path")

    /**
     * The task is already complete when returned, unlike the real one, which finishes after a
     * network request.
     */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file.absoluteFile))
        else Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))
}
