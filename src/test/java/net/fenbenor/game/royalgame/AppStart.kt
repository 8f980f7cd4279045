/*
 * Drives the splash screen by idling the main looper until it finishes or ten seconds pass, then
 * opens each activity it started through open(), which idles again so posted work shows before the
 * print.
 */
package net.fenbenor.game.royalgame

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.GridView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start here (README: mvn test -Dtest=AppStart): Robolectric launches the manifest's
 * launcher activity on the sample data in stubs/data, runs the main looper until the splash screen
 * routes on, then opens the screens it started and prints what they show.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val deadline = System.currentTimeMillis() + 10_000
        while (!splash.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets work on other threads finish and post back before the next
            // idle.
            Thread.sleep(20)
        }
        // Robolectric hands the started intents back newest first; they open in the order started.
        generateSequence { shadowOf(splash).nextStartedActivity }.toList().reversed().forEach { intent ->
            val grid = open(intent).findViewById<GridView>(R.id.grid)
            // Only screens with a grid view print; each entry is cast to Item, so a grid of any
            // other item type throws here.
            if (grid != null) println("  skins listed: ${grid.adapter.count}: " +
                (0 until grid.adapter.count).joinToString { (grid.adapter.getItem(it) as Item).name })
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity {
        // The activity class is loaded by name from the intent's component, so an intent without
        // an explicit component throws.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen opened: ${activity.javaClass.simpleName}")
        return activity
    }
}
