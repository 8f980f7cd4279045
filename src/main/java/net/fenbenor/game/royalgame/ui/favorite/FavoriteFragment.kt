/*
 * Shows the user's saved favorite skins and wallpapers in two grids, reading both lists from the
 * "Settings" preferences as JSON. onCreateView reads the favorite names and builds one adapter for
 * each grid over the itemsSkins and itemsWalls lists. It then sets up tap handlers and calls
 * loadSkins. loadSkins and loadWalls refill those lists from preferences and notify the adapters.
 * Both adapters and both click handlers read the "subscribed" flag each time they run, so locked
 * items show a close icon and open PresentationActivity instead of a detail screen; images are
 * fetched from Firebase Storage through Glide.
 */
package net.fenbenor.game.royalgame.ui.favorite

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import net.fenbenor.game.royalgame.GlideApp
import net.fenbenor.game.royalgame.Item
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.R
import net.fenbenor.game.royalgame.WallItem
import net.fenbenor.game.royalgame.ui.activities.PresentationActivity
import net.fenbenor.game.royalgame.ui.activities.SkinInfoActivity
import net.fenbenor.game.royalgame.ui.activities.WallpaperInfoActivity
import org.json.JSONArray

/**
 * Must be hosted by MainActivity, since onCreateView casts its activity to that type to hide the
 * search button.
 */
class FavoriteFragment : Fragment() {
    var category: String = ""
    var itemsSkins: ArrayList<Item> = ArrayList()
    var itemsWalls: ArrayList<WallItem> = ArrayList()
    lateinit var gridView: GridView
    lateinit var wallsGrid: GridView
    lateinit var wallpapersSelected: ImageView
    lateinit var skinsSelected: ImageView
    lateinit var adapter: ArrayAdapter<Item>
    lateinit var skinsButton: ImageButton
    lateinit var wallpapersButton: ImageButton
    /**
     * Root reference of the default Firebase Storage instance, taken once when the fragment is
     * constructed; item image paths are resolved as children of it.
     */
    val storageReference: StorageReference = FirebaseStorage.getInstance().reference
    /**
     * Assigned at the start of onCreateView; the adapters, click listeners and both load methods
     * read it, so none of them may run before that.
     */
    lateinit var sPref: SharedPreferences
    /**
     * Names of favorite skins, compared against each Item's name to pick the filled or empty
     * favorite icon.
     */
    var favNames: ArrayList<String> = ArrayList()
    /**
     * Stored favorite wallpaper paths, compared against each WallItem's image.
     */
    var favNamesWalls: ArrayList<String> = ArrayList()
    var categoryImages: Array<Int> = arrayOf(
        R.drawable.cat1wall,
        R.drawable.cat2wall,
        R.drawable.cat3wall,
        R.drawable.cat4wall,
        R.drawable.cat5wall,
        R.drawable.cat6wall,
        R.drawable.cat7wall,
        R.drawable.cat8wall,
        R.drawable.cat9wall,
        R.drawable.cat10wall,
        R.drawable.cat11wall,
        R.drawable.cat12wall
    )
    var categoryNames: Array<String> = arrayOf(
        "2D",
        "Season 4",
        "Season 5",
        "Season 8",
        "Season 7",
        "Season 10",
        "Season 9",
        "Season 1",
        "Season 2",
        "Season 3",
        "Fan Art",
        "All"
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_favorite, container, false)
        sPref = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // A missing key yields "[]", so with no favorites the array is empty and the loop never
        // runs; a stored value that isn't a JSON array makes the constructor throw.
        val favWallsArray = JSONArray(sPref.getString("favWalls", "[]"))
        // favNamesWalls and favNames are filled only here, once per view creation. loadSkins and
        // loadWalls reread the items but not these lists, so the favorite icons reflect the stored
        // state at this point.
        for (i in 0 until favWallsArray.length()) {
            favNamesWalls.add(favWallsArray.getString(i))
        }
        val favSkinsArray = JSONArray(sPref.getString("favSkins", "[]"))
        for (i in 0 until favSkinsArray.length()) {
            // favSkins holds whole skin objects, unlike favWalls which holds plain strings, so
            // only the name field is taken here.
            favNames.add(favSkinsArray.getJSONObject(i).getString("name"))
        }

        gridView = root.findViewById(R.id.grid)
        wallsGrid = root.findViewById(R.id.wallpapersGrid)
        skinsButton = root.findViewById(R.id.skinsButton)
        wallpapersButton = root.findViewById(R.id.wallpapersButton)
        skinsSelected = root.findViewById(R.id.skinsSelected)
        wallpapersSelected = root.findViewById(R.id.wallpapersSelected)
        (activity as MainActivity).searchButton.visibility = View.GONE
        // The two toggle buttons and their selection markers start hidden; their click listeners
        // below switch grids only once they are shown.
        skinsButton.visibility = View.GONE
        wallpapersButton.visibility = View.GONE
        skinsSelected.visibility = View.GONE
        wallpapersSelected.visibility = View.GONE
        // Count and items come from itemsSkins through the overrides, so changing that list and
        // calling notifyDataSetChanged is enough to refresh the grid.
        adapter = object : ArrayAdapter<Item>(requireContext(), R.layout.grid_item_skin, itemsSkins) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var itemView = convertView
                val viewHolder: ViewHolder

                // Check if a recycled view exists, otherwise inflate a new one
                if (itemView == null) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.grid_item_skin, parent, false)
                    viewHolder = ViewHolder()
                    viewHolder.image = itemView.findViewById(R.id.imageSkin)
                    viewHolder.favIcon = itemView.findViewById(R.id.imageFavorite)
                    viewHolder.closeIcon = itemView.findViewById(R.id.closeIcon)
                    // Store the view holder as a tag in the item view
                    itemView.tag = viewHolder
                } else {
                    // Recycled view exists, get the view holder from the tag
                    viewHolder = itemView.tag as ViewHolder
                }

                // Bind the data to the view

                if (favNames.contains(itemsSkins[position].name))
                    viewHolder.favIcon?.setImageResource(R.drawable.favorite_selected)
                else
                    viewHolder.favIcon?.setImageResource(R.drawable.favorite)
                // The flag is read on every bind, so a subscription change shows up the next time
                // a cell is rebound; while unsubscribed, every skin cell shows the close icon.
                if (sPref.getBoolean("subscribed", false))
                    viewHolder.closeIcon?.visibility = View.GONE
                else
                    viewHolder.closeIcon?.visibility = View.VISIBLE
                // Kotlin's replaceFirst with String arguments is a literal replace, so only the
                // first dot is removed: "./skins/a.png" becomes "/skins/a.png" before being
                // resolved under the storage root.
                GlideApp.with(requireContext())
                    .load(storageReference.child(itemsSkins[position].imageLogo.replaceFirst(".", "")))
                    .placeholder(R.drawable.loading)
                    .into(viewHolder.image!!)

                return itemView
            }

            override fun getCount(): Int {
                return itemsSkins.size
            }

            override fun getItem(position: Int): Item {
                return itemsSkins[position]
            }

            inner class ViewHolder {
                var image: ImageView? = null
                var favIcon: ImageView? = null
                var closeIcon: ImageView? = null
            }
        }
        gridView.adapter = adapter
        // Unsubscribed users are sent to PresentationActivity for every skin; subscribed users get
        // SkinInfoActivity with the tapped item's fields copied into extras.
        gridView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (sPref.getBoolean("subscribed", false)) {
                    val intent = Intent(
                        activity,
                        SkinInfoActivity::class.java
                    )
                    intent.putExtra("name", itemsSkins[position].name)
                    intent.putExtra("type", itemsSkins[position].type)
                    intent.putExtra("rarity", itemsSkins[position].rarity)
                    intent.putExtra("description", itemsSkins[position].description)
                    intent.putExtra("image", itemsSkins[position].imageLogo)
                    intent.putExtra("releaseDate", itemsSkins[position].releaseDate)
                    startActivity(intent)
                } else {
                    val intent = Intent(
                        activity,
                        PresentationActivity::class.java
                    )
                    startActivity(intent)
                }
            }
        // wallsAdapter is declared lateinit below, so loadWalls must not run before onCreateView
        // assigns it.
        wallsAdapter = object : ArrayAdapter<WallItem>(requireContext(), R.layout.grid_item_skin, itemsWalls) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var itemView = convertView
                val viewHolder: ViewHolder

                // Check if a recycled view exists, otherwise inflate a new one
                if (itemView == null) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.grid_item_skin, parent, false)
                    viewHolder = ViewHolder()
                    viewHolder.image = itemView.findViewById(R.id.imageSkin)
                    viewHolder.favIcon = itemView.findViewById(R.id.imageFavorite)
                    viewHolder.closeIcon = itemView.findViewById(R.id.closeIcon)
                    // Store the view holder as a tag in the item view
                    itemView.tag = viewHolder
                } else {
                    // Recycled view exists, get the view holder from the tag
                    viewHolder = itemView.tag as ViewHolder
                }

                // Bind the data to the view

                if (favNamesWalls.contains(itemsWalls[position].image))
                    viewHolder.favIcon?.setImageResource(R.drawable.favorite_selected)
                else
                    viewHolder.favIcon?.setImageResource(R.drawable.favorite)
                // Unlike skins, the first count wallpapers stay open to unsubscribed users, with
                // count defaulting to 3: at count 3, positions 0 to 2 hide the close icon and
                // position 3 onward shows it.
                if (!sPref.getBoolean("subscribed", false) && position >= sPref.getInt("count", 3))
                    viewHolder.closeIcon?.visibility = View.VISIBLE
                else
                    viewHolder.closeIcon?.visibility = View.GONE
                GlideApp.with(requireContext())
                    .load(storageReference.child(itemsWalls[position].image.replaceFirst(".", "")))
                    .placeholder(R.drawable.loading)
                    .into(viewHolder.image!!)

                return itemView
            }

            override fun getCount(): Int {
                return itemsWalls.size
            }

            override fun getItem(position: Int): WallItem {
                return itemsWalls[position]
            }

            inner class ViewHolder {
                var image: ImageView? = null
                var favIcon: ImageView? = null
                var closeIcon: ImageView? = null
            }
        }
        wallsGrid.adapter = wallsAdapter
        // The tap rule mirrors the close-icon rule above, so a cell showing the icon opens
        // PresentationActivity and any other cell opens WallpaperInfoActivity with the image path.
        wallsGrid.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (!sPref.getBoolean("subscribed", false) && position >= sPref.getInt("count", 3)) {
                    val intent = Intent(
                        activity,
                        PresentationActivity::class.java
                    )
                    startActivity(intent)
                } else {
                    val intent = Intent(
                        activity,
                        WallpaperInfoActivity::class.java
                    )
                    intent.putExtra("image", itemsWalls[position].image)

                    startActivity(intent)
                }
            }
        // Fills the skins grid once per view creation; the wallpapers grid stays empty until
        // loadWalls runs.
        loadSkins()
        // Marks the skins tab active, swaps grid visibility and reloads skins from preferences, so
        // favorites saved since the last load appear in the list.
        skinsButton.setOnClickListener {
            skinsSelected.setImageResource(R.drawable.active_button)
            wallpapersSelected.setImageResource(android.R.color.transparent)
            gridView.visibility = View.VISIBLE
            wallsGrid.visibility = View.GONE
            loadSkins()
        }
        // Mirrors the skins toggle for wallpapers; it is the only shown caller of loadWalls.
        wallpapersButton.setOnClickListener {
            wallpapersSelected.setImageResource(R.drawable.active_button)
            skinsSelected.setImageResource(android.R.color.transparent)
            gridView.visibility = View.GONE
            wallsGrid.visibility = View.VISIBLE
            loadWalls()
        }
        return root
    }

    /**
     * Declared after onCreateView rather than with the other fields; it is assigned only inside
     * onCreateView.
     */
    lateinit var wallsAdapter: ArrayAdapter<WallItem>


    /**
     * Rebuilds itemsSkins from the stored favSkins JSON; the favorite icon state still comes from
     * favNames, which this does not refresh.
     */
    fun loadSkins() {
        // The list and the adapter are both emptied and the grid notified before parsing, so a
        // parse failure part-way leaves only the entries read so far.
        itemsSkins.clear()
        adapter.clear()
        adapter.notifyDataSetChanged()

        val favSkinsArray = JSONArray(sPref.getString("favSkins", "[]"))
        for (i in 0 until favSkinsArray.length()) {
            val skin = favSkinsArray.getJSONObject(i)
            // getString throws if any of name, description, image, releaseDate, rarity or type is
            // missing, which stops the reload at that entry.
            val name = skin.getString("name")
            val description = skin.getString("description")
            var preview = ""
            // gallery is optional; its first entry becomes the preview, otherwise the preview
            // stays an empty string.
            if (skin.has("gallery") && skin.getJSONArray("gallery").length() > 0)
                preview = skin.getJSONArray("gallery").getString(0)
            val image = skin.getString("image")
            val releaseDate = skin.getString("releaseDate")
            val rarity = skin.getString("rarity")
            val type = skin.getString("type")
            // Arguments follow Item's constructor order, which differs from the order the fields
            // are read above.
            itemsSkins.add(
                Item(
                    name,
                    image,
                    preview,
                    description,
                    releaseDate,
                    rarity,
                    type
                )
            )
        }
        Log.d("TESSST", "${itemsSkins.size}")
        // Tells the grid the list now holds the parsed entries, so it rebinds every visible cell.
        adapter.notifyDataSetChanged()
    }

    /**
     * Rebuilds itemsWalls from favWalls, where each entry is a plain image path string.
     */
    fun loadWalls() {
        itemsWalls.clear()
        wallsAdapter.clear()
        wallsAdapter.notifyDataSetChanged()

        val favWallsArray = JSONArray(sPref.getString("favWalls", "[]"))
        for (i in 0 until favWallsArray.length()) {
            // Only the image path is stored for a favorite wallpaper, so the first WallItem
            // argument is left empty.
            itemsWalls.add(WallItem("", favWallsArray.getString(i)))
        }
        wallsAdapter.notifyDataSetChanged()
    }
}
