package tv.vhx.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import tv.vhx.R
import tv.vhx.tv.home.OttDialog

/** Asks before deleting the account; cancelling (button or back) runs onCancel. */
fun showTvConfirmAccountDeletionDialog(fragment: Fragment, onDeleteAccount: () -> Unit, onCancel: () -> Unit) =
    OttDialog.newInstance()
        .setTitle(R.string.tv_delete_account_title)
        .setMessage(R.string.tv_delete_account_message)
        .addButton(R.string.tv_delete_account_button, onDeleteAccount)
        .addButton(R.string.general_cancel_button, onCancel)
        .setOnCancelListener(onCancel)
        .show(fragment.childFragmentManager)

/** Tells that the request failed; closing it closes the fragment too, when that is a dialog. */
fun showTvSomethingWentWrongDialog(fragment: Fragment) {
    val close = { (fragment as? DialogFragment)?.dismiss() ?: Unit }
    OttDialog.newInstance()
        .setTitle(R.string.general_something_went_wrong_title)
        .setMessage(R.string.general_errors_generic_check_connection_error)
        .addButton(R.string.general_ok_button, close)
        .setOnCancelListener(close)
        .show(fragment.childFragmentManager)
}

/** Tells that the account is gone; onClose runs however the dialog is closed. */
fun showTvAccountDeletedDialog(fragment: Fragment, onClose: () -> Unit) =
    OttDialog.newInstance()
        .setTitle(R.string.tv_account_deleted_title)
        .addButton(R.string.general_ok_button, onClose)
        .setOnCancelListener(onClose)
        .show(fragment.childFragmentManager)
