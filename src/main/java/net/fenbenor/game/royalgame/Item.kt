package net.fenbenor.game.royalgame

/** One skin of the catalogue, as the grids read it from the "skins" and "favSkins" preferences. */
data class Item(
    val name: String,
    val imageLogo: String,
    val preview: String,
    val description: String,
    val releaseDate: String,
    val rarity: String,
    val type: String
)
