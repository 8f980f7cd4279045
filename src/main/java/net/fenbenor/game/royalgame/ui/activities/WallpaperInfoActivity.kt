/*
 * Shows one wallpaper, named by the "image" extra, from Firebase Storage and toggles it in the
 * favourites list. That list is one JSONArray read from preferences at creation; the icon and
 * every click work on it and write it back whole.
 */
package net.fenbenor.game.royalgame.ui.activities

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import net.fenbenor.game.royalgame.GlideApp
import net.fenbenor.game.royalgame.R
import org.json.JSONArray

class WallpaperInfoActivity : AppCompatActivity() {
    lateinit var backButton: ImageButton
    lateinit var favoriteButton: ImageButton
    lateinit var wallpaperImage: ImageView
    val storageReference: StorageReference = FirebaseStorage.getInstance().reference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_info)

        backButton = findViewById(R.id.backButton)
        favoriteButton = findViewById(R.id.favoriteButton)
        wallpaperImage = findViewById(R.id.imageWallpaper)

        // Throws if the activity was started without an "image" extra.
        val image = intent.getStringExtra("image")!!
        // replaceFirst removes the first literal dot, so "./images/wall2.png" becomes the child
        // path "/images/wall2.png"; the placeholder shows until the file arrives.
        GlideApp.with(this)
            .load(storageReference.child(image.replaceFirst(".", "")))
            .placeholder(R.drawable.loading)
            .into(wallpaperImage)

        backButton.setOnClickListener { finish() }

        // "favWalls" is a JSON array of the favourite wallpapers' image strings.
        val sharedPrefs = getSharedPreferences("Settings", MODE_PRIVATE)
        val favWallsArray = JSONArray(sharedPrefs.getString("favWalls", "[]"))

        // Scans the array for the first entry equal to image and gives -1 when there is none, so a
        // duplicated entry is removed one at a time.
        fun indexOfImage(): Int = (0 until favWallsArray.length()).firstOrNull { favWallsArray.getString(it) == image } ?: -1

        if (indexOfImage() >= 0) favoriteButton.setImageResource(R.drawable.favorite_selected)

        favoriteButton.setOnClickListener {
            val index = indexOfImage()
            if (index >= 0) {
                favWallsArray.remove(index)
                favoriteButton.setImageResource(R.drawable.favorite)
            } else {
                favWallsArray.put(image)
                favoriteButton.setImageResource(R.drawable.favorite_selected)
            }
            sharedPrefs.edit().putString("favWalls", favWallsArray.toString()).apply()
        }
    }
}
