package tv.vhx.ui.badge

import tv.vhx.api.models.video.ThumbnailBadge

/**
 * Caches thumbnail badge data for offline videos so that badges can be
 * looked up synchronously.
 *
 * Thread-safe: uses @Synchronized on all public methods.
 */
object ThumbnailBadgeCache {

    private var offlineVideoIds = emptySet<Long>()
    /**
     * A stored null list and an absent key both make get return null, so callers cannot tell them
     * apart.
     */
    private val badges = mutableMapOf<Long, List<ThumbnailBadge>?>()

    /**
     * Replaces the full set of tracked offline video IDs and prunes stale
     * entries from the badge cache. [putIfOffline] only caches videos that
     * are in this set.
     */
    @Synchronized
    fun setOfflineVideoIds(ids: Set<Long>) {
        offlineVideoIds = ids
        // Removing keys from the keys view deletes their map entries, so badges of videos no
        // longer offline are dropped.
        badges.keys.retainAll(ids)
    }

    /**
     * Caches badge data only for videos that are in the offline set.
     */
    @Synchronized
    fun putIfOffline(videoId: Long, badgeList: List<ThumbnailBadge>?) {
        // Videos outside the offline set are silently ignored.
        if (offlineVideoIds.contains(videoId)) {
            badges[videoId] = badgeList
        }
    }

    /**
     * Caches badge data for a single video, also adding its ID to the
     * tracked offline set.
     */
    @Synchronized
    fun put(videoId: Long, badgeList: List<ThumbnailBadge>?) {
        offlineVideoIds = offlineVideoIds + videoId
        badges[videoId] = badgeList
    }

    /**
     * Returns cached badge data for the given video ID, or null if none.
     */
    @Synchronized
    fun get(videoId: Long): List<ThumbnailBadge>? = badges[videoId]
}
