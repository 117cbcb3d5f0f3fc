package tv.vhx

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets the main looper run for a while (animations, debounce windows, posted work). */
fun idleFor(millis: Long = 1500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * Closes, when a test ends, the windows it left open (its activities' and dialogs'), then lets the main looper
 * run what that ends. Robolectric keeps them attached, and their Compose roots would go on drawing in the next
 * test's frames: a spinner left there keeps that test's looper from ever going idle.
 * Use as `@get:Rule val windows = ClosedWindows()`.
 */
class ClosedWindows : ExternalResource() {
    override fun after() {
        // A window's end can close others (a Compose popup or dialog goes with its composition): each is looked up again.
        with(WindowManagerGlobal.getInstance()) { viewRootNames.forEach { name -> getRootView(name)?.let { removeView(it, true) } } }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Until [done]: gives background threads [pause] ms, then idles the main looper [step] ms (the player's
 * clock goes with it); fails with [timedOut] after [steps] steps.
 */
fun runUntil(step: Long = 10, pause: Long = 2, steps: Int = 3000, timedOut: () -> String = { "timed out" }, done: () -> Boolean) {
    repeat(steps) {
        if (done()) return
        Thread.sleep(pause)
        idleFor(step)
    }
    throw AssertionError(timedOut())
}

/** Clicks the view in this tree that shows text. */
fun View.clickText(text: String) {
    fun View.find(): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find() }
        else -> null
    }
    checkNotNull(find()) { "No view shows $text" }.performClick()
    idleFor()
}

fun Activity.clickText(text: String) = window.decorView.clickText(text)
