/*
 * Checks that a skin cell first shows the loading placeholder and then the picture that Glide
 * loads through FirebaseImageLoader from the sample storage file.
 */
package net.fenbenor.game.royalgame.ui

import android.widget.GridView
import android.widget.ImageView
import net.fenbenor.game.royalgame.AppTest
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.R
import org.junit.Assert.assertEquals
import org.junit.Test

class ImagesTest : AppTest() {
    @Test
    fun gridImageLoadsThroughGlideFromTheStorageFile() {
        storeCatalogue()
        val grid = launch(MainActivity::class.java).findViewById<GridView>(R.id.grid)
        // A cell that is not laid out yet waits for its size and shows the loading placeholder.
        val unsized = grid.adapter.getView(0, null, grid).findViewById<ImageView>(R.id.imageSkin)
        assertEquals(0xFFCFD8DC.toInt(), unsized.pixel())

        // stubs/data/storage/images/skin1.png, the first skin's picture.
        val image = grid.getChildAt(0).findViewById<ImageView>(R.id.imageSkin)
        // Glide decodes on its own threads and hands the bitmap back on the main looper, so the
        // test waits instead of asserting at once.
        waitFor { image.pixel() == 0xFFE53935.toInt() }
    }
}
