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
        val image = grid.getChildAt(0).findViewById<ImageView>(R.id.imageSkin)

        assertEquals(0xFFCFD8DC.toInt(), image.pixel()) // the loading placeholder
        // stubs/data/storage/images/skin1.png, the first skin's picture.
        waitFor { image.pixel() == 0xFFE53935.toInt() }
    }
}
