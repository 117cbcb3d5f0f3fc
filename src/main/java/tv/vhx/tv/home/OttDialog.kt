/*
 * A builder-style DialogFragment. The setters record string ids, a progress flag and button
 * actions in fields, and each returns the dialog so calls chain before show(), which tags the
 * fragment with the class's simple name. onCreateView builds a vertical layout from these fields:
 * it skips a title or message whose id is 0 and adds the buttons in the order they were added.
 */
package tv.vhx.tv.home

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * The TV app's dialog: a title, a message, a progress indicator and buttons, as set before
 * show(). A button dismisses the dialog, then runs its action.
 */
open class OttDialog : DialogFragment() {

    @StringRes private var titleId = 0
    @StringRes private var messageId = 0
    private var isProgress = false
    private val buttons = mutableListOf<Pair<Int, () -> Unit>>()
    private var onCancel: (() -> Unit)? = null

    fun setTitle(@StringRes id: Int) = apply { titleId = id }

    fun setMessage(@StringRes id: Int) = apply { messageId = id }

    fun showProgress() = apply { isProgress = true }

    fun addButton(@StringRes id: Int, onClick: () -> Unit) = apply { buttons += id to onClick }

    /** Runs when the dialog is cancelled (back), not when a button dismisses it. */
    fun setOnCancelListener(listener: () -> Unit) = apply { onCancel = listener }

    fun show(fragmentManager: FragmentManager) = show(fragmentManager, javaClass.simpleName)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
            setPadding(48, 48, 48, 48)
            if (titleId != 0) addView(TextView(context).apply { setText(titleId) })
            if (messageId != 0) addView(TextView(context).apply { setText(messageId) })
            if (isProgress) addView(ProgressBar(context))
            buttons.forEach { (id, onClick) ->
                addView(Button(context).apply {
                    setText(id)
                    setOnClickListener {
                        // The dialog is dismissed before the button's action runs.
                        dismiss()
                        onClick()
                    }
                })
            }
        }

    override fun onCancel(dialog: DialogInterface) {
        // The fragment's own cancel handling runs first, then the listener, if one was set.
        super.onCancel(dialog)
        onCancel?.invoke()
    }

    companion object {
        fun newInstance() = OttDialog()
    }
}
