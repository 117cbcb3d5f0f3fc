package tv.vhx.search

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import tv.vhx.R
import tv.vhx.ui.AppTheme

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
 * query.
 */
@Composable
private fun SearchScreen() {
    var query by remember { mutableStateOf("") }
    val recentSearches = remember { mutableStateListOf<String>() }
    var state by remember { mutableStateOf<SearchState>(SearchState.Empty(null)) }
    val search = { text: String ->
        query = text
        recentSearches.remove(text)
        recentSearches.add(0, text)
        state = SearchState.Results(text)
    }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(16.dp)) {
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
        AnimatedContent(state, contentKey = { it.animatedContentKey }, label = "search") { shown ->
            when (shown) {
                is SearchState.Empty -> Column {
                    if (shown.suggestions.isNullOrEmpty()) {
                        Text(stringResource(R.string.search_empty))
                    } else {
                        shown.suggestions.forEach { Text(it, Modifier.clickable { search(it) }.padding(8.dp)) }
                    }
                }
                is SearchState.Results -> Text(stringResource(R.string.search_results_for, shown.query))
            }
        }
    }
}
