package coil

/**
 * A factory for producing new [ImageLoader] instances.
 */
fun interface ImageLoaderFactory {

    /** Return a new [ImageLoader] instance. */
    fun newImageLoader(): ImageLoader
}
