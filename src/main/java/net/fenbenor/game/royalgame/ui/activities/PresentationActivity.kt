/*
 * Runs a paged subscription pitch over a looping full-screen video, then starts a purchase. The
 * page field ties the next button to pressNext: taps on pages 0 to 2 advance the text, and later
 * taps call Qonversion.purchase. A Timer shows the close button after a delay read from the
 * "Settings" preferences, and onDestroy cancels that timer. A successful purchase with an active
 * "Premium" permission stores a "subscribed" flag in the same preferences and closes the screen.
 */
package net.fenbenor.game.royalgame.ui.activities

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import java.util.Timer
import java.util.TimerTask
import net.fenbenor.game.royalgame.R

class PresentationActivity : AppCompatActivity() {

    lateinit var videoView: VideoView
    lateinit var nextButton: ImageButton
    lateinit var buttonPanel: LinearLayout
    lateinit var skinsButton: ImageButton
    lateinit var wallsButton: ImageButton
    lateinit var textPrice: TextView
    lateinit var closeButton: ImageButton
    lateinit var headText: TextView
    lateinit var bodyText: TextView

    /**
     * Starts at 0 and is raised only by pressNext. Once it reaches 3, the next button starts the
     * purchase instead of advancing.
     */
    var page = 0
    var skins = false
    var walls = false
    val timer = Timer()

    override fun onBackPressed() {
        // Disabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window's content out of screenshots and away from displays that
        // are not secure.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.activity_presentation)

        videoView = findViewById(R.id.videoView)
        nextButton = findViewById(R.id.nextButton)
        bodyText = findViewById(R.id.bodyText)
        headText = findViewById(R.id.headText)
        buttonPanel = findViewById(R.id.buttonsPanel)
        skinsButton = findViewById(R.id.skinsButtonPdp)
        wallsButton = findViewById(R.id.wallsButtonPdp)
        textPrice = findViewById(R.id.textPrice)
        closeButton =findViewById(R.id.closeButton)
        closeButton.visibility = View.GONE
        closeButton.setOnClickListener {
            finish()
        }

        val sPref = getSharedPreferences("Settings", Context.MODE_PRIVATE)

        val enabled = sPref.getInt("enabled", 1)
        // If the keys are missing, the defaults are enabled 1 and 5 seconds. The delay is
        // multiplied by 1000L, so the math is done in Long: a time of 10 gives 10000 ms.
        val time = sPref.getInt("time", 5)

        // Show the close button after the configured delay
        if (enabled == 1) {
            // The TimerTask runs on the Timer's background thread, so the change to the view's
            // visibility is posted back with runOnUiThread.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread { closeButton.visibility = View.VISIBLE }
                }
            }, time * 1000L)
        }

        val uriPath = "android.resource://$packageName/${R.raw.perm}"
        videoView.setVideoURI(Uri.parse(uriPath))

        // Looping can only be set once the MediaPlayer is prepared. From then on, the video
        // restarts each time it ends.
        videoView.setOnPreparedListener {mp -> mp.isLooping = true }
        videoView.start()

        val mediaController = MediaController(this)
        mediaController.visibility = View.GONE
        // The controller is attached but hidden, so tapping the video shows no playback controls.
        videoView.setMediaController(mediaController)

        nextButton.setOnClickListener {

            // Taps one to three move the page to 1, 2 and 3. From the fourth tap on, each tap
            // launches the purchase of product "main".
            if(page < 3) pressNext()
            else {
                Qonversion.purchase(this, "main", object : QonversionPermissionsCallback {
                    override fun onSuccess(permissions: Map<String, QPermission>) {
                        val permission = permissions["Premium"]

                        // The screen closes only when "Premium" is present and active. Otherwise
                        // it stays open, and the next tap starts the purchase again.
                        if (permission != null && permission.isActive()) {
                            sPref.edit().putBoolean("subscribed", true).apply()
                            finish()
                        }
                    }
                    override fun onError(error: QonversionError) {

                    }
                })
            }
        }

        skinsButton.setOnClickListener {
            if(!skins) {
                // Each tap flips the flag and swaps the button between its selected and normal
                // images. The walls button below works the same way.
                skins = !skins
                skinsButton.setImageResource(R.drawable.skins_selected)
            } else {
                skins = !skins
                skinsButton.setImageResource(R.drawable.skins_pdp)
            }
        }

        wallsButton.setOnClickListener {
            if(!walls) {
                walls = !walls
                wallsButton.setImageResource(R.drawable.walls_selected)
            } else {
                walls = !walls
                wallsButton.setImageResource(R.drawable.walls_pdp)
            }
        }
    }

    // The timer's thread ends with the screen, so it does not keep the activity.
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    fun pressNext() {
        // The page is raised before the when, so the first call shows page 1's text.
        page++

        when(page) {
            1 -> {
                bodyText.text = "New skins for FBR!\nPlay your favourite\ngame with the best skins!"
            }

            2 -> {
                bodyText.text = "Cool skins are waiting for you.\nEnjoy your favourite characters.\nGet unforgettable emotions!"
            }

            // The last page hides the body text and the option panel, shows the heading and the
            // price, and changes the next button to the start-now image.
            3 -> {
                headText.text = "Get started now for free!"
                headText.visibility = View.VISIBLE
                bodyText.visibility = View.GONE
                buttonPanel.visibility = View.GONE
                textPrice.visibility = View.VISIBLE
                nextButton.setImageResource(R.drawable.button_start_now)
            }
        }
    }
}
