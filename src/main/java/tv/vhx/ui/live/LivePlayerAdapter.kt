package tv.vhx.ui.live

import tv.vhx.util.TimecodeFormatter

interface LivePlayerAdapter {
    val isLive: Boolean
    val isLiveDvr: Boolean
    fun getBehindDefaultPositionTimeMs(position: Long?): Long?
    fun getLiveBadge(currentBadge: PlayerLiveBadgeState? = null, seekBarPosition: Long? = null): PlayerLiveBadgeState {
        if (!isLive) return PlayerLiveBadgeState.getInvisibleLiveBadgeState()

        if (isLiveDvr) {
            // A null current badge counts as active. An inactive badge stays rewound until within
            // 5 s of live, but an active one needs 10 s behind to switch, so the badge does not
            // flicker near the edge.
            // Time behind the live edge before the rewound badge is shown, in milliseconds
            val rewoundMinimum = if (currentBadge?.active == false) {
                5000
            } else {
                10000
            }

            val behindDefaultPositionTimeMs = getBehindDefaultPositionTimeMs(seekBarPosition)
            return if (behindDefaultPositionTimeMs != null && behindDefaultPositionTimeMs >= rewoundMinimum) {
                PlayerLiveBadgeState(
                    text = TimecodeFormatter.formatRewoundTime(behindDefaultPositionTimeMs)
                )
            } else {
                PlayerLiveBadgeState.getActiveLiveBadgeState()
            }
        }

        return PlayerLiveBadgeState.getActiveLiveBadgeState()
    }
}
