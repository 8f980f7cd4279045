/*
 * Checks the skin details screen: it shows the fields passed as extras, its favourite button adds
 * the skin to "favSkins" as a JSON object holding all six extras and removes it on a second click,
 * and back finishes it.
 */
package net.fenbenor.game.royalgame.ui

import android.content.Intent
import net.fenbenor.game.royalgame.AppTest
import net.fenbenor.game.royalgame.ui.activities.SkinInfoActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class SkinInfoActivityTest : AppTest() {
    @Test
    fun showsTheFieldsAndTogglesTheFavourite() {
        val extras = listOf("name" to "Blue Runner", "type" to "Outfit", "rarity" to "Rare",
            "releaseDate" to "2023-03-01", "description" to "Fast.", "image" to "./images/skin3.png")
        val intent = Intent(RuntimeEnvironment.getApplication(), SkinInfoActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        val info = launch(SkinInfoActivity::class.java, intent)

        assertEquals(listOf("Blue Runner", "Outfit", "Rare", "2023-03-01", "Fast."),
            listOf(info.name, info.type, info.rarity, info.releaseDate, info.description).map { it.text.toString() })

        info.favoriteButton.performClick()
        val stored = JSONArray(prefs.getString("favSkins", null)).getJSONObject(0)
        // Each extra is compared by key with the stored object, so a missing or renamed key fails
        // here.
        assertEquals(extras, extras.map { (key, _) -> key to stored.getString(key) })

        info.favoriteButton.performClick()
        // Removing the only entry leaves an empty array rather than removing the key.
        assertEquals("[]", prefs.getString("favSkins", null))
        info.backButton.performClick()
        assertTrue(info.isFinishing)
    }
}
