package tv.vhx.ui.compose.consent

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper's tasks of the next half second. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

fun dialogRoot(activity: FragmentActivity): ViewRootForTest {
    val dialog = activity.supportFragmentManager.findFragmentByTag("ConsentDialog") as DialogFragment
    return dialog.requireDialog().window!!.decorView.composeRoot()!!
}

fun View.composeRoot(): ViewRootForTest? = when (this) {
    is ViewRootForTest -> this
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).composeRoot() }
    else -> null
}

fun ViewRootForTest.texts(): List<String> {
    fun SemanticsNode.all(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.all() }
    return semanticsOwner.unmergedRootSemanticsNode.all()
}

/** Clicks the clickable element showing [label], as a tap would. */
fun ViewRootForTest.click(label: String) {
    fun SemanticsNode.find(): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true &&
            config.getOrNull(SemanticsActions.OnClick) != null
        ) this else children.firstNotNullOfOrNull { it.find() }
    val node = checkNotNull(semanticsOwner.rootSemanticsNode.find()) { "No $label in ${texts()}" }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}
