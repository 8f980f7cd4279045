/*
 * Checks the wallpaper details screen: it loads the image from the sample storage, its favourite
 * button adds and removes the path in "favWalls", and the wallpapers grid shows the same favourite
 * mark.
 */
package net.fenbenor.game.royalgame.ui

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import net.fenbenor.game.royalgame.AppTest
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.R
import net.fenbenor.game.royalgame.ui.activities.WallpaperInfoActivity
import net.fenbenor.game.royalgame.ui.wallpapers.WallpapersFragment
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WallpaperInfoActivityTest : AppTest() {
    @Test
    fun showsTheImageAndTogglesItInFavWalls() {
        storeCatalogue()
        val intent = Intent(RuntimeEnvironment.getApplication(), WallpaperInfoActivity::class.java)
            .putExtra("image", "./images/wall2.png")
        val info = launch(WallpaperInfoActivity::class.java, intent)
        // Waits for the sample wall2 picture's colour, since Glide delivers it on a later looper
        // pass.
        waitFor { info.wallpaperImage.pixel() == 0xFFC0CA33.toInt() }

        info.favoriteButton.performClick()
        assertEquals("./images/wall2.png", JSONArray(prefs.getString("favWalls", null)).getString(0))
        assertEquals(R.drawable.favorite_selected, shadowOf(info.favoriteButton.drawable).createdFromResId)

        val main = launch(MainActivity::class.java)
        main.findViewById<Button>(R.id.wallpapersTab).performClick()
        idle()
        val wallpapers = main.supportFragmentManager.findFragmentById(R.id.container) as WallpapersFragment
        // Position 1 holds wall2, so the grid marks it from the path stored in "favWalls" by the
        // details screen.
        val icon = wallpapers.adapter.getView(1, null, wallpapers.gridView).findViewById<ImageView>(R.id.imageFavorite)
        assertEquals(R.drawable.favorite_selected, shadowOf(icon.drawable).createdFromResId)

        // The details screen is still alive after MainActivity launched; its second click removes
        // the only entry and leaves an empty array.
        info.favoriteButton.performClick()
        assertEquals("[]", prefs.getString("favWalls", null))
        info.backButton.performClick()
        assertTrue(info.isFinishing)
    }
}
