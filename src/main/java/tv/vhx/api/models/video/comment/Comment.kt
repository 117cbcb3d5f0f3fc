/*
 * Gson-mapped models of a video comment as its JSON arrives: each Comment carries its links to
 * itself and its video and an embedded part with the author and the replies. Replies are Comments
 * themselves, so a thread forms a tree. All three classes implement Serializable.
 */
package tv.vhx.api.models.video.comment

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date
import tv.vhx.api.models.Customer
import tv.vhx.api.models.Link

data class Comment(
    @SerializedName("_links") val links: CommentLinks,
    @SerializedName("id") val id: Long,
    @SerializedName("_embedded") val embedded: CommentEmbedded,
    @SerializedName("replies_count") val repliesCount: Int,
    @SerializedName("content") val content: String,
    @SerializedName("likes_count") val likesCount: Int,
    @SerializedName("created_at") val createdAt: Date,
    @SerializedName("updated_at") val updatedAt: Date,
    @SerializedName("status") val status: String,
    @SerializedName("site_id") val siteId: Long,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("key") val key: String? = null,
    @SerializedName("author_is_creator") val authorIsCreator: Boolean = false,
) : Serializable

/**
 * Both fields are nullable, so a comment may arrive without its customer or without replies; each
 * reply carries its own embedded part in turn.
 */
data class CommentEmbedded(
    @SerializedName("customer") val customer: Customer?,
    @SerializedName("replies") val replies: List<Comment>?,
) : Serializable

data class CommentLinks(
    @SerializedName("self") val self: Link,
    @SerializedName("video") val video: Link,
) : Serializable
