package tv.vhx.api.response

import com.google.gson.annotations.SerializedName
import com.valrebex.player.ott.models.Item
import tv.vhx.api.models.video.Video

/** One page of a paged list; [page] counts from 1. */
open class ItemsPage<out T>(
    @SerializedName("items") val items: List<T>,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("total_pages") val totalPages: Int = 1,
    @SerializedName("total") val total: Int = 0,
) {
    val nextPage: Int? get() = if (page < totalPages) page + 1 else null

    companion object {
        val empty = ItemsPage<Item>(emptyList(), 1, 1, 0)
    }
}

/** A page of the videos that come after a video within a context (e.g. its season). */
class UpNextPageItemsPage(items: List<Video>, page: Int, totalPages: Int, total: Int) :
    ItemsPage<Video>(items, page, totalPages, total)
