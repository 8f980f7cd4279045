package net.fenbenor.game.royalgame.ui

import android.view.View
import android.widget.Button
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

    private fun MainActivity.tap(fragment: WallpapersFragment, position: Int): String {
        fragment.gridView.performItemClick(null, position, 0)
        return started(this).single()
    }

    @Test
    fun gridSkipsEachFirstImageAndLocksFromCount() {
        storeCatalogue(count = 3)
        val (main, wallpapers) = open()

        assertEquals(walls, wallpapers.gridView.names())
        assertEquals(listOf(3, 4), wallpapers.locked())
        assertEquals(WallpaperInfoActivity::class.java.name, main.tap(wallpapers, 2))
        assertEquals(PresentationActivity::class.java.name, main.tap(wallpapers, 3))
    }

    @Test
    fun subscribedHasNoLockedTile() {
        storeCatalogue(count = 1)
        prefs.edit().putBoolean("subscribed", true).commit()
        val (main, wallpapers) = open()

        assertEquals(emptyList<Int>(), wallpapers.locked())
        assertEquals(WallpaperInfoActivity::class.java.name, main.tap(wallpapers, 4))
    }

    @Test
    fun categoryTileShowsOnlyItsCategory() {
        storeCatalogue()
        val (main, wallpapers) = open()
        wallpapers.categoriesButton.performClick()
        assertEquals(12, wallpapers.categoriesGrid.adapter.count)

        wallpapers.categoriesGrid.performItemClick(null, wallpapers.categoryNames.indexOf("2D"), 0)
        assertEquals(walls.take(2), wallpapers.gridView.names())
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.VISIBLE, wallpapers.categoriesGrid.visibility)

        wallpapers.allButton.performClick()
        assertEquals(walls, wallpapers.gridView.names())
    }
}
