/*
 * Checks the paywall: its two option toggles, its pages and their view changes, the delayed close
 * button governed by the "enabled" and "time" flags, and what the final purchase tap does with and
 * without a granted Qonversion permission.
 */
package net.fenbenor.game.royalgame.ui

import android.view.View
import android.widget.ImageButton
import net.fenbenor.game.royalgame.AppTest
import net.fenbenor.game.royalgame.R
import net.fenbenor.game.royalgame.ui.activities.PresentationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PresentationActivityTest : AppTest() {
    private fun PresentationActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Robolectric records which resource a drawable was made from, so the test tells the button
     * art apart without comparing bitmaps.
     */
    private fun ImageButton.art() = shadowOf(drawable).createdFromResId

    @Test
    fun nextWalksThePagesTogglesOptionsAndCloseShowsAfterTime() {
        prefs.edit().putInt("enabled", 1).putInt("time", 1).commit()
        val paywall = launch(PresentationActivity::class.java)

        paywall.skinsButton.performClick()
        assertEquals(R.drawable.skins_selected, paywall.skinsButton.art())
        // A second click on the skins option restores its plain art, so each click flips it.
        paywall.skinsButton.performClick()
        assertEquals(R.drawable.skins_pdp, paywall.skinsButton.art())
        paywall.wallsButton.performClick()
        assertEquals(R.drawable.walls_selected, paywall.wallsButton.art())

        val firstPage = paywall.bodyText.text.toString()
        paywall.nextButton.performClick()
        assertTrue(paywall.bodyText.text.toString() != firstPage)
        assertFalse(paywall.shown(R.id.textPrice))
        paywall.nextButton.performClick()
        paywall.nextButton.performClick()
        // After three clicks the last page, 3, shows head text and price, hides body and option
        // buttons, and gives next the start art.
        assertEquals(3, paywall.page)
        assertTrue(paywall.shown(R.id.headText) && paywall.shown(R.id.textPrice))
        assertFalse(paywall.shown(R.id.bodyText) || paywall.shown(R.id.buttonsPanel))
        assertEquals(R.drawable.button_start_now, paywall.nextButton.art())

        assertFalse(paywall.shown(R.id.closeButton))
        // With enabled at 1 the close button appears after the stored time; the test waits on the
        // looper rather than assuming its unit.
        waitFor { paywall.shown(R.id.closeButton) }
        paywall.closeButton.performClick()
        assertTrue(paywall.isFinishing)
    }

    @Test
    fun closeStaysHiddenUnlessEnabledIsOne() {
        prefs.edit().putInt("enabled", 0).putInt("time", 0).commit()
        val paywall = launch(PresentationActivity::class.java)
        Thread.sleep(200)
        idle()
        assertFalse(paywall.shown(R.id.closeButton))
    }

    @Test
    fun purchaseUnpaidStaysOpenAndBackDoesNothing() {
        val paywall = launch(PresentationActivity::class.java)
        // The fourth click goes past the last page; unpaid, the activity stays open and stores no
        // "subscribed" flag, and back is ignored.
        repeat(4) { paywall.nextButton.performClick() }
        paywall.onBackPressed()

        assertFalse(paywall.isFinishing)
        assertFalse(prefs.contains("subscribed"))
    }

    @Test
    fun grantedPurchaseStoresSubscribedAndFinishes() {
        subscribe()
        val paywall = launch(PresentationActivity::class.java)
        // Three clicks only turn pages; the fourth, with Premium granted, stores "subscribed" and
        // closes the paywall.
        repeat(3) { paywall.nextButton.performClick() }
        assertFalse(paywall.isFinishing)
        paywall.nextButton.performClick()

        assertTrue(prefs.getBoolean("subscribed", false))
        assertTrue(paywall.isFinishing)
    }
}
