/*
 * Hosts the three tabs: each tab button puts a new fragment in the container, replacing the one
 * shown.
 */
package net.fenbenor.game.royalgame

import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import net.fenbenor.game.royalgame.ui.favorite.FavoriteFragment
import net.fenbenor.game.royalgame.ui.skins.SkinsFragment
import net.fenbenor.game.royalgame.ui.wallpapers.WallpapersFragment

class MainActivity : AppCompatActivity() {
    lateinit var searchButton: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Each fragment shows or hides the search button itself.
        searchButton = findViewById(R.id.searchButton)

        findViewById<Button>(R.id.skinsTab).setOnClickListener { show(SkinsFragment()) }
        findViewById<Button>(R.id.wallpapersTab).setOnClickListener { show(WallpapersFragment()) }
        findViewById<Button>(R.id.favoritesTab).setOnClickListener { show(FavoriteFragment()) }

        // After recreation the fragment manager restores the fragment that was showing, so only a
        // first creation puts the skins tab in.
        if (savedInstanceState == null) show(SkinsFragment())
    }

    fun show(fragment: Fragment) {
        // Adds no back stack entry, so back leaves the activity from any tab; the commit runs
        // later on the main looper.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
