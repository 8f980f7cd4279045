/*
 * Shows skins stored as JSON in the "Settings" preferences in a grid, with a second grid of
 * fourteen categories that narrows the list by rarity and a search box that narrows it further by
 * name. onCreateView wires the views, builds both adapters and calls loadData(""), which refills
 * items from the "skins" entry and copies it into itemsFiltered. The skin adapter's count, items
 * and filter all read the itemsFiltered field, so replacing that field is what changes the grid.
 * The "subscribed" flag decides whether a tapped skin opens its details or the presentation
 * screen, and whether the lock icon shows on each cell. Back steps from a category's skins to the
 * category grid before finishing the activity.
 */
package net.fenbenor.game.royalgame.ui.skins

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import net.fenbenor.game.royalgame.GlideApp
import net.fenbenor.game.royalgame.Item
import net.fenbenor.game.royalgame.MainActivity
import net.fenbenor.game.royalgame.R
import net.fenbenor.game.royalgame.ui.activities.PresentationActivity
import net.fenbenor.game.royalgame.ui.activities.SkinInfoActivity

import org.json.JSONArray

class SkinsFragment : Fragment() {

    /**
     * Skins of the current category as parsed by loadData; the search filter works on this list,
     * so a search only looks inside the chosen category.
     */
    var items: ArrayList<Item> = ArrayList()
    /**
     * The list the grid actually shows; loadData and publishResults replace it rather than edit
     * it, and after an empty search it is the same object as items.
     */
    var itemsFiltered = ArrayList<Item>()
    /**
     * Root of the default Firebase Storage bucket; getView resolves each skin's image path against
     * it.
     */
    val storageReference: StorageReference = FirebaseStorage.getInstance().reference
    /**
     * Names of favourite skins, filled only in onCreateView from the "favSkins" JSON; getView
     * marks a skin as favourite by exact name match.
     */
    var favNames = ArrayList<String>()
    lateinit var gridView: GridView
    lateinit var categoriesGrid: GridView
    lateinit var adapter: ArrayAdapter<Item>
    var category = ""
    lateinit var sPref: SharedPreferences
    lateinit var allButton: ImageButton
    lateinit var categoriesButton: ImageButton
    lateinit var allSelected: ImageView
    lateinit var categoriesSelected: ImageView
    lateinit var searchPanel: EditText
    /**
     * True while the user is in category mode, set by categoriesButton and cleared by allButton;
     * the back handler uses it to tell a category's skin list from the full list.
     */
    var categoriesIsOpened = false

    /**
     * Icon for each category, matched by index to categoryNames; both hold 14 entries and must
     * stay the same length, since the category adapter indexes this array with a name's position.
     */
    var categoryImages = arrayOf(
        R.drawable.cat1,
        R.drawable.cat2,
        R.drawable.cat3,
        R.drawable.cat4,
        R.drawable.cat5,
        R.drawable.cat6,
        R.drawable.cat7,
        R.drawable.cat8,
        R.drawable.cat9,
        R.drawable.cat10,
        R.drawable.cat11,
        R.drawable.cat12,
        R.drawable.cat13,
        R.drawable.cat14
    )
    /**
     * Each name is both the shown label and the substring loadData looks for in a skin's rarity,
     * so it must match the stored rarity text, case included.
     */
    var categoryNames = arrayOf(
        "Legendary", "Epic", "Rare", "Uncommon", "Dark Series",
        "Icon Series", "DC Series", "Marvel Series", "Slurp Series",
        "Star Wars", "Lava Series", "Gaming Legends", "Shadow Series", "Frozen Series"
    )

    @SuppressLint("ClickableViewAccessibility", "MissingInflatedId")
    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_skins, container, false)
        // sPref must be set before loadData or getView run, since both read from it.
        sPref = requireContext().getSharedPreferences("Settings",Context.MODE_PRIVATE)
        // favSkins is a JSON array of objects with a name field; when the key is absent it
        // defaults to an empty array, so no skin is marked.
        val array = sPref.getString("favSkins", "[]")
        val jsonArray = JSONArray(array)
        for(i in 0 until jsonArray.length()){
            favNames.add(jsonArray.getJSONObject(i).getString("name"))
        }
        gridView = view.findViewById(R.id.grid)
        categoriesGrid = view.findViewById(R.id.categoriesGrid)
        allButton = view.findViewById(R.id.allButton)
        categoriesButton = view.findViewById(R.id.categoriesButton)
        allSelected = view.findViewById(R.id.allSelected)
        categoriesSelected = view.findViewById(R.id.categoriesSelected)
        searchPanel = view.findViewById(R.id.searchPanel)

        (activity as MainActivity).searchButton.visibility = View.VISIBLE
        (activity as MainActivity).searchButton.setOnClickListener{
            // Toggles search mode: showing the panel hides both tab indicators and hiding it
            // brings them back; the typed text is left in place.
            if (searchPanel.visibility == View.VISIBLE) {
                searchPanel.visibility = View.GONE
                allSelected.visibility = View.VISIBLE
                categoriesSelected.visibility = View.VISIBLE
            } else {
                searchPanel.visibility = View.VISIBLE
                allSelected.visibility = View.GONE
                categoriesSelected.visibility = View.GONE
            }
        }
        // getCount and getItem are overridden to read the itemsFiltered field instead of the list
        // given to the constructor, because that field gets reassigned.
        adapter = @SuppressLint("SetTextI18n")
        object : ArrayAdapter<Item>(requireContext(), R.layout.grid_item_skin, itemsFiltered) {

            // Cached child views of a cell, kept in the cell's tag so findViewById runs only when
            // a cell is first inflated.
            inner class ViewHolder {
                var image : ImageView? = null
                var favIcon : ImageView? = null
                var closeIcon : ImageView? = null
            }

            override fun getCount(): Int = itemsFiltered.size

            override fun getItem(position: Int): Item = itemsFiltered[position]

            @SuppressLint("ClickableViewAccessibility")
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view = convertView
                val holder : ViewHolder

                if(view == null){
                    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    view = inflater.inflate(R.layout.grid_item_skin,parent,false)
                    holder = ViewHolder()
                    holder.image = view.findViewById(R.id.imageSkin)
                    holder.favIcon = view.findViewById(R.id.imageFavorite)
                    holder.closeIcon = view.findViewById(R.id.closeIcon)

                    view.tag = holder
                }else{
                    holder = view.tag as ViewHolder
                }

                // Both branches set the icon because a recycled cell may still show the previous
                // skin's state; the same holds for closeIcon below.
                if(favNames.contains(itemsFiltered[position].name)) holder.favIcon!!.setImageResource(R.drawable.favorite_selected)
                else holder.favIcon!!.setImageResource(R.drawable.favorite)

                // The subscription flag is read on every bind, so the lock icon follows its
                // current value whenever cells are redrawn.
                if(sPref.getBoolean("subscribed",false)) holder.closeIcon!!.visibility = View.GONE
                else holder.closeIcon!!.visibility = View.VISIBLE


                // The first dot of imageLogo is dropped before it is resolved against the storage
                // root, e.g. "./skins/a.png" becomes "/skins/a.png"; the loading drawable shows
                // until the image arrives.
                GlideApp.with(requireContext())
                    .load(storageReference.child(itemsFiltered[position].imageLogo.replaceFirst(".","")))
                    .placeholder(R.drawable.loading)
                    .into(holder.image!!)

                return view!!
            }

            override fun getFilter(): Filter {
                return object : Filter() {

                    /**
                     * Runs on the Filter's worker thread: an empty query returns items itself,
                     * otherwise names are matched as case-insensitive substrings, e.g. "ra"
                     * matches both "Raven" and "Aura".
                     */
                    override fun performFiltering(constraint: CharSequence): FilterResults {
                        val results = FilterResults()
                        if (constraint.isEmpty()) {
                            results.count = items.size
                            results.values = items
                        } else {
                            val filteredSkins = ArrayList<Item>()
                            val searchWord = constraint.toString().lowercase()
                            for (skin in items) {
                                if (skin.name.lowercase().contains(searchWord))
                                    filteredSkins.add(skin)
                                // count and values are set inside the loop, so when items is empty
                                // they stay unset and values is null.
                                results.count = filteredSkins.size
                                results.values = filteredSkins
                            }
                        }
                        return results
                    }

                    /**
                     * Runs on the main thread; a null result clears the shown list, otherwise the
                     * result list replaces itemsFiltered before the grid is redrawn.
                     */
                    override fun publishResults(constraint: CharSequence, results: FilterResults) {
                        if (results.values != null) {
                            itemsFiltered = results.values as ArrayList<Item>
                        } else {
                            itemsFiltered.clear()
                        }
                        notifyDataSetChanged()
                    }
                }
            }
        }

        gridView.adapter = adapter

        // position indexes itemsFiltered, so the details match the cell as currently filtered;
        // non-subscribers go to PresentationActivity with no extras.
        gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // if is premium
                if(sPref.getBoolean("subscribed",false)){
                    val intent = Intent(activity,SkinInfoActivity::class.java)
                    intent.putExtra("name",itemsFiltered[position].name)
                    intent.putExtra("type",itemsFiltered[position].type)
                    intent.putExtra("rarity",itemsFiltered[position].rarity)
                    intent.putExtra("description", itemsFiltered[position].description)
                    intent.putExtra("image",itemsFiltered[position].imageLogo)
                    intent.putExtra("releaseDate",itemsFiltered[position].releaseDate)
                    startActivity(intent)
                    // if is not premium
                }else{
                    val intent = Intent(activity, PresentationActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        val categoryAdapter = @SuppressLint("SetTextI18n")
        // The base adapter writes each name into R.id.textView of category_layout; only the icon
        // is added here.
        object : ArrayAdapter<String>(requireContext(),R.layout.category_layout,R.id.textView, categoryNames) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val itemView = super.getView(position, convertView, parent)
                val imageView = itemView.findViewById<ImageView>(R.id.imageView4)
                imageView.setImageResource(categoryImages[position])
                return itemView
            }
        }
        categoriesGrid.adapter = categoryAdapter

        // Picking a category switches back to the skin grid and reloads only skins whose rarity
        // contains that name; categoriesIsOpened stays true, so back can return here.
        categoriesGrid.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                categoriesGrid.visibility = View.GONE
                gridView.visibility = View.VISIBLE
                loadData(categoryNames[position])
            }
        }

        // Needs adapter and sPref assigned above, since loadData uses both; the empty category
        // matches every rarity, so all skins load.
        loadData("")
        // The All tab leaves category mode and reloads every skin, so back pressed from here
        // finishes the activity.
        allButton.setOnClickListener{
            allSelected.setImageResource(R.drawable.active_button)
            categoriesSelected.setImageResource(android.R.color.transparent)
            categoriesIsOpened = false
            gridView.visibility = View.VISIBLE
            categoriesGrid.visibility = View.GONE
            loadData("")
        }
        // Only shows the category grid; the skin list keeps its last contents until a category is
        // picked.
        categoriesButton.setOnClickListener{
            categoriesSelected.setImageResource(R.drawable.active_button)
            allSelected.setImageResource(android.R.color.transparent)
            categoriesIsOpened = true
            gridView.visibility = View.GONE
            categoriesGrid.visibility = View.VISIBLE
        }


        searchPanel.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke reruns the adapter's filter against the current items.
                adapter.filter.filter(s)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Tied to the view lifecycle, so the callback is removed with this view; inside a
        // category's skin list back returns to the category grid, anywhere else it finishes the
        // host activity.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (categoriesIsOpened && gridView.visibility == View.VISIBLE) {
                    gridView.visibility = View.GONE
                    categoriesGrid.visibility = View.VISIBLE
                } else {
                    requireActivity().finish()
                }
            }
        })

        return view
    }



    /**
     * Rebuilds items from the "skins" JSON, keeping only entries whose cosmeticDetails rarity
     * contains categ as a case-sensitive substring, so "" keeps all and "Epic" keeps any rarity
     * text containing Epic, then shows a copy of that list.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun loadData(categ: String){
        // Clears before parsing so repeated calls replace rather than append; adapter.clear
        // empties the list the adapter was built with.
        items.clear()
        itemsFiltered.clear()
        adapter.clear()
        adapter.notifyDataSetChanged()

        val array = sPref.getString("skins","[]")
        val jsonArray = JSONArray(array)
        for(i in 0 until jsonArray.length()){
            val obj = jsonArray.getJSONObject(i)
            val name = obj.getString("name")
            val description = obj.getString("description")
            val image = obj.getString("imageLogo")
            // preview is empty when gallery is absent or has no entries.
            val preview: String = if (obj.has("gallery") && obj.getJSONArray("gallery").length() > 0) {
                obj.getJSONArray("gallery").getString(0)
            } else {
                ""
            }

            // name, description, imageLogo and cosmeticDetails with its three fields are required;
            // a missing one makes getString or getJSONObject throw JSONException and stops the
            // load partway.
            val releaseDate = obj.getJSONObject("cosmeticDetails").getString("releaseDate")
            val rarity = obj.getJSONObject("cosmeticDetails").getString("rarity")
            val type = obj.getJSONObject("cosmeticDetails").getString("type")

            if(rarity.contains(categ)){
                items.add(Item(name, image, preview, description, releaseDate, rarity, type))
            }
        }
        // A copy, so later filtering replaces itemsFiltered without touching items.
        itemsFiltered = ArrayList(items)
        adapter.notifyDataSetChanged()
    }

}
