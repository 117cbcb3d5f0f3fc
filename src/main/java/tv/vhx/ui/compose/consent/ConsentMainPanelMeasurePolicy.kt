package tv.vhx.ui.compose.consent

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints

/**
 * Custom [MeasurePolicy] for the main consent panel. The "body" child is anchored at the bottom
 * of the container and is given a minimum height equal to the space left under a vertically
 * centered "block" child. The block is placed directly above the body, so it stays centered
 * unless the body needs more room. Both children are centered horizontally.
 */
internal object ConsentMainPanelMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Zeroed minimums let each child measure smaller than the container, while the layout
        // still takes the full max size.
        val measurementConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        val block = measurables.first { it.layoutId == "block" }
        val placeableBlock = block.measure(measurementConstraints)
        // Example: maxHeight 1000 and block 200 give 400; a body of that minimum sits at 600,
        // which puts the block at 400, centered.
        val blockTopPadding = ((constraints.maxHeight - placeableBlock.height) / 2)
            .coerceAtLeast(0)

        val body = measurables.first { it.layoutId == "body" }
        val placeableBody = body.measure(measurementConstraints.copy(minHeight = blockTopPadding))

        val totalWidth = constraints.maxWidth
        val totalHeight = constraints.maxHeight

        val bodyTop = totalHeight - placeableBody.height
        // A body taller than the space below center pushes the block up; clamping at 0 lets the
        // two overlap.
        val blockTop = (bodyTop - placeableBlock.height).coerceAtLeast(0)

        return layout(totalWidth, totalHeight) {
            placeableBlock.placeRelative(
                x = (totalWidth - placeableBlock.width) / 2,
                y = blockTop,
            )

            placeableBody.placeRelative(
                x = (totalWidth - placeableBody.width) / 2,
                y = bodyTop,
            )
        }
    }
}
