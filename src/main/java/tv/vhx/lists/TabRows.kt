package tv.vhx.lists

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** Tabs in a row with rounded ends and no divider; choosing one goes to [onTabSelected]. */
@Composable
internal fun RoundedCornersTabRow(selectedTabIndex: Int, titles: List<String>, onTabSelected: (Int) -> Unit) {
    TabRow(
        selectedTabIndex,
        Modifier.padding(16.dp).clip(RoundedCornerShape(50)),
        divider = RoundedCornersTabRowSingletons.noDivider,
    ) {
        titles.forEachIndexed { index, title ->
            Tab(selected = index == selectedTabIndex, onClick = { onTabSelected(index) }, text = { Text(title) })
        }
    }
}

/** The tab row's divider: none. */
internal val noDividerContent: @Composable () -> Unit = {}
