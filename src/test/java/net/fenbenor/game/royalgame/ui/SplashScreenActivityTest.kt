/*
 * Checks the splash screen's start-up routing: on a first launch it stores the catalogue and flags
 * from the sample data, on a later one it only reads the flags, and it starts MainActivity,
 * followed by the paywall unless Premium is granted.
 */
package net.fenbenor.game.royalgame.ui

import java.io.File
import net.fenbenor.game.royalgame.AppTest
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.ui.activities.PresentationActivity
import net.fenbenor.game.royalgame.ui.activities.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SplashScreenActivityTest : AppTest() {
    private val main = MainActivity::class.java.name
    private val paywall = PresentationActivity::class.java.name

    @Test
    fun firstLaunchStoresCatalogueAndFlagsThenOpensMainAndPaywall() {
        val splash = launch(SplashScreenActivity::class.java)
        waitFor { splash.isFinishing }

        assertEquals(File(data, "storage/skinsLocal.json").readText(), prefs.getString("skins", null))
        assertEquals(File(data, "storage/wallpaperLocal.json").readText(), prefs.getString("wallpapers", null))
        // The flags come back as 1, 5 and 3 from the sample data; "subscribed" stays unset without
        // a granted permission.
        assertEquals(listOf(1, 5, 3), listOf("enabled", "time", "count").map { prefs.getInt(it, -1) })
        assertFalse(prefs.contains("subscribed"))
        assertEquals(listOf(main, paywall), started(splash))
    }

    @Test
    fun failedUrlLookupLeavesSkinsUnsetAndGoesOn() {
        // With the wallpaper file gone, "skins" is never stored, yet both screens still start.
        File(data, "storage/wallpaperLocal.json").delete()
        val splash = launch(SplashScreenActivity::class.java)

        assertFalse(prefs.contains("skins"))
        assertEquals(listOf(main, paywall), started(splash))
    }

    @Test
    fun failedReadAfterTheUrlLookupLeavesSkinsUnsetAndGoesOn() {
        // Only create() runs and the looper is not idled, so the file is deleted after the splash
        // has begun its work but before the read.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).create().get()
        File(data, "storage/skinsLocal.json").delete()
        waitFor { splash.isFinishing }

        assertFalse(prefs.contains("skins"))
        assertEquals(listOf(main, paywall), started(splash))
    }

    @Test
    fun laterLaunchReadsFlagsWithoutDownloading() {
        // A stored "skins" value marks a later launch: the skins file is deleted to show no
        // download is needed, and the flags come from database.json.
        prefs.edit().putString("skins", "[]").commit()
        File(data, "storage/skinsLocal.json").delete()
        File(data, "database.json").writeText("""{"enabled": 0, "time": 9, "count": 4}""")
        val splash = launch(SplashScreenActivity::class.java)

        assertEquals("[]", prefs.getString("skins", null))
        assertEquals(listOf(0, 9, 4), listOf("enabled", "time", "count").map { prefs.getInt(it, -1) })
        assertEquals(listOf(main, paywall), started(splash))
    }

    @Test
    fun premiumOpensOnlyMainAndStoresSubscribed() {
        // With Premium granted, "subscribed" is stored true and only MainActivity starts.
        subscribe()
        prefs.edit().putString("skins", "[]").commit()
        val splash = launch(SplashScreenActivity::class.java)

        assertTrue(prefs.getBoolean("subscribed", false))
        assertEquals(listOf(main), started(splash))
        assertTrue(splash.isFinishing)
    }
}
