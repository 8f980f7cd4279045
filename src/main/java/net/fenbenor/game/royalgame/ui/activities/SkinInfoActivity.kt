/*
 * Shows one skin's details from the launching intent's extras, loads its image from Firebase
 * Storage through Glide, and lets the user toggle it as a favorite. Favorites persist as a JSON
 * array string under "favSkins" in the "Settings" preferences. The array is parsed once here, and
 * the click handler edits and rewrites that same in-memory array. favNames mirrors the array's
 * names and is rebuilt after each change, so membership checks and the button icon stay in step.
 */
package net.fenbenor.game.royalgame.ui.activities

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import net.fenbenor.game.royalgame.GlideApp
import net.fenbenor.game.royalgame.R
import org.json.JSONArray
import org.json.JSONObject

class SkinInfoActivity : AppCompatActivity() {
    lateinit var backButton: ImageButton
    lateinit var skinImage: ImageView
    lateinit var name: TextView
    lateinit var type: TextView
    lateinit var rarity: TextView
    lateinit var favoriteButton: ImageButton
    lateinit var releaseDate: TextView
    lateinit var description: TextView
    /**
     * Names of saved favorites; whether the shown name is in here decides between adding and
     * removing.
     */
    var favNames: ArrayList<String> = ArrayList()
    val storageReference: StorageReference = FirebaseStorage.getInstance().reference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skin_info)

        backButton = findViewById(R.id.backButton)
        skinImage = findViewById(R.id.imageSkinInfo)
        name = findViewById(R.id.nameText)
        type = findViewById(R.id.typeText)
        rarity = findViewById(R.id.rarityText)
        favoriteButton = findViewById(R.id.favoriteButton)
        releaseDate = findViewById(R.id.releaseDateText)
        description = findViewById(R.id.descriptionText)

        GlideApp.with(this)
            .load(
                storageReference.child(intent.getStringExtra("image")!!.replaceFirst(".", ""))
            )
            .into(skinImage)
        name.text = intent.getStringExtra("name")
        type.text = intent.getStringExtra("type")
        rarity.text = intent.getStringExtra("rarity")
        releaseDate.text = intent.getStringExtra("releaseDate")
        description.text = intent.getStringExtra("description")

        backButton.setOnClickListener { finish() }

        // Add to favorite
        val sharedPrefs = getSharedPreferences("Settings", AppCompatActivity.MODE_PRIVATE)
        // A missing key falls back to "[]", giving an empty array; each element is expected to be
        // an object with a "name" string.
        val favSkinsArray = JSONArray(sharedPrefs.getString("favSkins", "[]"))

        for (i in 0 until favSkinsArray.length()) {
            favNames.add(favSkinsArray.getJSONObject(i).getString("name"))
        }

        if (name.text in favNames) {
            favoriteButton.setImageResource(R.drawable.favorite_selected)
        }

        favoriteButton.setOnClickListener {
            if (name.text.toString() in favNames) {
                var remove = 0
                // The last matching index wins; the default 0 is never used because this branch
                // only runs when the name is present.
                for (i in 0 until favSkinsArray.length()) {
                    if (favSkinsArray.getJSONObject(i).getString("name") == name.text.toString()) {
                        remove = i
                    }
                }
                favSkinsArray.remove(remove)
                // Rebuilt from the edited array so the next click sees the new state.
                favNames.clear()
                for (i in 0 until favSkinsArray.length()) {
                    favNames.add(favSkinsArray.getJSONObject(i).getString("name"))
                }
                // The whole array is written back.
                sharedPrefs.edit()
                    .putString("favSkins", favSkinsArray.toString()).apply()
                favoriteButton.setImageResource(R.drawable.favorite)
            } else {
                // Every extra is copied so the stored entry holds the skin's full details, not
                // only its name.
                val fav = JSONObject()
                    .put("name", intent.getStringExtra("name"))
                    .put("image", intent.getStringExtra("image"))
                    .put("type", intent.getStringExtra("type"))
                    .put("rarity", intent.getStringExtra("rarity"))
                    .put("releaseDate", intent.getStringExtra("releaseDate"))
                    .put("description", intent.getStringExtra("description"))
                favSkinsArray.put(fav)
                favNames.clear()
                for (i in 0 until favSkinsArray.length()) {
                    favNames.add(favSkinsArray.getJSONObject(i).getString("name"))
                }
                sharedPrefs.edit()
                    .putString("favSkins", favSkinsArray.toString()).apply()
                favoriteButton.setImageResource(R.drawable.favorite_selected)
            }
        }
    }
}
