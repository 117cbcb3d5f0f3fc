package tv.vhx.dialog

import android.app.AlertDialog
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** What Fragment.showDialogIfNotFinishing's dialog shows. */
class FragmentDialogBuilder internal constructor(private val builder: AlertDialog.Builder) {

    fun setTitle(@StringRes id: Int) {
        builder.setTitle(id)
    }

    fun setMessage(@StringRes id: Int) {
        builder.setMessage(id)
    }

    fun setPrimaryButton(@StringRes id: Int, onClick: () -> Unit) {
        builder.setPositiveButton(id) { _, _ -> onClick() }
    }

    fun setIsCancelable(isCancelable: Boolean) {
        builder.setCancelable(isCancelable)
    }
}

/** Shows the dialog that build describes, unless the fragment is detached or its activity is finishing or destroyed. */
fun Fragment.showDialogIfNotFinishing(build: FragmentDialogBuilder.() -> Unit): AlertDialog? {
    val activity = activity ?: return null
    if (activity.isFinishing || activity.isDestroyed || !isAdded) return null
    return AlertDialog.Builder(activity).also { FragmentDialogBuilder(it).build() }.show()
}
