/*
 * Registers the loader that lets GlideApp take a StorageReference as the model of an image load.
 */
package net.fenbenor.game.royalgame

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.google.firebase.storage.StorageReference
import java.io.InputStream

/** Glide's annotation processor makes GlideApp from this module; it loads StorageReferences. */
@GlideModule
class RoyalGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Appended after any loader already registered for StorageReference to InputStream; Glide
        // decodes the stream it gives with its usual decoders.
        registry.append(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
    }
}
