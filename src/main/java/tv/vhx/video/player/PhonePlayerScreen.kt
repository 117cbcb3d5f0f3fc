/*
 * Shows a video on a phone: the player's view, the title and a chaptered seek bar, all driven by
 * one player adapter. On entry an effect wires the slider to seek the adapter when a drag ends,
 * and wires the adapter's progress callback to move the slider and the buffered mark. It then
 * starts playback once the video's info arrives on the main thread. Leaving the composition
 * cancels a pending start and releases the adapter.
 */
package tv.vhx.video.player

import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.leanback.media.PlayerAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import tv.vhx.api.models.video.Video
import tv.vhx.tv.player.TvPlaybackActivity
import tv.vhx.tv.player.TvPlayerAdapter

/** The phone player: the picture, the title and a seek bar cut into the video's chapters. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhonePlayerScreen(video: Video, playerContainer: FrameLayout) {
    val adapter = remember { TvPlayerAdapter(playerContainer) }
    val sliderState = remember { SliderState() }
    var buffered by remember { mutableFloatStateOf(0f) }
    // Keyed on the remembered adapter, so this setup runs once on entry and its dispose once on
    // leaving.
    DisposableEffect(adapter) {
        // The slider holds a 0 to 1 fraction; e.g. 0.25 with a duration of 600000 seeks to 150000.
        sliderState.onValueChangeFinished = { adapter.seekTo((sliderState.value * adapter.duration).toLong()) }
        adapter.callback = object : TvPlayerAdapter.Callback() {
            override fun onCurrentPositionChanged(playerAdapter: PlayerAdapter?) {
                // An unknown (zero or negative) duration skips the update, which also avoids
                // dividing by zero.
                val duration = adapter.duration.takeIf { it > 0 } ?: return
                // While the user drags, progress updates leave the thumb alone; the buffered mark
                // still moves.
                if (!sliderState.isDragging) sliderState.value = adapter.currentPosition.toFloat() / duration
                buffered = adapter.bufferedPosition.toFloat() / duration
            }
        }
        adapter.setProgressUpdatingEnabled(true)
        val start = TvPlaybackActivity.videoInfo(video).observeOn(AndroidSchedulers.mainThread()).subscribe { adapter.startPlayback(it) }
        onDispose {
            start.dispose()
            adapter.release()
        }
    }
    // Chapter starts become track fractions, e.g. a chapter at 90 in a video 360 long starts at
    // 0.25; with no positive duration there are no segments.
    val segments = remember(video) {
        val duration = video.duration?.takeIf { it > 0 }?.toFloat()
        if (duration == null) emptyList() else video.chapters.orEmpty().map { SegmentedTrackSlider.Segment(it.start / duration, it.title) }
    }
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        // The factory hands back the container the adapter was built on; weight(1f) gives the
        // picture all the height the title and slider leave.
        AndroidView({ playerContainer }, Modifier.fillMaxWidth().weight(1f))
        Text(video.title.orEmpty(), color = Color.White, modifier = Modifier.padding(16.dp))
        SegmentedTrackSlider(sliderState, segments, buffered, Modifier.padding(horizontal = 16.dp))
    }
}
