/*
 * Holds a hub's id, title, primary flag and optional thumbnail, plus a default instance.
 */
package tv.vhx.tv.home.explore

data class ContentHub(
    val id: Long,
    val title: String,
    val isPrimaryHub: Boolean,
    val thumbnail: String?
) {
    companion object {
        val Default = ContentHub(
            id = 0,
            title = "",
            isPrimaryHub = true,
            thumbnail = null
        )
    }
}
