/*
 * Test helpers that drive the consent dialog through Compose semantics instead of views.
 * dialogRoot reaches the Compose root inside the fragment tagged ConsentDialog, and click finds a
 * labelled clickable node there and runs its click action.
 */
package tv.vhx.ui.compose.consent

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import tv.vhx.composeRoot
import tv.vhx.idleFor
import tv.vhx.texts

fun dialogRoot(activity: FragmentActivity): ViewRootForTest {
    val dialog = activity.supportFragmentManager.findFragmentByTag("ConsentDialog") as DialogFragment
    return dialog.requireDialog().window!!.decorView.composeRoot()!!
}

/** Clicks the clickable element showing [label], as a tap would. */
fun ViewRootForTest.click(label: String) {
    // The search is depth-first, so a node that is both labelled and clickable wins over its
    // descendants, and a label on a non-clickable node does not stop the search.
    fun SemanticsNode.find(): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true &&
            config.getOrNull(SemanticsActions.OnClick) != null
        ) this else children.firstNotNullOfOrNull { it.find() }
    val node = checkNotNull(semanticsOwner.rootSemanticsNode.find()) { "No $label in ${texts()}" }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idleFor(500)
}
