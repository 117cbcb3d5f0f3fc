/*
 * Draws a slider track split into segments and a thumb whose tooltip follows the segment under it.
 * Segment start fractions feed both parts: `ThumbWithTooltip` finds the segment holding the slider
 * value and shows its tooltip while the thumb is dragged. `Track` turns the starts into boundaries
 * from 0 to 1, one rounded bar per pair, filled up to a secondary value and then up to the slider
 * position. All drawing goes through one `Path` held by the object, which is cleared after each
 * segment is painted.
 */
package tv.vhx.video.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastCoerceIn
import androidx.compose.ui.window.PopupPositionProvider

@Suppress("unused")
object SegmentedTrackSliderDefaults {
    val ThumbSize = DpSize(16.dp, 16.dp)
    val TrackHeight = 3.dp
    val TrackSegmentGap = 1.dp

    /**
     * Held by the object, so every `Track` on screen reuses this one `Path`; `drawSegmentTrack`
     * rewinds it after each use.
     */
    private val trackPath = Path()

    /**
     * Wraps Material slider colors with white defaults, where the inactive track is the active
     * color at 40% alpha unless given.
     */
    @Composable
    fun colors(
        thumbColor: Color = Color.White,
        activeTrackColor: Color = Color.White,
        inactiveTrackColor: Color = activeTrackColor.copy(alpha = 0.4f),
    ) = SliderDefaults.colors(
        thumbColor = thumbColor,
        activeTrackColor = activeTrackColor,
        inactiveTrackColor = inactiveTrackColor,
    )

    @Composable
    private fun rememberTooltipPositionProvider(offset: Dp = 4.dp): PopupPositionProvider {
        val density = LocalDensity.current
        val offsetPx = with(density) { offset.roundToPx() }
        return remember(offsetPx) {
            // Centers the tooltip horizontally above the anchor, offsetPx away from it
            object : PopupPositionProvider {
                override fun calculatePosition(
                    anchorBounds: IntRect,
                    windowSize: IntSize,
                    layoutDirection: LayoutDirection,
                    popupContentSize: IntSize,
                ): IntOffset {
                    // For an anchor at left 100 and width 16 with a 40 px wide tooltip, x is 100 +
                    // (16 - 40) / 2 = 88.
                    val x = anchorBounds.left + (anchorBounds.width - popupContentSize.width) / 2
                    // Only the anchor's bounds decide the place; window size and layout direction
                    // are not used, so the tooltip is not kept inside the window.
                    val y = anchorBounds.top - popupContentSize.height - offsetPx
                    return IntOffset(x, y)
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ThumbWithTooltip(
        sliderState: SliderState,
        segments: List<SegmentedTrackSlider.Segment>,
        color: Color,
        interactionSource: MutableInteractionSource,
        modifier: Modifier = Modifier,
        colors: SliderColors = SegmentedTrackSliderDefaults.colors(),
        enabled: Boolean = true,
        thumbSize: DpSize = ThumbSize,
    ) {
        // Drag state, not press or hover, controls the tooltip here.
        val isDragged = interactionSource.collectIsDraggedAsState()
        // Segment containing the current slider value, or null before the first segment
        val segmentState = remember(sliderState, segments) {
            derivedStateOf {
                var i = segments.binarySearch {
                    it.startFraction.compareTo(sliderState.value)
                }
                // binarySearch gives -(insertionPoint) - 1 on a miss, so this recovers the
                // insertion point and steps back one; it relies on segments being sorted by
                // startFraction. With starts [0, 0.3, 0.7] and value 0.5, the search gives -3,
                // then 1, the segment starting at 0.3; an exact hit is that segment itself. A value
                // below the first start ends at -1, which yields null.
                if (i < 0) i = -i - 2
                segments.getOrNull(i)
            }
        }
        val segment = segmentState.value
        // Keying on the segment gives a fresh `TooltipState` whenever the thumb enters another
        // segment. That also restarts the effect below, so the tooltip is shown again for the new
        // segment mid-drag. Every state created here uses `Tooltip.mutatorMutex`.
        val tooltipState = remember(segment) {
            TooltipState(mutatorMutex = Tooltip.mutatorMutex)
        }
        LaunchedEffect(isDragged.value, tooltipState) {
            if (isDragged.value) {
                tooltipState.show()
            } else {
                tooltipState.dismiss()
            }
        }
        // Focus and user input are off, so the tooltip only shows or hides through the effect
        // above.
        TooltipBox(
            positionProvider = rememberTooltipPositionProvider(),
            tooltip = {
                ThumbTooltip(
                    sliderState = sliderState,
                    color = color,
                    segmentState = segmentState,
                )
            },
            state = tooltipState,
            focusable = false,
            enableUserInput = false,
        ) {
            SliderDefaults.Thumb(
                interactionSource = interactionSource,
                modifier = modifier,
                colors = colors,
                enabled = enabled,
                thumbSize = thumbSize,
            )
        }
    }

    @Composable
    fun Track(
        sliderState: SliderState,
        segments: List<SegmentedTrackSlider.Segment>,
        value: Float,
        interactionSource: MutableInteractionSource,
        modifier: Modifier = Modifier,
        colors: SliderColors = SegmentedTrackSliderDefaults.colors(),
        trackHeight: Dp = TrackHeight,
        segmentGap: Dp = TrackSegmentGap,
    ) {
        val isDragged = interactionSource.collectIsDraggedAsState()
        // Builds the sorted boundary list: starts [0.3, 0.7] become [0, 0.3, 0.7, 1], giving three
        // bars, and no segments give [0, 1], one full-width bar. The 0 and 1 ends are added only
        // when missing, which avoids zero-width bars.
        val segmentFractions = remember(segments) {
            if (segments.isEmpty()) {
                listOf(0f, 1f)
            } else {
                ArrayList<Float>(segments.size + 2).apply {
                    if (segments[0].startFraction != 0f) {
                        add(0f)
                    }
                    segments.forEach {
                        add(it.startFraction)
                    }
                    if (segments[segments.lastIndex].startFraction != 1f) {
                        add(1f)
                    }
                }
            }
        }
        Canvas(
            modifier = modifier
                .fillMaxWidth()
                .height(trackHeight),
        ) {
            val width = size.width
            val centerY = center.y
            val trackHeightPx = trackHeight.toPx()
            val segmentGapPx = segmentGap.toPx()
            val gapOffset = segmentGapPx / 2f

            val min = sliderState.valueRange.start
            val max = sliderState.valueRange.endInclusive
            // Slider value and `value` are each clamped to the slider's range and mapped to 0..1
            // the same way, so both compare directly with segment boundaries.
            val sliderPosition = calcFraction(
                min,
                max,
                sliderState.value.fastCoerceIn(min, max)
            )

            val valuePosition = calcFraction(
                min,
                max,
                value.fastCoerceIn(min, max)
            )

            val activeRight = width * sliderPosition
            val valueRight = width * valuePosition

            val segmentsToDraw = if (segmentFractions.size <= 1) {
                emptyList<RoundRect>()
            } else {
                ArrayList<RoundRect>().apply {
                    var segmentStart = segmentFractions[0]
                    for (i in 1..segmentFractions.lastIndex) {
                        val segmentEnd = segmentFractions[i]
                        // A position exactly on a boundary counts for both neighbouring segments,
                        // so both thicken while dragging.
                        val isDraggingInCurrentSegment = segmentStart <= sliderPosition && sliderPosition <= segmentEnd
                        // While dragging, the bar under the thumb doubles in height. With no
                        // segments the single bar keeps its height.
                        val currentTrackHeight = if (isDragged.value && isDraggingInCurrentSegment) {
                            (if (segments.isEmpty()) 1 else 2) * trackHeightPx
                        } else {
                            trackHeightPx
                        }
                        // Inner edges are pulled in by half the gap, while the outer ends at 0 and
                        // 1 stay flush. With width 300 px, a 2 px gap and a boundary at 0.3, one
                        // bar ends at 89 px and the next starts at 91 px.
                        val left = segmentStart * width + (if (segmentStart == 0f) 0f else gapOffset)
                        val top = centerY - currentTrackHeight / 2f
                        val right = segmentEnd * width + (if (segmentEnd == 1f) 0f else -gapOffset)
                        val bottom = centerY + currentTrackHeight / 2f
                        add(
                            RoundRect(
                                left = left,
                                top = top,
                                right = right,
                                bottom = bottom,
                                cornerRadius = CornerRadius(currentTrackHeight / 2f)
                            )
                        )
                        segmentStart = segmentEnd
                    }
                }
            }

            for (segmentToDraw in segmentsToDraw) {
                // Clamping to each bar's own bounds splits a single fill position across bars:
                // full bars before it, a partial one containing it, and empty ones after.
                val activeRightInSegment = activeRight.fastCoerceIn(segmentToDraw.left, segmentToDraw.right)
                val valueRightInSegment = valueRight.fastCoerceIn(segmentToDraw.left, segmentToDraw.right)

                // Painting order matters: the base first, then the `value` fill in the same
                // inactive color, then the active fill on top. With a translucent inactive color,
                // the overlap up to `value` looks denser than the rest.
                drawSegmentTrack(segmentToDraw, colors.inactiveTrackColor)
                if (valueRightInSegment > segmentToDraw.left) {
                    // `copy` keeps the corner radius, so each partial fill also ends in a rounded
                    // cap.
                    drawSegmentTrack(segmentToDraw.copy(right = valueRightInSegment), colors.inactiveTrackColor)
                }
                if (activeRightInSegment > segmentToDraw.left) {
                    drawSegmentTrack(segmentToDraw.copy(right = activeRightInSegment), colors.activeTrackColor)
                }
            }
        }
    }

    private fun DrawScope.drawSegmentTrack(segment: RoundRect, color: Color) {
        trackPath.addRoundRect(segment)
        drawPath(trackPath, color)
        // Without the rewind, the next call would paint this bar again along with its own.
        trackPath.rewind()
    }

    /**
     * Maps `pos` to 0..1 within a to b, where 50 in 0..200 gives 0.25. An empty range gives 0
     * instead of dividing by zero.
     */
    private fun calcFraction(a: Float, b: Float, pos: Float) =
        (if (b - a == 0f) 0f else (pos - a) / (b - a)).fastCoerceIn(0f, 1f)
}
