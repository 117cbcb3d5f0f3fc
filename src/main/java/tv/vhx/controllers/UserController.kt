package tv.vhx.controllers

import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient

/** Hands the signed-in customer's API clients to [block]; fails when no customer is signed in. */
object UserController {

    suspend fun <T> withUserApiClientAsync(block: suspend (VimeoOTTApiClient.UserApiClient) -> T): T {
        checkSignedIn()
        return block(VimeoOTTApiClient.UserApiClient())
    }

    suspend fun <T> withAccountApiClient(block: suspend (VimeoOTTApiClient.AccountApiClient) -> T): T {
        checkSignedIn()
        return block(VimeoOTTApiClient.AccountApiClient())
    }

    private fun checkSignedIn() = check(VHXApplication.preferences.isLoggedIn) { "No customer is signed in" }
}
