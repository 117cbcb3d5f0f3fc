/*
 * Plain value holding a content hub's id, title and thumbnail address.
 */
package tv.vhx.api.models.contenthubs

data class Hub(val id: Long,
               val title: String,
               val thumbnailUrl: String)
