package tv.vhx.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * Builds an alert dialog with [build] and shows it, unless the activity is finishing or destroyed
 * (a window can't be added then). Returns the dialog shown, or null.
 */
fun Activity.showDialogIfNotFinishing(build: AlertDialog.Builder.() -> Unit): AlertDialog? {
    if (isFinishing || isDestroyed) return null
    return AlertDialog.Builder(this).apply(build).show()
}
