package tv.vhx.lists

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.vhx.VHXApplication
import tv.vhx.composeRoots
import tv.vhx.home.HomeActivity
import tv.vhx.idleFor
import tv.vhx.runUntil
import tv.vhx.texts

/** Starts the app (HomeActivity on a phone) and lets it settle. */
fun startHome(): FragmentActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().apply { settle() }

/** The device is on a validated Wi-Fi network (Robolectric's default network is not validated). */
fun onWifi() {
    val connectivity = VHXApplication.context.getSystemService(ConnectivityManager::class.java)!!
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().apply {
        shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    })
}

/** Runs the main looper (and gives background work time) until [condition] holds. */
fun FragmentActivity.waitFor(condition: () -> Boolean) {
    idleFor(100)
    runUntil(step = 100, pause = 10, steps = 300, timedOut = { "Timed out; the screen shows ${texts()}" }) { layOut(); condition() }
}

fun FragmentActivity.settle() = repeat(5) { step(200); Thread.sleep(50) }

/** Runs the main looper for [millis]; Compose lays out its Android views on drawing, which Robolectric skips. */
private fun FragmentActivity.step(millis: Long) {
    idleFor(millis)
    layOut()
}

private fun FragmentActivity.layOut() = window.decorView.composeRoots().forEach { it.measureAndLayoutForTest() }

/** The texts shown: the views' (inside Compose too) and Compose's. */
fun FragmentActivity.texts(): List<String> = window.decorView.texts()

private fun View.texts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (if (this is ViewRootForTest) semanticsOwner.unmergedRootSemanticsNode.texts() else emptyList()) +
        (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The shown view whose text is [text]. */
fun FragmentActivity.view(text: String): View = window.decorView.find(text) ?: error("No view shows $text in ${texts()}")

private fun View.find(text: String): View? = when {
    !isShown -> null
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
    else -> null
}

/** Clicks the view showing [text] (or its nearest clickable parent). */
fun FragmentActivity.click(text: String) {
    var view = view(text)
    while (!view.isClickable) view = view.parent as View
    view.performClick()
    settle()
}

/** Touches the screen at the middle of [view], where it is drawn. */
fun FragmentActivity.tap(view: View) {
    val at = IntArray(2).also(view::getLocationInWindow)
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
    }
    settle()
}

/** Long-presses the card showing [text] and picks [option] among the options offered. */
fun FragmentActivity.longPress(text: String, option: String) {
    var view = view(text)
    while (!view.isLongClickable) view = view.parent as View
    view.performLongClick()
    chooseOption(option)
}

fun FragmentActivity.chooseOption(option: String) {
    val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
    dialog.clickOnItem(dialog.items.indexOfFirst { it.toString() == option })
    settle()
}

/** Clicks the Compose node whose text starts with [text]. */
fun FragmentActivity.clickCompose(text: String) {
    fun SemanticsNode.find(): SemanticsNode? = if (config.getOrNull(SemanticsProperties.Text)?.any { it.text.startsWith(text) } == true) this
    else children.firstNotNullOfOrNull { it.find() }
    var node = window.decorView.composeRoots().firstNotNullOf { it.semanticsOwner.unmergedRootSemanticsNode.find() }
    while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
    node.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}
