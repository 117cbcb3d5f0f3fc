package tv.vhx

import android.app.Activity
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.util.ReflectionHelpers

/** The texts an activity shows: its TextViews' and its Compose roots'. */
fun Activity.screenText(): List<String> = window.decorView.texts()

private fun View.texts(): List<String> = when {
    !isShown -> emptyList()
    this is ViewRootForTest -> semanticsOwner.unmergedRootSemanticsNode.texts()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The texts of this node and of the nodes under it. */
fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

/** The texts of this Compose root. */
fun ViewRootForTest.texts(): List<String> = semanticsOwner.unmergedRootSemanticsNode.texts()

/** The first Compose root in this view tree. */
fun View.composeRoot(): ViewRootForTest? = composeRoots().firstOrNull()

/** The Compose roots in this view tree. */
fun View.composeRoots(): List<ViewRootForTest> = when (this) {
    is ViewRootForTest -> listOf(this)
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).composeRoots() }
    else -> emptyList()
}

/**
 * Compose's UI dispatcher keeps the Choreographer of the first test, and Robolectric makes a new one for
 * each test: hand it the current one (call before a test's first Compose frame).
 */
fun composeOnThisTestsChoreographer() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    for ((target, field) in listOf(dispatcher to "choreographer", dispatcher.frameClock to "choreographer")) {
        ReflectionHelpers.setField(target, field, Choreographer.getInstance())
    }
    ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
    ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
}
