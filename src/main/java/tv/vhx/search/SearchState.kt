package tv.vhx.search

import com.valrebex.player.ott.models.Item

/**
 * Suggestions and Empty get separate keys so the content animates between them; null or empty
 * suggestions count as Empty.
 */
val SearchState.animatedContentKey: String
    get() = when (this) {
        is SearchState.Empty -> if (!suggestions.isNullOrEmpty()) {
            "Suggestions"
        } else {
            "Empty"
        }
        is SearchState.Results -> "Results"
    }

/**
 * What the search screen shows: the empty screen (with the recent searches as suggestions, if
 * any) or the results of a query: what the service found ([items], null while loading) or that
 * the request [failed].
 */
sealed class SearchState {
    data class Empty(val suggestions: List<String>?) : SearchState()
    data class Results(val query: String, val items: List<Item>? = null, val failed: Boolean = false) : SearchState()
}
