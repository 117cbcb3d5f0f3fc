/*
 * Wraps the consent endpoints of the v2 API service so that each one returns a Kotlin Result
 * instead of throwing. Each suspend method passes its arguments straight to the matching service
 * call inside runCatching. Callers then handle network or parsing failures as Result.failure
 * values. No state is kept between calls, so the methods can be called in any order.
 */
package tv.vhx.api.consent

import javax.inject.Inject
import javax.inject.Singleton
import tv.vhx.api.ApiServicesV2
import tv.vhx.api.RestClient
import tv.vhx.api.models.consent.BannerConfigResponse
import tv.vhx.api.models.consent.ConsentSdkStatusResponse
import tv.vhx.api.models.consent.UserCookiesRequest
import tv.vhx.api.models.consent.UserCookiesResponse

@Singleton
class ConsentRepository
    @Inject
    constructor() {
        // The getter reads RestClient.apiServicesV2 on every access instead of storing a
        // reference, so each call uses whichever instance RestClient holds at that moment.
        private val apiService: ApiServicesV2
            get() = RestClient.apiServicesV2

        /**
         * Get banner configuration for a site
         */
        suspend fun getBannerConfig(siteId: String): Result<BannerConfigResponse> {
            // Any exception thrown by the service call, including HTTP or parsing errors, becomes
            // Result.failure here rather than reaching the caller.
            return runCatching {
                apiService.getBannerConfig(siteId)
            }
        }

        /**
         * Get SDK status for authenticated user
         */
        suspend fun getSdkStatus(
            siteId: String,
            deviceId: String,
        ): Result<ConsentSdkStatusResponse> {
            return runCatching {
                apiService.getConsentSdkStatus(
                    siteId,
                    deviceId,
                )
            }
        }

        /**
         * Get anonymous consent using the given logged-out preferences
         */
        suspend fun getAnonymousSdkStatus(
            siteId: String,
            deviceId: String,
            loggedOutPreferences: Map<String, Boolean>,
        ): Result<ConsentSdkStatusResponse> {
            return runCatching {
                apiService.getAnonymousConsentSdkStatus(
                    siteId,
                    deviceId,
                    loggedOutPreferences,
                )
            }
        }

        /**
         * Update user preferences
         */
        suspend fun updateUserCookies(
            siteId: String,
            consentType: String,
            deviceId: String,
            preferences: Map<String, Boolean>,
        ): Result<UserCookiesResponse> {
            return runCatching {
                // The request always carries the fixed string "clicked_banner" as its second
                // argument, so every update sends that same value whatever the caller passes.
                apiService.updateUserCookies(
                    siteId,
                    deviceId,
                    UserCookiesRequest(
                        consentType,
                        "clicked_banner",
                        preferences,
                    ),
                )
            }
        }
    }
