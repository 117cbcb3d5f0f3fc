package tv.vhx.interactors.collection

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import kotlin.math.abs
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.extension.debugLog
import tv.vhx.ui.item.ContextParent

/**
 * Keeps on the service where the signed-in customer is in the video playing (its play state), so
 * the video continues from there next time.
 */
object ContinueWatchingInteractor {

    /** A progress report of the player, in milliseconds. */
    data class ContinueWatchingInfo(
        val durationMs: Long,
        val positionMs: Long,
        val nextMediaId: Long?,
        val contextParent: ContextParent?,
    )

    /** The video the reports belong to; the player sets it when a video starts. */
    @Volatile
    var videoId: Long? = null

    private var lastSaved: PlayState? = null

    /** Reports within [SAVE_INTERVAL_SECS] of the last saved position are not sent, unless [force]d. */
    fun storeContinueWatching(info: ContinueWatchingInfo, force: Boolean = false) {
        val id = videoId ?: return
        if (!VHXApplication.preferences.isLoggedIn || info.durationMs <= 0 || info.positionMs < 0) return
        val playState = PlayState(id, info.positionMs / 1000, info.durationMs / 1000)
        val last = lastSaved
        if (last == playState || !force && last?.videoId == id && abs(last.timecode - playState.timecode) < SAVE_INTERVAL_SECS) return
        lastSaved = playState
        val save = VimeoOTTApiClient.SiteApiClient().video(id).savePlayState(playState)
        // One save at a time, in order: a tick's save still on its way cannot land after the one made on stop.
        Completable.fromAction { save.blockingAwait() }.subscribeOn(Schedulers.single())
            .subscribe({}, { debugLog("Play state of video $id not saved", it) })
    }

    private const val SAVE_INTERVAL_SECS = 10
}
