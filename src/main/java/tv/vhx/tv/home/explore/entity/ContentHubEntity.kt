/*
 * Describes one content hub by hub id, title, primary flag and optional thumbnail.
 */
package tv.vhx.tv.home.explore.entity

data class ContentHubEntity(
    val id: Int = 0,
    val hubId: Long,
    val title: String,
    val isPrimaryHub: Boolean,
    val thumbnail: String?
)
