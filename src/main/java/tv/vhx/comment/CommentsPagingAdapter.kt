package tv.vhx.comment

import tv.vhx.api.models.video.comment.Comment

/** The rows of a comments list. */
class CommentsPagingAdapter {

    sealed class CommentItem {
        /** A live chat message shown as a comment; [isPending] while it is not yet confirmed sent. */
        data class LiveChatComment(val comment: Comment, val isPending: Boolean) : CommentItem()
    }
}
