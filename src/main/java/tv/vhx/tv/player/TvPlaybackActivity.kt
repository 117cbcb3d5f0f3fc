package tv.vhx.tv.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import com.valrebex.player.ott.models.video.OttVideoInfo
import io.reactivex.Single
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.Video
import tv.vhx.ui.AppTheme
import tv.vhx.ui.item.ItemContext
import tv.vhx.util.Device
import tv.vhx.video.player.PhonePlayerScreen

/**
 * The player screen: the leanback controls of [TvPlaybackFragment] on TV, [PhonePlayerScreen] on
 * phones. The picture goes into [playerContainer].
 */
class TvPlaybackActivity : FragmentActivity() {

    lateinit var playerContainer: FrameLayout
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val itemContext = intent.getSerializableExtra(ITEM_CONTEXT) as ItemContext<Video>
        playerContainer = FrameLayout(this)
        if (Device.isTv()) {
            setContentView(playerContainer)
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, TvPlaybackFragment.newInstance(itemContext))
                    .commit()
            }
        } else {
            setContent { AppTheme { PhonePlayerScreen(itemContext.item, playerContainer) } }
        }
    }

    companion object {
        private const val ITEM_CONTEXT = "item_context"

        /** Plays [itemContext]'s video (a [Video]), then the ones after it in its collection. */
        fun start(context: Context, itemContext: ItemContext<*>) {
            context.startActivity(Intent(context, TvPlaybackActivity::class.java).putExtra(ITEM_CONTEXT, itemContext))
        }

        /** What the player needs to start [video]: with where the signed-in viewer stopped it, if anywhere. */
        fun videoInfo(video: Video): Single<OttVideoInfo> =
            VimeoOTTApiClient.SiteApiClient().video(video.id).playState()
                .map { OttVideoInfo(video.id, video.title, video.isLive, it.takeIf { state -> state.timecode > 0 }) }
                .onErrorReturn { OttVideoInfo(video.id, video.title, video.isLive) }
    }
}
