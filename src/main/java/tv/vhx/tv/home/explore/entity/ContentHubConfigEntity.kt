/*
 * Holds a content hub's navigation type together with an id that defaults to 1.
 */
package tv.vhx.tv.home.explore.entity

import tv.vhx.tv.home.explore.ContentHubNavType

data class ContentHubConfigEntity(
    val navType: ContentHubNavType,
    val id: Int = 1
)
