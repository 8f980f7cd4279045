/*
 * Shows a grid of wallpapers read from a JSON list in the "Settings" preferences, with images
 * loaded from Firebase Storage through Glide, plus a second grid of category tiles that filters
 * that list. onCreateView wires both grids, the two tab buttons and the back handler, then calls
 * loadData, which rebuilds itemsFiltered and tells the adapter to redraw. The grid adapter reads
 * itemsFiltered directly, so that field is the state shared by loadData, getView and the click
 * listener. Items at or past the preference "count" index are locked for users whose "subscribed"
 * flag is not set, and tapping them opens PresentationActivity instead of WallpaperInfoActivity.
 */
package net.fenbenor.game.royalgame.ui.wallpapers

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.google.firebase.storage.FirebaseStorage

import net.fenbenor.game.royalgame.GlideApp
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.R
import net.fenbenor.game.royalgame.WallItem
import net.fenbenor.game.royalgame.ui.activities.PresentationActivity
import net.fenbenor.game.royalgame.ui.activities.WallpaperInfoActivity

import org.json.JSONArray

class WallpapersFragment : Fragment() {

    lateinit var gridView: GridView
    lateinit var categoriesGrid : GridView
    lateinit var adapter: ArrayAdapter<WallItem>

    lateinit var allButton : ImageButton
    lateinit var categoriesButton : ImageButton

    lateinit var allSelected: ImageView
    lateinit var categoriesSelected: ImageView

    var category = ""

    /**
     * True while the Categories tab is active, even after a tile has been picked; the back handler
     * uses it to decide between returning to the tiles and finishing the activity.
     */
    var categoriesIsOpened = false

    /**
     * items collects matches during loadData and is then copied into itemsFiltered, which is the
     * list the grid actually shows.
     */
    var items = arrayListOf<WallItem>()
    var itemsFiltered = arrayListOf<WallItem>()

    val storageReference = FirebaseStorage.getInstance().reference

    /**
     * Names from the "favWalls" JSON array, compared with WallItem.image to pick the filled or
     * empty heart; duplicates do not change the result of contains.
     */
    var favNames = arrayListOf<String>()

    /**
     * Parallel to categoryNames by index, since the tile adapter uses categoryImages[position]
     * next to the name at the same position, so both arrays must keep the same length and order.
     */
    var categoryImages: Array<Int> = arrayOf(
        R.drawable.cat1wall, // Image for "2D"
        R.drawable.cat2wall, // Image for "Season 4"
        R.drawable.cat3wall, // Image for "Season 5"
        R.drawable.cat4wall, // Image for "Season 8"
        R.drawable.cat5wall, // Image for "Season 7"
        R.drawable.cat6wall, // Image for "Season 10"
        R.drawable.cat7wall, // Image for "Season 9"
        R.drawable.cat8wall, // Image for "Season 1"
        R.drawable.cat9wall, // Image for "Season 2"
        R.drawable.cat10wall, // Image for "Season 3"
        R.drawable.cat11wall, // Image for "Fan Art"
        R.drawable.cat12wall
    )

    /**
     * Passed as-is to loadData when a tile is tapped, so each name is the text matched against
     * category_name, and "All" is handled as a match-everything value.
     */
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

    lateinit var sPref : SharedPreferences


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_skins, container, false)

        sPref = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // A missing "favWalls" key falls back to "[]", so a first run starts with no favourites
        // rather than throwing.
        val favWallsArray = JSONArray(sPref.getString("favWalls", "[]"))

        for (j in 0 until favWallsArray.length()) {
            favNames.add(favWallsArray.getString(j))
        }

        gridView = root.findViewById(R.id.grid)
        categoriesGrid = root.findViewById(R.id.categoriesGrid)
        allButton = root.findViewById(R.id.allButton)
        categoriesButton = root.findViewById(R.id.categoriesButton)

        allSelected = root.findViewById(R.id.allSelected)
        categoriesSelected = root.findViewById(R.id.categoriesSelected)

        (activity as MainActivity).searchButton.visibility = View.GONE

        // getCount, getItem and getView are overridden to read the fragment's itemsFiltered field,
        // so the grid follows the list that loadData assigns rather than only the list given to
        // the constructor.
        adapter = object :
            ArrayAdapter<WallItem>(requireContext(), R.layout.grid_item_skin, itemsFiltered) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view: View
                val holder: ViewHolder

                // Rows are inflated once and their ImageViews cached in a ViewHolder stored in the
                // tag, so recycled rows skip the findViewById lookups.
                if (convertView == null) {
                    val inflater =
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    view = inflater.inflate(R.layout.grid_item_skin, parent, false)

                    holder = ViewHolder()
                    holder.image = view.findViewById(R.id.imageSkin)
                    holder.favIcon = view.findViewById(R.id.imageFavorite)
                    holder.closeIcon = view.findViewById(R.id.closeIcon)

                    view.tag = holder
                } else {
                    view = convertView
                    holder = convertView.tag as ViewHolder
                }

                if (favNames.contains(itemsFiltered[position].image)) {
                    holder.favIcon!!.setImageResource(R.drawable.favorite_selected)
                } else {
                    holder.favIcon!!.setImageResource(R.drawable.favorite)
                }

                // The lock rule is read from preferences on every draw: with "subscribed" false
                // and "count" missing (default 3), positions 0 to 2 are open and position 3 onward
                // shows the close icon.
                if (!sPref.getBoolean("subscribed", false) && position >= sPref.getInt(
                        "count",
                        3
                    ) ) {
                    holder.closeIcon!!.visibility = View.VISIBLE
                } else {
                    holder.closeIcon!!.visibility = View.GONE
                }

                // replaceFirst with a String argument is literal, dropping the first '.'
                // character, so a path like "./w/a.jpg" becomes the storage child "/w/a.jpg".
                GlideApp.with(requireContext())
                    .load(storageReference.child(itemsFiltered[position].image.replaceFirst(".", "")))
                    .placeholder(R.drawable.loading)
                    .into(holder.image!!)

                return view
            }

            override fun getCount(): Int {
                return itemsFiltered.size
            }

            override fun getItem(position: Int): WallItem {
                return itemsFiltered[position]
            }

            inner class ViewHolder {
                var image: ImageView? = null
                var favIcon: ImageView? = null
                var closeIcon: ImageView? = null
            }
        }

        gridView.adapter = adapter

        gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Uses the same condition as the close icon in getView, so a locked-looking tile
                // always opens PresentationActivity and an unlocked one passes its image path on
                // as the "image" extra.
                if (!sPref.getBoolean("subscribed", false) && position >= sPref.getInt(
                        "count",
                        3
                    ) ) {
                    val intent = Intent(activity, PresentationActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(activity, WallpaperInfoActivity::class.java)
                    intent.putExtra("image", itemsFiltered[position].image)
                    startActivity(intent)
                }
            }
        }

        // Uses ArrayAdapter's own row handling to set R.id.textView from categoryNames, then sets
        // the tile picture from categoryImages at the same position.
        categoriesGrid.adapter = object :
            ArrayAdapter<String>(requireContext(), R.layout.category_layout, R.id.textView, categoryNames) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val imageView: ImageView = view.findViewById(R.id.imageView4)

                imageView.setImageResource(categoryImages[position])

                return view
            }
        }

        // Switches back to the wallpaper grid but leaves categoriesIsOpened true, so Back returns
        // to the tiles instead of leaving.
        categoriesGrid.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                categoriesGrid.visibility  = View.GONE
                gridView.visibility = View.VISIBLE

                loadData(categoryNames[position])
            }
        }

        // Must run after adapter is assigned, because loadData clears and notifies it.
        loadData("")

        allButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                allSelected.setImageResource(R.drawable.active_button)
                categoriesSelected.setImageResource(android.R.color.transparent)

                categoriesIsOpened = false

                gridView.visibility = View.VISIBLE
                categoriesGrid.visibility = View.GONE

                loadData("")
            }
        })

        categoriesButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                categoriesSelected.setImageResource(R.drawable.active_button)
                allSelected.setImageResource(android.R.color.transparent)

                categoriesIsOpened = true

                gridView.visibility = View.GONE
                categoriesGrid.visibility = View.VISIBLE
            }
        })

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The grid is only visible with categoriesIsOpened set after a tile was
                    // chosen, so Back undoes that choice; from the All tab or the tile grid it
                    // finishes the hosting activity.
                    if (categoriesIsOpened && gridView.visibility == View.VISIBLE) {
                        gridView.visibility = View.GONE
                        categoriesGrid.visibility = View.VISIBLE
                    } else {
                        requireActivity().finish()
                    }
                }
            })

        return root
    }

    /**
     * Rebuilds the shown list from the "wallpapers" JSON, an array of objects with "category_name"
     * and "images"; an empty string or "All" keeps every category.
     */
    fun loadData(categ: String) {
        items.clear()
        itemsFiltered.clear()
        // Notifying right after clearing lets the grid show an empty state before the new list is
        // built from preferences.
        adapter.clear()
        adapter.notifyDataSetChanged()

        // Load wallpapers of the matching categories from shared preferences

        val jsonString = sPref.getString("wallpapers", "[]")
        val jsonArray = JSONArray(jsonString)
        // Built once per call; Regex.escape makes characters in the category name match literally
        // inside the word-boundary pattern.
        val wholeWords = Regex("\\b${Regex.escape(categ)}\\b")

        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val categName = jsonObject.getString("category_name")
            val categImages = jsonObject.getJSONArray("images")

            // The loop starts at 1, so element 0 of each "images" array is never added; an array
            // of three entries yields two items.
            for (j in 1 until categImages.length()) {
                val image = categImages.getString(j)
                // The empty string from the "All" button and the "All" tile match every category,
                // while a chip name matches a category whose name holds it as whole words, so
                // "Season 1" does not take in "Season 10".
                if (categ.isEmpty() || categ == "All" || wholeWords.containsMatchIn(categName)) {
                    items.add(WallItem(categName, image))
                }
            }
        }

        // Assigning a fresh copy replaces the list the adapter's overrides read, and the following
        // notify makes the grid redraw with it.
        itemsFiltered = ArrayList(items)
        adapter.notifyDataSetChanged()
    }
}
