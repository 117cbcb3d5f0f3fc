package tv.vhx.ui.item

import com.valrebex.player.ott.models.Item
import java.io.Serializable
import tv.vhx.api.models.collection.CollectionType

/** An item together with the collection it was reached from, if any. */
data class ItemContext<out T : Item>(val item: T, val parent: ContextParent? = null) : Serializable

/** Where an item was listed: a collection, which may itself sit in a parent (a season in its series). */
sealed class ContextParent : Serializable {
    abstract val id: Long
    abstract val name: String?
    abstract val parent: ContextParent?

    fun toUpNextContext() = UpNextContext(id, UpNextType.Collection)

    sealed class Collection : ContextParent() {
        data class Series(override val id: Long, override val name: String? = null) : Collection() {
            override val parent: ContextParent? get() = null
        }

        data class Other(
            override val id: Long,
            override val name: String?,
            val type: CollectionType?,
            override val parent: ContextParent?,
        ) : Collection()
    }

    companion object {
        fun from(collection: tv.vhx.api.models.collection.Collection): ContextParent =
            if (collection.type == CollectionType.SERIES) {
                Collection.Series(collection.id, collection.title)
            } else {
                Collection.Other(collection.id, collection.title, collection.type, collection.parent?.let { from(it) })
            }
    }
}

/** The list up next is computed within, as the API names it. */
data class UpNextContext(val id: Long, val type: UpNextType) : Serializable

enum class UpNextType(val value: String) {
    Collection("collection"),
}
