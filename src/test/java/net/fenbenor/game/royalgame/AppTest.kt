/*
 * Gives each test a fresh temporary copy of stubs/data, points the stubs.data property at it, and
 * afterwards clears Qonversion's granted permissions and Glide. The helpers below launch
 * activities, run the main looper, list started screens and read grid contents.
 */
package net.fenbenor.game.royalgame

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.GridView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QPermission
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests: each test's Firebase stand-ins serve its own copy of the sample data in
 * stubs/data, and Qonversion answers unpaid unless the test calls subscribe().
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val folder = TemporaryFolder()
    lateinit var data: File

    /**
     * Read afresh on each use, from the same "Settings" file the app code opens.
     */
    val prefs: SharedPreferences
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)

    @Before
    fun copySampleData() {
        data = folder.newFolder("data")
        File("stubs/data").copyRecursively(data)
        System.setProperty("stubs.data", data.path)
    }

    @After
    fun reset() {
        Qonversion.grantedForTests = emptyMap()
        // Glide is a process-wide singleton, so without tearing it down its caches and registry
        // would carry over into the next test.
        Glide.tearDown()
    }

    fun subscribe() {
        Qonversion.grantedForTests = mapOf("Premium" to QPermission("Premium", true))
    }

    /** Stores the sample catalogue and flags as a first launch leaves them. */
    fun storeCatalogue(count: Int = 3) = prefs.edit()
        .putString("skins", File(data, "storage/skinsLocal.json").readText())
        .putString("wallpapers", File(data, "storage/wallpaperLocal.json").readText())
        .putInt("count", count).commit()

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the idle
     * then runs what those steps posted.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // check throws IllegalStateException with "timed out" once ten seconds have passed
            // without the condition holding.
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    /**
     * Robolectric hands back started intents newest first and null when none remain; reversing
     * gives the order in which they were started, and reading empties the list.
     */
    fun started(activity: Activity): List<String> =
        generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList().reversed()

    /** The colour that an image shows at its corner: the sample pictures are one colour each. */
    fun ImageView.pixel() = (drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)

    /**
     * Entries that are not Item are cast to WallItem, so a grid of any other type throws
     * ClassCastException.
     */
    fun GridView.names() = (0 until adapter.count).map {
        when (val item = adapter.getItem(it)) {
            is Item -> item.name
            else -> (item as WallItem).image
        }
    }
}
