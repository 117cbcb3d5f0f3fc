/*
 * Models one live chat message and converts it into a comment list item, so live chat can be shown
 * by the same paging adapter as regular comments. Fields a chat lacks are filled with zeros, empty
 * strings or the current time.
 */
package tv.vhx.api.models.live

import java.util.Date

import tv.vhx.api.models.Customer
import tv.vhx.api.models.Link
import tv.vhx.api.models.video.comment.Comment
import tv.vhx.api.models.video.comment.CommentEmbedded
import tv.vhx.api.models.video.comment.CommentLinks
import tv.vhx.comment.CommentsPagingAdapter
import tv.vhx.util.Branded

data class LiveChatMessage(val contents: String? = null,
                           val createdAt: Long = 0L,
                           val user: LiveEngagementUser? = null,
                           val key: String? = null) {

    companion object {
        fun toLiveChatComment(chat: LiveChatMessage): CommentsPagingAdapter.CommentItem.LiveChatComment {
            // A null user leaves both the id and the display name null instead of failing.
            val embedded = CommentEmbedded(Customer(chat.user?.id, null, chat.user?.displayName, ""), null)
            // Chat messages carry no links, so both links are empty.
            val links = CommentLinks(self = Link(""), video = Link(""))
            // A createdAt of 0 becomes the epoch date; only creators keep their avatar, and
            // everyone else gets an empty string.
            val comment = Comment(links,
                0L,
                embedded,
                0,
                chat.contents ?: "",
                0,
                Date(chat.createdAt),
                Date(),
                "",
                Branded.siteId.toLong(),
                avatarUrl = if (chat.user?.isCreator == true) chat.user?.avatarUrl else "",
                key = chat.key,
                // If a user is the creator on live, set authorIsCreator to true
                authorIsCreator = chat.user?.isCreator == true)
            return CommentsPagingAdapter.CommentItem.LiveChatComment(comment, false)
        }
    }
}
