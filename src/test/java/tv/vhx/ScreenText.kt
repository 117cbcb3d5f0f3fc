package tv.vhx

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The texts an activity shows: its TextViews' and its Compose roots'. */
fun Activity.screenText(): List<String> = window.decorView.texts()

private fun View.texts(): List<String> = when {
    !isShown -> emptyList()
    this is ViewRootForTest -> semanticsOwner.unmergedRootSemanticsNode.texts()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

private fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }
