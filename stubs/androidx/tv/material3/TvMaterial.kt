// Stand-in for androidx.tv:tv-material (not served): the members the app calls, on Compose material3/foundation.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/** A border drawn with [shape] around a component. */
class Border(val border: BorderStroke, val shape: Shape = RectangleShape)

class CardColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
)

/**
 * Holds only the resting and focused scales. tv-material's CardScale also has a pressed scale,
 * which this stub lacks, so a pressed card keeps its focused or resting size.
 */
class CardScale(val scale: Float, val focusedScale: Float)

/** A null border draws none. */
class CardBorder(val border: Border?, val focusedBorder: Border?)

object CardDefaults {
    internal val shape = RoundedCornerShape(8.dp)

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color = containerColor,
        focusedContentColor: Color = contentColor,
    ) = CardColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f) = CardScale(scale, focusedScale)

    /**
     * tv-material expresses no border as Border.None and also takes a pressed border; this stub
     * uses null instead and has no pressed border.
     */
    @Composable
    fun border(
        border: Border? = null,
        focusedBorder: Border? = Border(BorderStroke(3.dp, MaterialTheme.colorScheme.onSurface), shape = shape),
    ) = CardBorder(border, focusedBorder)
}

/** A clickable card that takes the focused colors, scale and border while it holds the focus. */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: CardColors = CardDefaults.colors(),
    scale: CardScale = CardDefaults.scale(),
    border: CardBorder = CardDefaults.border(),
    content: @Composable ColumnScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shown = if (focused) border.focusedBorder else border.border
    val factor = if (focused) scale.focusedScale else scale.scale
    androidx.compose.material3.Surface(
        onClick = onClick,
        modifier = modifier
            .graphicsLayer { scaleX = factor; scaleY = factor }
            .then(if (shown != null) Modifier.border(shown.border, shown.shape) else Modifier),
        shape = shown?.shape ?: CardDefaults.shape,
        color = if (focused) colors.focusedContainerColor else colors.containerColor,
        contentColor = if (focused) colors.focusedContentColor else colors.contentColor,
        interactionSource = interactionSource,
    ) {
        Column(content = content)
    }
}

class ButtonShape(val shape: Shape)

class ButtonColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
)

object ButtonDefaults {
    /**
     * Takes one shape for every state, unlike tv-material's ButtonDefaults.shape, which also takes
     * focused, pressed and disabled shapes.
     */
    fun shape(shape: Shape) = ButtonShape(shape)

    fun colors(
        containerColor: Color,
        contentColor: Color,
        focusedContainerColor: Color,
        focusedContentColor: Color,
    ) = ButtonColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)
}

/** A clickable button that takes the focused colors while it holds the focus. */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: ButtonShape,
    colors: ButtonColors,
    content: @Composable RowScope.() -> Unit,
) {
    // Unlike tv-material's Button, this stub has no enabled flag, scale, border or glow, and it
    // applies no pressed colors.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    androidx.compose.material3.Surface(
        onClick = onClick,
        modifier = modifier,
        shape = shape.shape,
        color = if (focused) colors.focusedContainerColor else colors.containerColor,
        contentColor = if (focused) colors.focusedContentColor else colors.contentColor,
        interactionSource = interactionSource,
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically, content = content)
    }
}

/** A non-interactive surface in the theme's surface color. */
@Composable
fun Surface(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    androidx.compose.material3.Surface(modifier = modifier, color = MaterialTheme.colorScheme.surface) {
        Box(content = content)
    }
}

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
) = androidx.compose.material3.Text(
    text = text,
    modifier = modifier,
    color = color,
    fontSize = fontSize,
    fontWeight = fontWeight,
    textAlign = textAlign,
)

@Composable
fun ProvideTextStyle(value: TextStyle, content: @Composable () -> Unit) =
    androidx.compose.material3.ProvideTextStyle(value, content)
