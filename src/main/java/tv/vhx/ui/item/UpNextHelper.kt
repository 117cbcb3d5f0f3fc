package tv.vhx.ui.item

import java.io.IOException

import kotlinx.coroutines.reactive.awaitFirst
import kotlinx.coroutines.rx2.await

import retrofit2.HttpException

import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.response.ItemsPage
import tv.vhx.api.response.UpNextPageItemsPage

class UpNextHelper(
    val siteApiClient: VimeoOTTApiClient.SiteApiClient,
    val videoId: Long,
    val contextParent: ContextParent?,
) {
    var lastAttemptedUpNextContext: UpNextContext? = null

    /**
     * Load up next at the given page, reusing the last attempted up next context for pages after
     * the first when one is available. If the context parent is a series, try all of its seasons.
     *
     * If loading from the context parent fails and its parent is a series, fall back to trying
     * all seasons of that series. The fallback is attempted for any error.
     */
    @Throws(IOException::class)
    suspend fun loadUpNext(page: Int = 1): ItemsPage<*> {
        val lastUpNextContext = lastAttemptedUpNextContext
        // Later pages stay on the season chosen by a fallback. The context is only recorded there,
        // so otherwise every page goes through the normal path again.
        if (page != 1 && lastUpNextContext != null) {
            return loadFrom(lastUpNextContext, page)
        }

        val series = contextParent as? ContextParent.Collection.Series
        if (series != null) {
            return fallbackToAllSeasons(series, null, page)
        }

        val upNextContext = contextParent?.toUpNextContext()
        try {
            return loadFrom(upNextContext, page)
        } catch (error: Exception) {
            // Without a series grandparent, the original error propagates unchanged.
            val parentSeries = contextParent?.parent as? ContextParent.Collection.Series ?: throw error
            // The failed context's id is passed so that season is not requested twice.
            return fallbackToAllSeasons(parentSeries, upNextContext?.id, page)
        }
    }

    private suspend fun loadFrom(upNextContext: UpNextContext?, page: Int): UpNextPageItemsPage {
        return siteApiClient.video(videoId).upNextVideos(upNextContext, page).await()
    }

    /**
     * Tries the up next of each season of [series] in turn, skipping [attemptedContextId].
     * A 400 response moves on to the next season; other HTTP errors are rethrown.
     */
    private suspend fun fallbackToAllSeasons(
        series: ContextParent.Collection.Series,
        attemptedContextId: Long?,
        page: Int,
    ): ItemsPage<*> {
        val seasonIds = siteApiClient.collection(series.id).items()
            .map { it.items.map { item -> item.id } }
            .awaitFirst()
        for (contextId in seasonIds) {
            if (attemptedContextId != null && contextId == attemptedContextId) {
                continue
            }

            try {
                val upNextContext = UpNextContext(contextId, UpNextType.Collection)
                // This is recorded before the request so a successful season is reused for later
                // pages; a failed one is overwritten by the next attempt.
                lastAttemptedUpNextContext = upNextContext
                return loadFrom(upNextContext, page)
            } catch (error: HttpException) {
                if (error.code() != 400) {
                    throw error
                }
            }
        }

        // Reached when the series has no seasons or every remaining season answered 400, so
        // callers get an empty page instead of an error.
        return ItemsPage.empty
    }
}
