// Stand-in for Firebase's Kotlin entry point (the Firebase SDK is not served here). With the
// Database and Storage stand-ins beside it, it serves a folder of this machine: the system
// property "stubs.data" (default "stubs/data") holds database.json and the folder storage/.
package com.google.firebase.ktx

import java.io.File

object Firebase

internal fun stubData() = File(System.getProperty("stubs.data", "stubs/data"))
