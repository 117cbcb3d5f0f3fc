package tv.vhx.video.player

import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A seek bar whose track is cut into segments (a video's chapters); the thumb names the segment it is in while dragged. */
object SegmentedTrackSlider {
    /** A segment from [startFraction] (0 to 1 of the track) to the next segment's start. */
    data class Segment(val startFraction: Float, val title: String)
}

/** The one mutex of the player's tooltips, so only one shows at a time. */
object Tooltip {
    val mutatorMutex = MutatorMutex()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SegmentedTrackSlider(
    state: SliderState,
    segments: List<SegmentedTrackSlider.Segment>,
    bufferedFraction: Float,
    modifier: Modifier = Modifier,
    color: Color = Color.White,
) {
    val interactionSource = remember { MutableInteractionSource() }
    Slider(
        state = state,
        modifier = modifier,
        interactionSource = interactionSource,
        thumb = { SegmentedTrackSliderDefaults.ThumbWithTooltip(it, segments, color, interactionSource) },
        track = { SegmentedTrackSliderDefaults.Track(it, segments, bufferedFraction, interactionSource) },
    )
}

/** The title of the segment the thumb is in; nothing outside the segments. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ThumbTooltip(
    @Suppress("UNUSED_PARAMETER") sliderState: SliderState,
    color: Color,
    segmentState: State<SegmentedTrackSlider.Segment?>,
) {
    val segment = segmentState.value ?: return
    Text(
        text = segment.title,
        color = Color.Black,
        modifier = Modifier.background(color, RoundedCornerShape(4.dp)).padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
