package tv.vhx.controllers

import android.app.AlertDialog
import android.view.View
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.rx2.await

/** The options an item offers in a list, and the My List changes made through them. */
object ItemActionsController {

    enum class Action { MY_LIST, DOWNLOAD }

    /** My List changes made in this session (item id to whether it is now in the list); a list refresh clears them. */
    val myListActions = MutableStateFlow(emptyMap<Long, Boolean>())

    /** Adds the item to the customer's My List or removes it, on the server first. */
    suspend fun setInMyList(itemId: Long, inList: Boolean) {
        UserController.withUserApiClientAsync { client ->
            (if (inList) client.addToMyList(itemId) else client.removeFromMyList(itemId)).await()
        }
        myListActions.update { it + (itemId to inList) }
    }

    /** Offers [options] (each action with its title) for the item at [anchor]; the chosen one goes to [onAction]. */
    fun showOptions(anchor: View, vararg options: Pair<Action, Int>, onAction: (Action) -> Unit) {
        val context = anchor.context
        AlertDialog.Builder(context)
            .setItems(options.map { context.getString(it.second) }.toTypedArray()) { _, which -> onAction(options[which].first) }
            .show()
    }
}
