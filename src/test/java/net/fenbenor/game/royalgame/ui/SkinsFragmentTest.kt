/*
 * Checks the skins tab on the stored sample catalogue: the full grid with favourite marks and lock
 * icons, where a tap leads, filtering by a rarity tile and filtering by typed name, through the
 * fragment's own views and adapters.
 */
package net.fenbenor.game.royalgame.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.fenbenor.game.royalgame.AppTest
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.R
import net.fenbenor.game.royalgame.ui.activities.PresentationActivity
import net.fenbenor.game.royalgame.ui.activities.SkinInfoActivity
import net.fenbenor.game.royalgame.ui.skins.SkinsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SkinsFragmentTest : AppTest() {
    /**
     * Every skin name of the sample catalogue in grid order, the expected list whenever no filter
     * applies.
     */
    private val all = listOf("Crimson Knight", "Violet Shade", "Blue Runner", "Green Scout", "Amber Hero", "Iron Trooper")

    private fun open(): Pair<MainActivity, SkinsFragment> {
        storeCatalogue()
        val main = launch(MainActivity::class.java)
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as SkinsFragment
    }

    /**
     * A fresh cell from the adapter, readable whether or not the grid laid it out.
     */
    private fun SkinsFragment.cell(position: Int) = adapter.getView(position, null, gridView)

    @Test
    fun gridListsEverySkinMarksFavouritesLocksAndOpensThePaywall() {
        // A favourite entry with only a name still marks "Blue Runner", the third skin, so the
        // grid matches favourites by name.
        prefs.edit().putString("favSkins", """[{"name": "Blue Runner"}]""").commit()
        val (main, skins) = open()

        assertEquals(all, skins.gridView.names())
        fun icon(position: Int, id: Int) = skins.cell(position).findViewById<ImageView>(id)
        assertEquals(R.drawable.favorite_selected, shadowOf(icon(2, R.id.imageFavorite).drawable).createdFromResId)
        assertEquals(R.drawable.favorite, shadowOf(icon(0, R.id.imageFavorite).drawable).createdFromResId)
        // Without "subscribed" the lock icon shows on the first cell and a tap opens the paywall
        // rather than the details.
        assertEquals(View.VISIBLE, icon(0, R.id.closeIcon).visibility)

        skins.gridView.performItemClick(null, 0, 0)
        assertEquals(listOf(PresentationActivity::class.java.name), started(main))
    }

    @Test
    fun subscribedTapOpensDetailsWithTheSixExtras() {
        prefs.edit().putBoolean("subscribed", true).commit()
        val (main, skins) = open()
        assertEquals(View.GONE, skins.cell(0).findViewById<View>(R.id.closeIcon).visibility)

        skins.gridView.performItemClick(null, 0, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SkinInfoActivity::class.java.name, intent.component!!.className)
        // The six extras hold the first skin's fields, with the image as its stored relative path.
        assertEquals(
            listOf("Crimson Knight", "Outfit", "Legendary", "A sample legendary skin.", "./images/skin1.png", "2023-01-01"),
            listOf("name", "type", "rarity", "description", "image", "releaseDate").map { intent.getStringExtra(it) })
    }

    @Test
    fun categoryTileFiltersByRarityBackReturnsToTilesAndAllShowsAll() {
        val (main, skins) = open()
        skins.categoriesButton.performClick()
        // After the categories button the categories grid holds 14 tiles, the first named
        // "Legendary".
        assertEquals(14, skins.categoriesGrid.adapter.count)
        assertEquals(View.VISIBLE, skins.categoriesGrid.visibility)
        val tile = skins.categoriesGrid.adapter.getView(0, null, skins.categoriesGrid)
        assertEquals("Legendary", tile.findViewById<TextView>(R.id.textView).text.toString())

        // The tile is found through categoryNames, and the grid then shows only the skins of that
        // rarity, here one.
        skins.categoriesGrid.performItemClick(null, skins.categoryNames.indexOf("Legendary"), 0)
        assertEquals(View.VISIBLE, skins.gridView.visibility)
        assertEquals(listOf("Crimson Knight"), skins.gridView.names())

        // Back from a filtered grid returns to the tiles and keeps the activity; back from the
        // full list after the all button finishes it.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.VISIBLE, skins.categoriesGrid.visibility)
        assertEquals(View.GONE, skins.gridView.visibility)
        assertFalse(main.isFinishing)

        skins.allButton.performClick()
        assertEquals(all, skins.gridView.names())
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun searchButtonTogglesTheFieldAndTypingFiltersByName() {
        val (main, skins) = open()
        main.searchButton.performClick()
        assertEquals(View.VISIBLE, skins.searchPanel.visibility)

        // Filtering ignores case, so "KNIGHT" finds "Crimson Knight"; the grid changes only after
        // the looper runs, hence waitFor, and an empty text brings back every skin.
        skins.searchPanel.setText("KNIGHT")
        waitFor { skins.gridView.names() == listOf("Crimson Knight") }
        skins.searchPanel.setText("zzz")
        waitFor { skins.gridView.adapter.count == 0 }
        skins.searchPanel.setText("")
        waitFor { skins.gridView.names() == all }

        main.searchButton.performClick()
        assertEquals(View.GONE, skins.searchPanel.visibility)
    }
}
