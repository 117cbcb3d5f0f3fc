package tv.vhx.api.client.local.contenthub

import java.io.File
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.tv.home.explore.entity.ContentHubConfigEntity
import tv.vhx.tv.home.explore.entity.ContentHubEntity

/** The last content hubs and hub settings fetched, kept as JSON files in the app's local storage. */
class ContentHubDao(private val dir: File = File(VHXApplication.context.filesDir, "storage/content_hubs")) {

    fun getHubs(): List<ContentHubEntity> = read("hubs", Array<ContentHubEntity>::class.java)?.toList().orEmpty()

    /** Replaces the stored hubs, numbering them in order. */
    fun replaceHubs(hubs: List<ContentHubEntity>) = write("hubs", hubs.mapIndexed { index, hub -> hub.copy(id = index + 1) })

    fun getConfig(): ContentHubConfigEntity? = read("config", ContentHubConfigEntity::class.java)

    fun insertConfig(config: ContentHubConfigEntity) = write("config", config)

    private fun <T> read(name: String, type: Class<T>): T? = synchronized(this) {
        File(dir, "$name.json").takeIf { it.exists() }?.readText()?.let { RestClient.gson.fromJson(it, type) }
    }

    private fun write(name: String, value: Any) = synchronized(this) {
        dir.mkdirs()
        File(dir, "$name.json").writeText(RestClient.gson.toJson(value))
    }
}
