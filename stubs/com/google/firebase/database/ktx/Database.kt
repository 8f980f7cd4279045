// Stand-in for the Realtime Database's Kotlin extensions (not served here); see Database.kt.
package com.google.firebase.database.ktx

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

val Firebase.database: FirebaseDatabase
    get() = FirebaseDatabase()

inline fun <reified T : Any> DataSnapshot.getValue(): T? = getValue(T::class.java)
