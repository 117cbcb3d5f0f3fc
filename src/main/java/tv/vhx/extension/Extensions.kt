/*
 * Shared helpers: debug logs tagged with the caller's class name, zero defaults for nullable
 * numbers, and 200 ms view fades.
 */
package tv.vhx.extension

import android.util.Log
import android.view.View

fun Any.debugLog(message: String, throwable: Throwable? = null) {
    Log.d(this::class.java.simpleName, message, throwable)
}

fun Int?.orZero(): Int = this ?: 0

fun Long?.orZero(): Long = this ?: 0L

fun Double?.orZero(): Double = this ?: 0.0

private const val FADE_DURATION_MS = 200L

fun View.fadeIn() {
    // Starts transparent so the fade runs even on a view that is already visible.
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(FADE_DURATION_MS).start()
}

fun View.fadeOut(onEnd: (() -> Unit)? = null) {
    animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction { onEnd?.invoke() }.start()
}
