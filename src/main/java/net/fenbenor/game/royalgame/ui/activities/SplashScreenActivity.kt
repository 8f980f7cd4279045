/*
 * Runs the startup sequence and then hands off to the main screens. On first launch, with no
 * "skins" key in the "Settings" preferences, it resolves two JSON files in Firebase Storage,
 * downloads both and caches their text; any failure just moves on to the next step. Next it reads
 * three integer nodes from the Realtime Database root and caches them. Finally it asks Qonversion
 * whether the "Premium" permission is active and chooses which screens to open. Each step is
 * started only from the callback of the step before it.
 */
package net.fenbenor.game.royalgame.ui.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.database.ktx.getValue
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import java.io.IOException
import java.net.URL
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.R

class SplashScreenActivity : AppCompatActivity() {
    lateinit var sPref: SharedPreferences

    val storageRef: StorageReference = FirebaseStorage.getInstance().reference
    lateinit var database : FirebaseDatabase
    lateinit var myRef : DatabaseReference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        database = Firebase.database
        myRef = database.reference
        setContentView(R.layout.activity_splash_screen)

        sPref = getSharedPreferences("Settings", Context.MODE_PRIVATE)

        // "skins" is written only after both downloads succeed, so a failed or partial download is
        // tried again on the next launch.
        if(!sPref.contains("skins")) loadSkins()
        else useFlags()
    }

    fun useFlags() {
        myRef.child("enabled").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val enabled = dataSnapshot.getValue<Int>()!!

                // The reads are nested so that enabled, time and count are all known before any is
                // stored. Each is read once, so a later change to these nodes does not run the
                // chain again after this screen has finished.
                myRef.child("time").addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val time = dataSnapshot.getValue<Int>()!!

                        myRef.child("count").addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                val count = dataSnapshot.getValue<Int>()!!
                                // All three values are written in one edit and only once every
                                // read has succeeded, so a cancelled read leaves the earlier
                                // cached values as they were.
                                sPref.edit().putInt("enabled",enabled).putInt("time",time).putInt("count",count).apply()
                                subInfo()
                            }

                            // A cancelled read still goes on to the subscription check, so startup
                            // is not held up by the database.
                            override fun onCancelled(databaseError: DatabaseError) { subInfo() }
                        })
                    }

                    override fun onCancelled(databaseError: DatabaseError) { subInfo() }
                })
            }

            override fun onCancelled(databaseError: DatabaseError) { subInfo() }
        })
    }

    /**
     * Both branches put MainActivity on the back stack. For a user without a subscription,
     * PresentationActivity is started after it and so appears on top; leaving it returns to
     * MainActivity.
     */
    fun goNext(subscribed: Boolean) {
        if (subscribed) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            startActivity(Intent(this, PresentationActivity::class.java))
            finish()
        }
    }

    fun loadSkins() {
        val skinsLinkRef = storageRef.child("skinsLocal.json")
        // Only the download URL of the skins file is resolved here. It is passed on so that both
        // files can be fetched together on one background thread.
        skinsLinkRef.downloadUrl.addOnSuccessListener {
            loadWalls(it.toString())
        }.addOnFailureListener {
            useFlags()
        }
    }

    fun loadWalls(skinsUrl: String) {
        val wallLinkRef = storageRef.child("wallpaperLocal.json")
        wallLinkRef.downloadUrl.addOnSuccessListener {
            // Android does not allow network reads on the main thread, so both URLs are read here.
            Thread {
                try {
                    val skins = URL(skinsUrl).readBytes().toString(Charsets.UTF_8)
                    val walls = URL(it.toString()).readBytes().toString(Charsets.UTF_8)
                    // Control returns to the UI thread before the preferences are written and the
                    // flag reads begin.
                    runOnUiThread {
                        sPref.edit().putString("skins",skins).putString("wallpapers",walls).apply()
                        useFlags()
                    }
                } catch (e: IOException) {
                    runOnUiThread { useFlags() }
                }
            }.start()
        }.addOnFailureListener {
            useFlags()
        }
    }

    fun subInfo() {
        Qonversion.checkPermissions(object : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                // The permission is looked up under the key "Premium". This code only ever stores
                // true for "subscribed" and never resets it to false.
                val premium = permissions["Premium"]
                if (premium != null && premium.isActive()) {
                    sPref.edit().putBoolean("subscribed", true).apply()
                    goNext(true)
                } else goNext(false)
            }

            override fun onError(error: QonversionError) {}
        })
    }
}
