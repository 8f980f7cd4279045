/*
 * Checks the wallpapers tab on the stored sample catalogue: which tiles "count" locks for an
 * unpaid user, where taps lead, and how category tiles filter the grid, reaching the fragment's
 * adapters and grids directly.
 */
package net.fenbenor.game.royalgame.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import java.io.File
import net.fenbenor.game.royalgame.AppTest
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.R
import net.fenbenor.game.royalgame.ui.activities.PresentationActivity
import net.fenbenor.game.royalgame.ui.activities.WallpaperInfoActivity
import net.fenbenor.game.royalgame.ui.wallpapers.WallpapersFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class WallpapersFragmentTest : AppTest() {
    private val walls = (1..5).map { "./images/wall$it.png" }

    private fun open(): Pair<MainActivity, WallpapersFragment> {
        val main = launch(MainActivity::class.java)
        main.findViewById<Button>(R.id.wallpapersTab).performClick()
        idle()
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as WallpapersFragment
    }

    private fun WallpapersFragment.locked() = (0 until adapter.count).filter {
        adapter.getView(it, null, gridView).findViewById<View>(R.id.closeIcon).visibility == View.VISIBLE
    }

    /**
     * single() fails unless the tap started exactly one activity, and reading empties the list for
     * the next tap.
     */
    private fun MainActivity.tap(fragment: WallpapersFragment, position: Int): String {
        fragment.gridView.performItemClick(null, position, 0)
        return started(this).single()
    }

    @Test
    fun gridSkipsEachFirstImageAndLocksFromCount() {
        storeCatalogue(count = 3)
        val (main, wallpapers) = open()

        assertEquals(walls, wallpapers.gridView.names())
        // With count 3 the first three positions stay open and 3 and 4 lock, so tapping 2 opens
        // the details and 3 the paywall.
        assertEquals(listOf(3, 4), wallpapers.locked())
        assertEquals(WallpaperInfoActivity::class.java.name, main.tap(wallpapers, 2))
        assertEquals(PresentationActivity::class.java.name, main.tap(wallpapers, 3))
    }

    @Test
    fun subscribedHasNoLockedTile() {
        storeCatalogue(count = 1)
        prefs.edit().putBoolean("subscribed", true).commit()
        val (main, wallpapers) = open()

        // Being subscribed outweighs a count of 1: nothing locks and the last tile opens the
        // details.
        assertEquals(emptyList<Int>(), wallpapers.locked())
        assertEquals(WallpaperInfoActivity::class.java.name, main.tap(wallpapers, 4))
    }

    @Test
    fun categoryTileShowsOnlyItsCategoryAndTheAllTileShowsAll() {
        // Rewrites the sample file before storeCatalogue copies it, so the stored catalogue
        // carries "Season 10" where "Fan Art" was.
        File(data, "storage/wallpaperLocal.json").run { writeText(readText().replace("Fan Art", "Season 10")) }
        storeCatalogue()
        val (main, wallpapers) = open()
        wallpapers.categoriesButton.performClick()
        // The categories grid holds 12 tiles, the last of them "All".
        assertEquals(12, wallpapers.categoriesGrid.adapter.count)
        val tile = wallpapers.categoriesGrid.adapter.getView(11, null, wallpapers.categoriesGrid)
        assertEquals("All", tile.findViewById<TextView>(R.id.textView).text.toString())
        fun pick(name: String): List<String> {
            wallpapers.categoriesGrid.performItemClick(null, wallpapers.categoryNames.indexOf(name), 0)
            // Each pick presses back afterwards, which returns to the tiles, so the next pick
            // starts from them.
            return wallpapers.gridView.names().also { main.onBackPressedDispatcher.onBackPressed() }
        }

        assertEquals(walls.take(2), pick("2D"))
        assertEquals(View.VISIBLE, wallpapers.categoriesGrid.visibility)
        // Each category gives only its own walls: 2D the first two, Season 1 the third and fourth.
        assertEquals(walls.slice(2..3), pick("Season 1"))
        assertEquals(walls, pick("All"))

        wallpapers.allButton.performClick()
        assertEquals(walls, wallpapers.gridView.names())
    }
}
