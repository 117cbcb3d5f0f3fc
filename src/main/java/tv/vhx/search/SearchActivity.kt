/*
 * The phone search screen, built in Compose. The activity only sets themed content, and
 * SearchScreen keeps the query text, a recent-search list and a SearchState in remembered state.
 * Submitting a query, from the keyboard or from a tapped suggestion, moves it to the front of the
 * recent list and sets a Results state with no items. A LaunchedEffect keyed on that state fetches
 * the results and replaces the state with a copy that holds the items or a failure flag.
 * AnimatedContent then switches between the hint, the suggestions and the results.
 */
package tv.vhx.search

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.rx2.await
import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.collection.ItemDetailsActivity
import tv.vhx.ui.AppTheme
import tv.vhx.ui.item.ItemContext

/** The phone search screen. */
class SearchActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppTheme { SearchScreen() } }
    }
}

/**
 * A query field over content that animates, keyed by animatedContentKey, between the empty hint,
 * the recent searches as suggestions (when the query is cleared) and the results of a submitted
 * query, which the site's search loads; a tap on a result opens its details.
 */
@Composable
private fun SearchScreen() {
    var query by remember { mutableStateOf("") }
    val recentSearches = remember { mutableStateListOf<String>() }
    // The first state, Empty with null suggestions, shows the empty hint rather than a suggestion
    // list.
    var state by remember { mutableStateOf<SearchState>(SearchState.Empty(null)) }
    // Removing before inserting keeps each query in the list once, moved to the front: searching
    // "a", then "b", then "a" again gives ["a", "b"].
    val search = { text: String ->
        query = text
        recentSearches.remove(text)
        recentSearches.add(0, text)
        state = SearchState.Results(text)
    }
    // The effect restarts on every change of state but fetches only for a Results state with
    // neither items nor failure, so the copy it writes back returns early instead of fetching
    // again. A new submission during a fetch changes the key, which cancels the running fetch.
    LaunchedEffect(state) {
        val submitted = state as? SearchState.Results ?: return@LaunchedEffect
        if (submitted.items != null || submitted.failed) return@LaunchedEffect
        // Any error from the request becomes failed = true, which the results view shows as the
        // connection error message.
        state = runCatching { VimeoOTTApiClient.SiteApiClient().search(submitted.query).await().items }
            .fold({ submitted.copy(items = it) }, { submitted.copy(failed = true) })
    }
    val context = LocalContext.current
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { Column(Modifier.padding(16.dp)) {
        // Clearing the field to blank text returns to Empty, with a snapshot of the recent
        // searches as suggestions. Other typing leaves the shown state alone until the search
        // action, which ignores blank text and submits the trimmed query.
        TextField(
            value = query,
            onValueChange = {
                query = it
                if (it.isBlank()) state = SearchState.Empty(recentSearches.toList())
            },
            placeholder = { Text(stringResource(R.string.search_hint)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { if (query.isNotBlank()) search(query.trim()) })
        )
        // The transition runs only when animatedContentKey changes; states with equal keys update
        // in place.
        AnimatedContent(state, contentKey = { it.animatedContentKey }, label = "search") { shown ->
            when (shown) {
                is SearchState.Empty -> Column {
                    if (shown.suggestions.isNullOrEmpty()) {
                        Text(stringResource(R.string.search_empty))
                    } else {
                        shown.suggestions.forEach { Text(it, Modifier.clickable { search(it) }.padding(8.dp)) }
                    }
                }
                is SearchState.Results -> Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text(stringResource(R.string.search_results_for, shown.query))
                    // Failure takes priority. Null items, which means still loading, show only the
                    // heading. An empty list shows the no-results text.
                    when {
                        shown.failed -> Text(stringResource(R.string.general_errors_generic_check_connection_error))
                        shown.items?.isEmpty() == true -> Text(stringResource(R.string.search_no_results))
                        else -> shown.items?.forEach { item ->
                            Text(item.title.orEmpty(), Modifier.clickable { ItemDetailsActivity.start(context, ItemContext(item)) }.padding(8.dp))
                        }
                    }
                }
            }
        }
    } }
}
