/*
 * Checks the tab bar of MainActivity: which fragment each tab puts in the container, that the
 * search button shows on the skins tab only, and that back leaves the activity.
 */
package net.fenbenor.game.royalgame.ui

import android.view.View
import android.widget.Button
import net.fenbenor.game.royalgame.AppTest
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.R
import net.fenbenor.game.royalgame.ui.favorite.FavoriteFragment
import net.fenbenor.game.royalgame.ui.skins.SkinsFragment
import net.fenbenor.game.royalgame.ui.wallpapers.WallpapersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun tabsReachTheThreeFragmentsAndSearchShowsOnSkinsOnly() {
        storeCatalogue()
        val main = launch(MainActivity::class.java)
        // A tab of 0 clicks nothing and reports what is already shown; the idle lets the replace
        // transaction commit before the container is read.
        fun open(tab: Int): Pair<Class<*>, Int> {
            if (tab != 0) main.findViewById<Button>(tab).performClick()
            idle()
            return main.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass to main.searchButton.visibility
        }

        assertEquals(SkinsFragment::class.java to View.VISIBLE, open(0))
        assertEquals(WallpapersFragment::class.java to View.GONE, open(R.id.wallpapersTab))
        assertEquals(FavoriteFragment::class.java to View.GONE, open(R.id.favoritesTab))
        assertEquals(SkinsFragment::class.java to View.VISIBLE, open(R.id.skinsTab))
    }

    @Test
    fun backOnFavouritesAfterTheOtherTabsFinishesTheActivity() {
        storeCatalogue()
        val main = launch(MainActivity::class.java)
        main.findViewById<Button>(R.id.wallpapersTab).performClick()
        main.findViewById<Button>(R.id.favoritesTab).performClick()
        idle()

        // Tab changes add no back stack entries, so one back after three tabs finishes the
        // activity instead of stepping back through them.
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
