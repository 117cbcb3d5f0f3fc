/*
 * Bundles a Collection with an autoCycle flag as one immutable value.
 */
package tv.vhx.tv.home.explore.data

import tv.vhx.api.models.collection.Collection

data class CollectionInfo(
    val collection: Collection,
    val autoCycle: Boolean
)
