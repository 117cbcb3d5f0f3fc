package tv.vhx.api.client.local.contenthub

import tv.vhx.api.client.local.VimeoOTTLocalStorage.file
import tv.vhx.api.client.local.VimeoOTTLocalStorage.read
import tv.vhx.api.client.local.VimeoOTTLocalStorage.write
import tv.vhx.tv.home.explore.entity.ContentHubConfigEntity
import tv.vhx.tv.home.explore.entity.ContentHubEntity

/** The last content hubs and hub settings fetched, kept as JSON files in the app's local storage. */
class ContentHubDao {

    fun getHubs(): List<ContentHubEntity> = read(file(KIND, "hubs"), Array<ContentHubEntity>::class.java)?.toList().orEmpty()

    /** Replaces the stored hubs, numbering them in order. */
    fun replaceHubs(hubs: List<ContentHubEntity>) = write(file(KIND, "hubs"), hubs.mapIndexed { index, hub -> hub.copy(id = index + 1) })

    fun getConfig(): ContentHubConfigEntity? = read(file(KIND, "config"), ContentHubConfigEntity::class.java)

    fun insertConfig(config: ContentHubConfigEntity) = write(file(KIND, "config"), config)

    private companion object {
        const val KIND = "content_hubs"
    }
}
