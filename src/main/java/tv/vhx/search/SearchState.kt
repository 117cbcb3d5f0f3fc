package tv.vhx.search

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
