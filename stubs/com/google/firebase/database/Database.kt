// Stand-in for the Firebase Realtime Database (not served here): reads the JSON tree of
// database.json in the "stubs.data" folder and hands a listener the value at its path, on the
// main thread, once, as the real SDK does.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.firebase.ktx.stubData
import java.io.File
import org.json.JSONObject

class FirebaseDatabase internal constructor() {
    val reference: DatabaseReference
        get() = DatabaseReference("")
}

class DatabaseReference internal constructor(private val path: String) {
    fun child(pathString: String) = DatabaseReference("$path/$pathString")

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post {
            val value = try {
                var node: Any? = JSONObject(File(stubData(), "database.json").readText())
                for (key in path.split('/').filter { it.isNotEmpty() }) node = (node as? JSONObject)?.opt(key)
                node
            } catch (e: Exception) {
                return@post listener.onCancelled(DatabaseError(e.toString()))
            }
            listener.onDataChange(DataSnapshot(if (value == JSONObject.NULL) null else value))
        }
    }
}

class DataSnapshot internal constructor(private val value: Any?) {
    /**
     * Only Integer is converted, so asking for Long or Double on an integer value throws
     * ClassCastException here, where the real SDK converts between number types.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getValue(valueType: Class<T>): T? =
        if (value is Number && valueType.kotlin.javaObjectType == Integer::class.java) value.toInt() as T
        else valueType.kotlin.javaObjectType.cast(value)
}

class DatabaseError internal constructor(val message: String)

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}
