/*
 * Translates one AnalyticsPlatformEvent into the NpawEvent objects it produces. The event's name
 * string is matched against PlatformEventType values, and each matching branch appends events to a
 * list that is built fresh for every call. Most branches copy fields straight from the event and
 * add a fixed event name. The subscription and purchase branches also read state held on the
 * receiving integration: lastTappedInApp, purchaseContext and lastTappedInAppRentalPeriodInDays.
 * That state must already be set when those events arrive, or the branch may add nothing. The
 * result holds zero, one or two events.
 */
package tv.vhx.api.analytics.npaw

import tv.vhx.api.analytics.AnalyticsIntegration.PurchaseContext
import tv.vhx.api.analytics.AnalyticsItemType
import tv.vhx.api.analytics.FirstPartyAnalyticsIntegration
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.analytics.Screen
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.extension.orZero
import tv.vhx.util.Branded

/** Maps a platform analytics event to the NPAW events it produces. */
fun FirstPartyAnalyticsIntegration<NpawEvent>.mapPlatformEvent(platformEvent: AnalyticsPlatformEvent): List<NpawEvent> {
    // Collects the events for this call. AUTHENTICATION is the only branch that adds two, and a
    // few guarded branches may return early and add none.
    val result = mutableListOf<NpawEvent>()

    // Matches on the raw name string, and the first matching branch wins. There is no else branch,
    // so an unrecognised name leaves the list empty. For SCREEN, takeIf yields the section only
    // when the screen is BROWSE. If that section is null, or the screen is anything else,
    // npawScreenName is used instead.
    when (platformEvent.name) {
        // Browse screens are reported by their section name
        PlatformEventType.SCREEN.value -> result.add(NpawEvent.Navigation(platformEvent.section.takeIf { platformEvent.screen == Screen.BROWSE } ?: platformEvent.npawScreenName))

        // A missing sectionOrder, column or row defaults to 1, so position numbering starts at 1.
        // A null section or itemId becomes the text "null" through Kotlin's nullable toString.
        PlatformEventType.CONTENT_CLICK.value -> result.add(NpawEvent.ContentClick(
            platformEvent.section.toString(),
            platformEvent.sectionOrder ?: 1,
            platformEvent.column ?: 1,
            platformEvent.row ?: 1,
            platformEvent.itemId.toString(),
        ))
        // Focus-out carries no position or item data, unlike focus-in below.
        PlatformEventType.CONTENT_FOCUS_OUT.value -> result.add(NpawEvent.ContentFocusOut)
        // Takes the same fields with the same defaults of 1 as CONTENT_CLICK, so a focus-in and a
        // click on the same tile report identical positions.
        PlatformEventType.CONTENT_FOCUS_IN.value -> result.add(NpawEvent.ContentFocusIn(
            platformEvent.section.toString(),
            platformEvent.sectionOrder ?: 1,
            platformEvent.column ?: 1,
            platformEvent.row ?: 1,
            platformEvent.itemId.toString(),
        ))

        // Only AnalyticsItemType.Video gives "video" with code 1. Any other item type, including
        // null, gives "collection" with code 2. A missing search query is sent as an empty string.
        PlatformEventType.SEARCH_ITEM_SELECTED.value -> result.add(NpawEvent.SearchResultClicked(
            if (platformEvent.itemType == AnalyticsItemType.Video) "video" else "collection",
            if (platformEvent.itemType == AnalyticsItemType.Video) 1 else 2,
            platformEvent.column ?: 1,
            platformEvent.row ?: 1,
            platformEvent.itemId.toString(),
            platformEvent.searchQuery ?: "",
        ))
        // A missing query is sent as an empty string rather than null.
        PlatformEventType.SEARCH.value -> result.add(NpawEvent.SearchQuery(
            platformEvent.searchQuery ?: ""
        ))
        // The total result count is passed through orZero, paired with the query, which defaults
        // to an empty string.
        PlatformEventType.SEARCH_RESULT.value -> result.add(NpawEvent.SearchResult(
            platformEvent.itemsTotal.orZero(),
            platformEvent.searchQuery ?: "",
        ))

        // Adding and removing share the event name "Watch List", so the Added or Removed dimension
        // map is the only thing that tells them apart.
        PlatformEventType.ADD_MY_LIST.value -> result.add(NpawEvent.Engagement(
            "Watch List",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.WatchList.Added.toMap(),
        ))
        // Same event name as ADD_MY_LIST; only the Removed dimension differs.
        PlatformEventType.RM_MY_LIST.value -> result.add(NpawEvent.Engagement(
            "Watch List",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.WatchList.Removed.toMap(),
        ))
        // An engagement with just a name and item id, with no dimension map.
        PlatformEventType.VIDEO_COMMENT.value -> result.add(NpawEvent.Engagement(
            "Video Comment Added",
            platformEvent.itemId.toString(),
        ))
        // Reports the start of a download; removal is reported separately under
        // VIDEO_DOWNLOAD_REMOVED.
        PlatformEventType.VIDEO_DOWNLOAD_STARTED.value -> result.add(NpawEvent.Engagement(
            "Video Download Initiated",
            platformEvent.itemId.toString(),
        ))

        // Shown and accepted prompts are separate custom events with no dimensions.
        PlatformEventType.NOTIFICATION_PROMPT_TRIGGERED.value -> result.add(NpawEvent.CustomEvent(
            "Notification Opt-In Shown"
        ))
        PlatformEventType.NOTIFICATION_PROMPT_ACCEPTED.value -> result.add(NpawEvent.CustomEvent(
            "Notifications Opted In"
        ))
        // Reports the sign-in call-to-action tap; completion is reported by AUTHENTICATION.
        PlatformEventType.SIGN_IN.value -> result.add(NpawEvent.CustomEvent(
            "Sign In CTA Click"
        ))
        // Adds two events in a fixed order, LoginSuccessful first and then "Sign In Complete", and
        // the returned list keeps that order.
        PlatformEventType.AUTHENTICATION.value -> {
            // A missing userId is sent as an empty string.
            result.add(NpawEvent.LoginSuccessful(
                platformEvent.userId ?: ""
            ))
            result.add(NpawEvent.CustomEvent(
                "Sign In Complete"
            ))
        }
        // Sign-up dimensions carry the event label and the item id as text, where a null id
        // becomes "null".
        PlatformEventType.SIGN_UP.value -> result.add(NpawEvent.CustomEvent(
            "Sign Up CTA Click",
            NpawEvent.CustomEvent.Dimensions.SignUp(
                platformEvent.label,
                platformEvent.itemId.toString(),
            ).toMap(),
        ))
        // Wrapped in run so that return@run can skip adding. If lastTappedInApp is null, or its id
        // equals neither branded subscription id, nothing is emitted. For example, a tapped
        // product with an id matching neither Branded.monthlySubscriptionId nor
        // Branded.yearlySubscriptionId yields an empty list.
        PlatformEventType.SUBSCRIBE_TAPPED.value -> run {
            // The plan term is decided only by comparing the last tapped in-app product's id with
            // the two branded ids.
            val term = when (lastTappedInApp?.id) {
                Branded.monthlySubscriptionId -> NpawEvent.CustomEvent.Dimensions.Subscription.Term.Monthly
                Branded.yearlySubscriptionId -> NpawEvent.CustomEvent.Dimensions.Subscription.Term.Yearly
                else -> return@run
            }
            // freeTrial is true only when the trial period is above zero. A null product or null
            // trial period goes through orZero.
            result.add(NpawEvent.CustomEvent(
                "Subscription Plan Selected",
                NpawEvent.CustomEvent.Dimensions.Subscription(
                    term = term,
                    freeTrial = lastTappedInApp?.trialPeriod.orZero() > 0
                ).toMap()
            ))
        }
        // The tap itself carries no product data; the chosen product is reported by
        // PURCHASE_SELECTED.
        PlatformEventType.PURCHASE_TAPPED.value -> result.add(NpawEvent.CustomEvent(
            "Purchase CTA Click"
        ))
        // The constructor arguments are evaluated before add runs. When purchaseContext is neither
        // Buy nor Rent, return@run leaves mid-argument and no event is added. This covers a null
        // context as well as Subscription and Reactivation.
        PlatformEventType.PURCHASE_SELECTED.value -> run {
            result.add(NpawEvent.CustomEvent(
                "Buy Or Rent Initiated",
                NpawEvent.CustomEvent.Dimensions.BuyOrRentInitiated(
                    lastTappedInApp?.id.toString(),
                    when (purchaseContext) {
                        PurchaseContext.Buy -> NpawEvent.CustomEvent.Dimensions.BuyOrRentInitiated.Type.Purchase
                        PurchaseContext.Rent -> NpawEvent.CustomEvent.Dimensions.BuyOrRentInitiated.Type.Rental
                        else -> return@run
                    },
                ).toMap()
            ))
        }

        // The start events carry no dimensions.
        PlatformEventType.SIGN_UP_STARTED.value -> result.add(NpawEvent.CustomEvent(
            "Sign Up Started"
        ))
        PlatformEventType.PURCHASE_STARTED.value -> result.add(NpawEvent.CustomEvent(
            "Checkout Started"
        ))
        // Both ACCOUNT_CREATED and REGISTRATION_COMPLETED map to the same "Account Created" event,
        // so the receiver cannot tell them apart.
        PlatformEventType.ACCOUNT_CREATED.value,
        PlatformEventType.REGISTRATION_COMPLETED.value -> result.add(NpawEvent.CustomEvent(
            "Account Created"
        ))
        // Both CONVERSION and PURCHASE_COMPLETED map here. A null purchaseContext skips the let
        // block entirely. Buy maps to Purchase, Rent to Rental, and both Subscription and
        // Reactivation to Subscription. Any other context returns from let with nothing added.
        PlatformEventType.CONVERSION.value,
        PlatformEventType.PURCHASE_COMPLETED.value -> purchaseContext?.let { purchaseType ->
            val type = when (purchaseType) {
                PurchaseContext.Buy -> NpawEvent.CustomEvent.Dimensions.Purchase.Type.Purchase
                PurchaseContext.Rent -> NpawEvent.CustomEvent.Dimensions.Purchase.Type.Rental
                PurchaseContext.Subscription, PurchaseContext.Reactivation -> NpawEvent.CustomEvent.Dimensions.Purchase.Type.Subscription
                else -> return@let
            }
            // The term follows from the type. A purchase has a fixed term. A rental carries the
            // rental period in whole days, with null giving 0; for example a period of 2 gives
            // Rental(2). A subscription needs the last tapped product's id to match a branded
            // monthly or yearly id, otherwise nothing is emitted.
            val term = when (type) {
                NpawEvent.CustomEvent.Dimensions.Purchase.Type.Purchase -> NpawEvent.CustomEvent.Dimensions.Purchase.Term.Purchase
                NpawEvent.CustomEvent.Dimensions.Purchase.Type.Rental -> NpawEvent.CustomEvent.Dimensions.Purchase.Term.Rental(lastTappedInAppRentalPeriodInDays?.toInt() ?: 0)
                NpawEvent.CustomEvent.Dimensions.Purchase.Type.Subscription -> when (lastTappedInApp?.id) {
                    Branded.monthlySubscriptionId -> NpawEvent.CustomEvent.Dimensions.Purchase.Term.Monthly
                    Branded.yearlySubscriptionId -> NpawEvent.CustomEvent.Dimensions.Purchase.Term.Yearly
                    else -> return@let
                }
                else -> return@let
            }
            // Price, currency code and product id are all turned into text from lastTappedInApp.
            // If it is null, each becomes "null", because the safe call yields null before
            // toString.
            result.add(NpawEvent.CustomEvent(
                "Purchase Completed",
                NpawEvent.CustomEvent.Dimensions.Purchase(
                    type,
                    term,
                    lastTappedInApp?.price.toString(),
                    lastTappedInApp?.currencyCode.toString(),
                    lastTappedInApp?.id.toString()
                ).toMap()
            ))
        }

        // Resume, start and start-over share the name "Watch CTA Clicked" and differ only in the
        // Cta dimension map.
        PlatformEventType.RESUME_WATCHING_CTA.value -> result.add(NpawEvent.Engagement(
            "Watch CTA Clicked",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Cta.ResumeWatching.toMap(),
        ))
        PlatformEventType.START_WATCHING_CTA.value -> result.add(NpawEvent.Engagement(
            "Watch CTA Clicked",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Cta.StartWatching.toMap(),
        ))
        PlatformEventType.START_OVER_CTA.value -> result.add(NpawEvent.Engagement(
            "Watch CTA Clicked",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Cta.StartOver.toMap(),
        ))
        // The trailer, share and download-removed engagements carry only a name and an item id.
        PlatformEventType.WATCH_TRAILER_CTA.value -> result.add(NpawEvent.Engagement(
            "Watch Trailer Clicked",
            platformEvent.itemId.toString(),
        ))
        PlatformEventType.SHARE.value -> result.add(NpawEvent.Engagement(
            "Share",
            platformEvent.itemId.toString(),
        ))
        PlatformEventType.VIDEO_DOWNLOAD_REMOVED.value -> result.add(NpawEvent.Engagement(
            "Video Download Removed",
            platformEvent.itemId.toString(),
        ))

        // All six floating video buttons share the name "Floating Video Button Clicked". The
        // Button dimension map (Details, Comments, LiveChat, Poll, Quiz or QA) is the only thing
        // that tells them apart.
        PlatformEventType.FLOATING_VIDEO_DETAILS_CLICKED.value -> result.add(NpawEvent.Engagement(
            "Floating Video Button Clicked",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Button.Details.toMap(),
        ))
        PlatformEventType.FLOATING_VIDEO_COMMENTS_CLICKED.value -> result.add(NpawEvent.Engagement(
            "Floating Video Button Clicked",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Button.Comments.toMap(),
        ))
        PlatformEventType.FLOATING_VIDEO_LIVE_CHAT_CLICKED.value -> result.add(NpawEvent.Engagement(
            "Floating Video Button Clicked",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Button.LiveChat.toMap(),
        ))
        PlatformEventType.FLOATING_VIDEO_POLL_CLICKED.value -> result.add(NpawEvent.Engagement(
            "Floating Video Button Clicked",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Button.Poll.toMap(),
        ))
        PlatformEventType.FLOATING_VIDEO_QUIZ_CLICKED.value -> result.add(NpawEvent.Engagement(
            "Floating Video Button Clicked",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Button.Quiz.toMap(),
        ))
        PlatformEventType.FLOATING_VIDEO_QA_CLICKED.value -> result.add(NpawEvent.Engagement(
            "Floating Video Button Clicked",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Button.QA.toMap(),
        ))

        // The four metadata clicks share "Metadata Click" and differ by the Metadata type: Tag,
        // Cast, Crew or Genre. A null label is sent as the text "null".
        PlatformEventType.METADATA_TAG_CLICK.value -> result.add(NpawEvent.Engagement(
            "Metadata Click",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Metadata(
                NpawEvent.Engagement.Dimensions.Metadata.Type.Tag,
                platformEvent.metadataLabel.toString(),
            ).toMap(),
        ))
        PlatformEventType.METADATA_CAST_CLICK.value -> result.add(NpawEvent.Engagement(
            "Metadata Click",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Metadata(
                NpawEvent.Engagement.Dimensions.Metadata.Type.Cast,
                platformEvent.metadataLabel.toString(),
            ).toMap(),
        ))
        PlatformEventType.METADATA_CREW_CLICK.value -> result.add(NpawEvent.Engagement(
            "Metadata Click",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Metadata(
                NpawEvent.Engagement.Dimensions.Metadata.Type.Crew,
                platformEvent.metadataLabel.toString(),
            ).toMap(),
        ))
        PlatformEventType.METADATA_GENRE_CLICK.value -> result.add(NpawEvent.Engagement(
            "Metadata Click",
            platformEvent.itemId.toString(),
            NpawEvent.Engagement.Dimensions.Metadata(
                NpawEvent.Engagement.Dimensions.Metadata.Type.Genre,
                platformEvent.metadataLabel.toString(),
            ).toMap(),
        ))

        // Show and hide share the event name and differ only in the inline map's "Value" entry.
        PlatformEventType.SETTINGS_HIDE_RESUME_WATCHING.value -> result.add(NpawEvent.CustomEvent(
            "Settings Toggle Resume Watching Row Visibility",
            mapOf("Value" to "Hide"),
        ))
        PlatformEventType.SETTINGS_SHOW_RESUME_WATCHING.value -> result.add(NpawEvent.CustomEvent(
            "Settings Toggle Resume Watching Row Visibility",
            mapOf("Value" to "Show"),
        ))

        // Stream quality uses the StreamQuality maps rather than an inline "Value" map like the
        // other settings toggles.
        PlatformEventType.SETTINGS_ADJUST_QUALITY_LOW.value -> result.add(NpawEvent.CustomEvent(
            "Settings Adjust Stream Quality",
            NpawEvent.CustomEvent.StreamQuality.Low.toMap(),
        ))
        PlatformEventType.SETTINGS_ADJUST_QUALITY_MEDIUM.value -> result.add(NpawEvent.CustomEvent(
            "Settings Adjust Stream Quality",
            NpawEvent.CustomEvent.StreamQuality.Medium.toMap(),
        ))
        PlatformEventType.SETTINGS_ADJUST_QUALITY_AUTO.value -> result.add(NpawEvent.CustomEvent(
            "Settings Adjust Stream Quality",
            NpawEvent.CustomEvent.StreamQuality.Auto.toMap(),
        ))
        // Each on/off setting pair below shares one event name. The inline map's "Value" entry is
        // either "On" or "Off", or "Light" or "Dark" for the theme.
        PlatformEventType.SETTINGS_ENABLE_AUTO_PLAYBACK.value -> result.add(NpawEvent.CustomEvent(
            "Settings Toggle Begin Playback Automatically",
            mapOf("Value" to "On"),
        ))
        PlatformEventType.SETTINGS_DISABLE_AUTO_PLAYBACK.value -> result.add(NpawEvent.CustomEvent(
            "Settings Toggle Begin Playback Automatically",
            mapOf("Value" to "Off"),
        ))
        PlatformEventType.SETTINGS_ENABLE_HD_DOWNLOADS.value -> result.add(NpawEvent.CustomEvent(
            "Settings Toggle HD Downloads",
            mapOf("Value" to "On"),
        ))
        PlatformEventType.SETTINGS_DISABLE_HD_DOWNLOADS.value -> result.add(NpawEvent.CustomEvent(
            "Settings Toggle HD Downloads",
            mapOf("Value" to "Off"),
        ))
        PlatformEventType.SETTINGS_ENABLE_DOWNLOAD_OVER_WIFI_ONLY.value -> result.add(NpawEvent.CustomEvent(
            "Settings Only Download Over Wifi",
            mapOf("Value" to "On"),
        ))
        PlatformEventType.SETTINGS_DISABLE_DOWNLOAD_OVER_WIFI_ONLY.value -> result.add(NpawEvent.CustomEvent(
            "Settings Only Download Over Wifi",
            mapOf("Value" to "Off"),
        ))
        PlatformEventType.SETTINGS_LIGHT_THEME_SELECTED.value -> result.add(NpawEvent.CustomEvent(
            "Settings Switch Theme",
            mapOf("Value" to "Light"),
        ))
        PlatformEventType.SETTINGS_DARK_THEME_SELECTED.value -> result.add(NpawEvent.CustomEvent(
            "Settings Switch Theme",
            mapOf("Value" to "Dark"),
        ))
        // The remaining account and app actions are custom events with no dimensions.
        PlatformEventType.RATE_THIS_APP_CLICK.value -> result.add(NpawEvent.CustomEvent(
            "Rate This App Click"
        ))
        PlatformEventType.RESTORE_PURCHASE.value -> result.add(NpawEvent.CustomEvent(
            "Restore Purchase"
        ))
        PlatformEventType.LOG_OUT_ALL_DEVICES.value -> result.add(NpawEvent.CustomEvent(
            "Log Out Of All Devices Click"
        ))
        PlatformEventType.LOG_OUT.value -> result.add(NpawEvent.CustomEvent(
            "Log Out Click"
        ))
        PlatformEventType.ACCOUNT_DELETED.value -> result.add(NpawEvent.CustomEvent(
            "Account Deleted"
        ))

        // The seek, rewind and picture-in-picture actions are PlayerInteraction events carrying
        // only a name.
        PlatformEventType.PLAYBACK_FORWARD.value -> result.add(NpawEvent.PlayerInteraction(
            "Video Playback Forward 10s"
        ))
        PlatformEventType.PLAYBACK_REWIND.value -> result.add(NpawEvent.PlayerInteraction(
            "Video Playback Rewind 10s"
        ))
        PlatformEventType.ENTERED_PIP.value -> result.add(NpawEvent.PlayerInteraction(
            "Enable Picture In Picture"
        ))
        // Sent as a CustomEvent, though its dimensions come from the PlayerInteraction namespace.
        // The source is Settings only when the screen is SETTINGS; any other screen, including
        // null, reports VideoDetail.
        PlatformEventType.ENABLE_BACKGROUND_AUDIO.value -> result.add(NpawEvent.CustomEvent(
            "Background Audio Toggled",
            NpawEvent.PlayerInteraction.Dimensions.BackgroundAudio(
                enabled = true,
                source = if (platformEvent.screen == Screen.SETTINGS) NpawEvent.PlayerInteraction.Dimensions.BackgroundAudio.Source.Settings else NpawEvent.PlayerInteraction.Dimensions.BackgroundAudio.Source.VideoDetail,
            ).toMap()
        ))
        PlatformEventType.DISABLE_BACKGROUND_AUDIO.value -> result.add(NpawEvent.CustomEvent(
            "Background Audio Toggled",
            NpawEvent.PlayerInteraction.Dimensions.BackgroundAudio(
                enabled = false,
                source = if (platformEvent.screen == Screen.SETTINGS) NpawEvent.PlayerInteraction.Dimensions.BackgroundAudio.Source.Settings else NpawEvent.PlayerInteraction.Dimensions.BackgroundAudio.Source.VideoDetail,
            ).toMap()
        ))
        // Loop toggling uses the same screen test as background audio to choose between Settings
        // and VideoDetail as the source.
        PlatformEventType.ENABLE_LOOP_VIDEO.value -> result.add(NpawEvent.CustomEvent(
            "Loop Video Toggled",
            NpawEvent.PlayerInteraction.Dimensions.LoopVideo(
                enabled = true,
                source = if (platformEvent.screen == Screen.SETTINGS) NpawEvent.PlayerInteraction.Dimensions.LoopVideo.Source.Settings else NpawEvent.PlayerInteraction.Dimensions.LoopVideo.Source.VideoDetail,
            ).toMap()
        ))
        PlatformEventType.DISABLE_LOOP_VIDEO.value -> result.add(NpawEvent.CustomEvent(
            "Loop Video Toggled",
            NpawEvent.PlayerInteraction.Dimensions.LoopVideo(
                enabled = false,
                source = if (platformEvent.screen == Screen.SETTINGS) NpawEvent.PlayerInteraction.Dimensions.LoopVideo.Source.Settings else NpawEvent.PlayerInteraction.Dimensions.LoopVideo.Source.VideoDetail,
            ).toMap()
        ))
        // Continuous playback is reported as "Autoplay Next Video Toggled", using the same
        // Settings-or-VideoDetail source rule.
        PlatformEventType.ENABLE_CONTINUOUS_PLAYBACK.value -> result.add(NpawEvent.CustomEvent(
            "Autoplay Next Video Toggled",
            NpawEvent.PlayerInteraction.Dimensions.AutoPlay(
                enabled = true,
                source = if (platformEvent.screen == Screen.SETTINGS) NpawEvent.PlayerInteraction.Dimensions.AutoPlay.Source.Settings else NpawEvent.PlayerInteraction.Dimensions.AutoPlay.Source.VideoDetail,
            ).toMap()
        ))
        PlatformEventType.DISABLE_CONTINUOUS_PLAYBACK.value -> result.add(NpawEvent.CustomEvent(
            "Autoplay Next Video Toggled",
            NpawEvent.PlayerInteraction.Dimensions.AutoPlay(
                enabled = false,
                source = if (platformEvent.screen == Screen.SETTINGS) NpawEvent.PlayerInteraction.Dimensions.AutoPlay.Source.Settings else NpawEvent.PlayerInteraction.Dimensions.AutoPlay.Source.VideoDetail,
            ).toMap()
        ))
        // The current and next episode ids both go through orZero before building the NextEpisode
        // dimensions.
        PlatformEventType.NEXT_EPISODE.value -> result.add(NpawEvent.CustomEvent(
            "Next Episode Played",
            NpawEvent.CustomEvent.Dimensions.NextEpisode(
                platformEvent.itemId.orZero(),
                platformEvent.nextEpisodeId.orZero(),
            ).toMap()
        ))

        // The UTM fields are passed through unchanged by name, with no defaults applied here.
        PlatformEventType.ATTRIBUTION.value -> result.add(NpawEvent.Attribution(
            utmSource = platformEvent.utmSource,
            utmMedium = platformEvent.utmMedium,
            utmCampaign = platformEvent.utmCampaign,
            utmContent = platformEvent.utmContent,
            utmTerm = platformEvent.utmTerm,
        ))
    }

    // Returns the collected events. The list is empty when no branch matched or a guarded purchase
    // or subscription branch returned early.
    return result
}
