package net.fenbenor.game.royalgame

/** One wallpaper: its category's name and its image's storage path. */
data class WallItem(val category: String, val image: String)
