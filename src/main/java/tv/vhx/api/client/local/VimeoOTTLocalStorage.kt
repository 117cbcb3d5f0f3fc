package tv.vhx.api.client.local

import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.client.local.thumbnailbadges.ThumbnailBadgesConfig
import tv.vhx.api.models.product.PurchaseInfo
import tv.vhx.api.models.video.Video

/** The app's local store: one JSON file per record under files/storage/<kind>/. */
object VimeoOTTLocalStorage {

    internal fun file(kind: String, key: Any) = File(VHXApplication.context.filesDir, "storage/$kind/$key.json")

    internal fun <T> read(file: File, type: Class<T>): T? =
        synchronized(this) { file.takeIf { it.exists() }?.readText() }?.let { RestClient.gson.fromJson(it, type) }

    internal fun write(file: File, value: Any) = synchronized(this) {
        file.parentFile?.mkdirs()
        file.writeText(RestClient.gson.toJson(value))
    }

    /** The signed-in customer's purchases, by product id. */
    object PurchaseStorage {
        private fun file(productId: Long) = file("purchases", "${VHXApplication.preferences.userId}_$productId")

        /** The stored purchase of the product, if any. */
        fun find(productId: Long): PurchaseInfo? = read(file(productId), PurchaseInfo::class.java)

        /** Fails with NoSuchElementException when no purchase of the product is stored. */
        fun get(productId: Long): Single<PurchaseInfo> = Single.fromCallable {
            find(productId) ?: throw NoSuchElementException("No purchase of $productId")
        }

        fun put(productId: Long, purchaseInfo: PurchaseInfo) = write(file(productId), purchaseInfo)
    }

    class VideoStorage(val id: Long) {
        /** Empty when the video was never stored. */
        fun get(): Maybe<Video> = Maybe.fromCallable { read(file("videos", id), Video::class.java) }

        fun put(video: Video) = write(file("videos", id), video)
    }

    object ThumbnailBadgeStorage {
        fun first(): ThumbnailBadgesConfig? = read(file("thumbnail_badges", "config"), ThumbnailBadgesConfig::class.java)

        fun put(config: ThumbnailBadgesConfig) = write(file("thumbnail_badges", "config"), config)
    }
}
