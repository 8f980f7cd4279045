/*
 * Checks the favourites tab, which lists the skins stored in "favSkins" in their stored order and
 * sends a tap to the paywall or, with "subscribed" set, to the skin details.
 */
package net.fenbenor.game.royalgame.ui

import android.widget.Button
import net.fenbenor.game.royalgame.AppTest
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.R
import net.fenbenor.game.royalgame.ui.activities.PresentationActivity
import net.fenbenor.game.royalgame.ui.activities.SkinInfoActivity
import net.fenbenor.game.royalgame.ui.favorite.FavoriteFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FavoriteFragmentTest : AppTest() {
    /**
     * Builds one stored favourite as a JSON object, the same for every name but the name itself.
     */
    private fun favourite(name: String) =
        """{"name": "$name", "image": "./images/skin1.png", "type": "Outfit", "rarity": "Rare", "releaseDate": "2023", "description": "d"}"""

    private fun open(): Pair<MainActivity, FavoriteFragment> {
        // Stored before MainActivity starts, so the tab reads both entries when it opens.
        prefs.edit().putString("favSkins", "[${favourite("Blue Runner")}, ${favourite("Amber Hero")}]").commit()
        val main = launch(MainActivity::class.java)
        // The tab's fragment replaces the skins one only when the main looper runs, hence the idle
        // before looking it up.
        main.findViewById<Button>(R.id.favoritesTab).performClick()
        idle()
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as FavoriteFragment
    }

    @Test
    fun listsTheFavouriteSkinsAndTapOpensThePaywallWhenUnpaid() {
        val (main, favourites) = open()
        assertEquals(listOf("Blue Runner", "Amber Hero"), favourites.gridView.names())

        favourites.gridView.performItemClick(null, 1, 0)
        assertEquals(listOf(PresentationActivity::class.java.name), started(main))
    }

    @Test
    fun subscribedTapOpensTheSkinDetails() {
        prefs.edit().putBoolean("subscribed", true).commit()
        val (main, favourites) = open()

        favourites.gridView.performItemClick(null, 1, 0)
        // nextStartedActivity gives the newest intent, here the only one the tap started.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SkinInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("Amber Hero", intent.getStringExtra("name"))
    }
}
