/*
 * Declares how a collection's items are fetched page by page and streamed as a Flow of lists that
 * pair each Item with its PlayState.
 */
package tv.vhx.tv.home.explore.data

import com.valrebex.player.ott.models.Item
import kotlinx.coroutines.flow.Flow
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.video.playstate.PlayState

interface CollectionItemsRepository {

    fun getItems(
        collection: Collection,
        page: Int = 1,
        pageSize: Int? = null
    ): Flow<List<Pair<Item, PlayState>>>
}
