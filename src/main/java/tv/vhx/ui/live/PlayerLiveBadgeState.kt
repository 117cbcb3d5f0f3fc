package tv.vhx.ui.live

/** The player's live badge: hidden, active (at the live edge) or showing how far behind live [text] is. */
data class PlayerLiveBadgeState(
    val text: String? = null,
    val active: Boolean = false,
    val visible: Boolean = true,
) {
    companion object {
        fun getInvisibleLiveBadgeState() = PlayerLiveBadgeState(visible = false)
        fun getActiveLiveBadgeState() = PlayerLiveBadgeState(active = true)
    }
}
