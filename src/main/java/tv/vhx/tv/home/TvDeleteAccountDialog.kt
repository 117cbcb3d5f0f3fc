/*
 * Deletes the user's account from a TV dialog. Attaching shows a confirmation prompt, and
 * confirming starts the delete request while a progress dialog is shown; cancelling that dialog
 * clears the subscription. On success an analytics event is sent and a notice is shown whose
 * acknowledgement signs out and restarts the app; on failure an error dialog is shown.
 */
package tv.vhx.tv.home

import android.content.Context
import androidx.lifecycle.lifecycleScope
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.launch
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.controllers.UserController
import tv.vhx.dialog.showTvAccountDeletedDialog
import tv.vhx.dialog.showTvConfirmAccountDeletionDialog
import tv.vhx.dialog.showTvSomethingWentWrongDialog

class TvDeleteAccountDialog : OttDialog() {

    private val compositeDisposable = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        showTvConfirmAccountDeletionDialog(
            fragment = this,
            onDeleteAccount = { deleteAccount() },
            onCancel = { dismiss() }
        )
    }

    private fun deleteAccount() {
        // Cancelling the progress dialog clears compositeDisposable, which disposes the pending
        // delete subscription.
        val progressDialog = OttDialog
            .newInstance()
            .showProgress()
            .setOnCancelListener { compositeDisposable.clear() }
        viewLifecycleOwner.lifecycleScope.launch {
            UserController.withAccountApiClient { client ->
                client.delete()
                    .doOnSubscribe { progressDialog.show(childFragmentManager) }
                    .subscribeBy(
                        onError = {
                            progressDialog.dismiss()
                            showTvSomethingWentWrongDialog(this@TvDeleteAccountDialog)
                        },
                        onComplete = {
                            AnalyticsClient.sendEvent(PlatformEventType.ACCOUNT_DELETED)
                            progressDialog.dismiss()
                            showTvAccountDeletedDialog(this@TvDeleteAccountDialog) {
                                VHXApplication.signOut()
                                activity?.let { VHXApplication.restart(it) }
                            }
                        }
                    )
                    .addTo(compositeDisposable)
            }
        }
    }

    override fun onDestroy() {
        // Unlike clear(), dispose() also disposes any subscription added afterwards.
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
