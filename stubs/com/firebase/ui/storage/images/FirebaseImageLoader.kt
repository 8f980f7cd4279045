// Stand-in for FirebaseUI's Glide loader (the real one needs the Firebase Storage SDK, which is
// not served here): a Glide ModelLoader that streams a StorageReference's file.
package com.firebase.ui.storage.images

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.google.firebase.storage.StorageReference
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class FirebaseImageLoader : ModelLoader<StorageReference, InputStream> {

    class Factory : ModelLoaderFactory<StorageReference, InputStream> {
        override fun build(factory: MultiModelLoaderFactory) = FirebaseImageLoader()
        override fun teardown() {}
    }

    override fun buildLoadData(reference: StorageReference, width: Int, height: Int, options: Options) =
        ModelLoader.LoadData(ObjectKey(reference), Fetcher(reference))

    override fun handles(reference: StorageReference) = true

    private class Fetcher(val reference: StorageReference) : DataFetcher<InputStream> {
        var stream: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            try {
                // Opens reference.file from disk, where FirebaseUI's loader downloads the object
                // through the reference's getStream() task.
                stream = FileInputStream(reference.file)
                callback.onDataReady(stream)
            } catch (e: IOException) {
                callback.onLoadFailed(e)
            }
        }

        override fun cleanup() {
            stream?.close()
        }

        /**
         * Does nothing, whereas FirebaseUI's fetcher cancels its download task while it is in
         * progress.
         */
        override fun cancel() {}
        override fun getDataClass() = InputStream::class.java
        override fun getDataSource() = DataSource.REMOTE
    }
}
