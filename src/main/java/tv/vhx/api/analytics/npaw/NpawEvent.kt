/*
 * Models the analytics events the app reports as a closed hierarchy of immutable event types, most
 * carrying an event name and an optional string-to-string dimension map. Callers mostly build
 * events through companion factory functions, which fix the event text and turn a typed Dimensions
 * object into that map through toMap. A reporter can then read plain strings without knowing the
 * typed classes. Dimension classes keep their allowed values as companion constants, and several
 * hide their constructors so only those constants can be passed. Tile-positioned events share the
 * RowItemEvent fields so one code path can read their grid position.
 */
package tv.vhx.api.analytics.npaw

import java.text.DecimalFormat
import tv.vhx.api.analytics.SignUpLabel

/**
 * Sealed, so a when over an event can cover every direct subtype inside this module without an
 * else branch.
 */
sealed interface NpawEvent {

    data class Navigation(val screenName: String) : NpawEvent

    data class LoginSuccessful(val userId: String) : NpawEvent

    data class SearchQuery(val query: String) : NpawEvent
    data class SearchResult(val resultCount: Int, val searchQuery: String) : NpawEvent
    /**
     * Carries the same grid fields as the other tile events plus the query that produced the
     * result, so it can be handled as a RowItemEvent or on its own.
     */
    data class SearchResultClicked(
        override val section: String,
        override val sectionOrder: Int,
        override val column: Int,
        override val row: Int,
        override val contentId: String,
        val searchQuery: String
    ) : NpawEvent, RowItemEvent

    data class TrackPlay(val contentId: String) : NpawEvent
    /**
     * Groups the fields that ContentClick, ContentFocusIn and SearchResultClicked all override, so
     * code can read section, sectionOrder, column, row and contentId from any of them through one
     * type. It extends NpawEvent itself, so every implementer is also an event.
     */
    interface RowItemEvent : NpawEvent {
        val section: String
        val sectionOrder: Int
        val column: Int
        val row: Int
        val contentId: String
    }


    data class ContentClick(
        override val section: String,
        override val sectionOrder: Int,
        override val column: Int,
        override val row: Int,
        override val contentId: String
    ) : NpawEvent, RowItemEvent

    data class ContentFocusIn(
        override val section: String,
        override val sectionOrder: Int,
        override val column: Int,
        override val row: Int,
        override val contentId: String
    ) : NpawEvent, RowItemEvent

    /**
     * A data object with no fields, so every focus-out is the same value and its toString is just
     * the name.
     */
    data object ContentFocusOut : NpawEvent

    /**
     * The name is the event text and contentId the item acted on; dimensions defaults to null,
     * which factories without a Dimensions argument leave in place rather than sending an empty
     * map.
     */
    data class Engagement(
        val name: String,
        val contentId: String,
        val dimensions: Map<String, String>? = null,
    ) : NpawEvent {
        /**
         * Factories are capitalized so calls read like constructors: Engagement.WatchList("42",
         * Dimensions.WatchList.Added) gives Engagement("Watch List", "42", {Action=Added}). Each
         * one fixes the event text, so callers never type it themselves.
         */
        companion object {
            fun WatchList(contentId: String, dimensions: Dimensions.WatchList) =
                Engagement("Watch List", contentId, dimensions.toMap())

            fun WatchTrailerClicked(contentId: String) =
                Engagement("Watch Trailer Clicked", contentId)

            fun WatchCtaClicked(contentId: String, dimensions: Dimensions.Cta) =
                Engagement("Watch CTA Clicked", contentId, dimensions.toMap())

            fun VideoCommentAdded(contentId: String) =
                Engagement("Video Comment Added", contentId)

            fun VideoDownloadInitiated(contentId: String) =
                Engagement("Video Download Initiated", contentId)

            fun VideoDownloadRemoved(contentId: String) =
                Engagement("Video Download Removed", contentId)

            fun Share(contentId: String) =
                Engagement("Share", contentId)

            fun FloatingVideoButtonClicked(contentId: String, dimensions: Dimensions.Button) =
                Engagement("Floating Video Button Clicked", contentId, dimensions.toMap())

            /**
             * The sent name is "Metadata Click", not the function name, so filtering must match on
             * that string.
             */
            fun MetadataClicked(contentId: String, dimensions: Dimensions.Metadata) =
                Engagement("Metadata Click", contentId, dimensions.toMap())
        }

        /**
         * Holds the typed values the Engagement factories accept; each class extends the top-level
         * NpawEvent.Dimensions, whose toString prints the resulting map.
         */
        object Dimensions {
            /**
             * The private constructor limits values to Added and Removed; toMap puts the choice
             * under the key Action.
             */
            class WatchList private constructor(val value: String) : NpawEvent.Dimensions() {
                companion object {
                    val Added = WatchList("Added")
                    val Removed = WatchList("Removed")
                }

                override fun toMap(): Map<String, String> = mapOf("Action" to value)
            }

            /**
             * Unlike WatchList, the constructor is public, so a caller may pass a label outside
             * the three constants; it is sent as-is under the key CTA.
             */
            class Cta(val value: String) : NpawEvent.Dimensions() {
                companion object {
                    val ResumeWatching = Cta("Resume Watching")
                    val StartWatching = Cta("Start Watching")
                    val StartOver = Cta("Start Over")
                }

                override fun toMap(): Map<String, String> = mapOf("CTA" to value)
            }

            /**
             * Sent under the key Type, which Metadata also uses; only the Engagement name
             * separates the two.
             */
            class Button(val value: String) : NpawEvent.Dimensions() {
                companion object {
                    val Details = Button("Details")
                    val Comments = Button("Comments")
                    val LiveChat = Button("Live Chat")
                    val Poll = Button("Poll")
                    val Quiz = Button("Quiz")
                    val QA = Button("Q&A")
                }

                override fun toMap(): Map<String, String> = mapOf("Type" to value)
            }

            /**
             * Sends two entries, the type text and the free-text label: Type.Genre with label
             * "Drama" gives {Type=Genre, Label=Drama}.
             */
            class Metadata(
                val type: Type,
                val label: String
            ) : NpawEvent.Dimensions() {
                /**
                 * Wrapping the text in a value class keeps types apart at compile time; toString
                 * returns the raw text so templates print Tag instead of the generated
                 * Type(value=Tag).
                 */
                @JvmInline
                value class Type(val value: String) {
                    companion object {
                        val Tag = Type("Tag")
                        val Cast = Type("Cast")
                        val Crew = Type("Crew")
                        val Genre = Type("Genre")
                    }

                    override fun toString() = value
                }

                override fun toMap(): Map<String, String> = mapOf(
                    "Type" to type.value,
                    "Label" to label,
                )
            }
        }
    }

    /**
     * Player control events; most factories send only a name and leave dimensions null.
     */
    data class PlayerInteraction(
        val eventName: String,
        val dimensions: Map<String, String>? = null,
    ) : NpawEvent {

        object Dimensions {
            /**
             * The constructor is private, so the only way in is the companion function of the same
             * name, which formats a Float speed.
             */
            class PlaybackSpeed private constructor(val value: String) : NpawEvent.Dimensions() {
                companion object {
                    /**
                     * Pattern #.## drops trailing zeros and keeps at most two decimals: 1.0f gives
                     * 1, 1.5f gives 1.5, 0.333f gives 0.33. The pattern constructor uses the
                     * default locale's symbols, so the decimal separator follows the device
                     * locale.
                     */
                    private val decimalFormat = DecimalFormat("#.##")

                    /**
                     * Appends x to the formatted number, so 1.25f becomes the value 1.25x under
                     * the key Speed.
                     */
                    fun PlaybackSpeed(speed: Float) =
                        PlaybackSpeed("${decimalFormat.format(speed)}x")
                }

                override fun toMap(): Map<String, String> = mapOf("Speed" to value)
            }

            /**
             * Both fields are sent through toString: enabled as true or false, and a null language
             * as the four letters null rather than a missing entry.
             */
            class Subtitles(
                val enabled: Boolean,
                val language: String?,
            ) : NpawEvent.Dimensions() {
                override fun toMap(): Map<String, String> = mapOf(
                    "Enabled" to enabled.toString(),
                    "Language" to language.toString()
                )
            }

            /**
             * Enabled becomes On or Off under Value; Source, whose private constructor limits it
             * to VideoDetail and Settings, supplies the Source entry.
             */
            class LoopVideo(
                val enabled: Boolean,
                val source: Source
            ) : NpawEvent.Dimensions() {
                @JvmInline
                value class Source private constructor(val value: String) {
                    companion object {
                        val VideoDetail = Source("Video Detail")
                        val Settings = Source("Settings")
                    }
                }

                override fun toMap(): Map<String, String> = mapOf(
                    "Value" to if (enabled) "On" else "Off",
                    "Source" to source.value
                )
            }

            /**
             * Same mapping as LoopVideo, but with its own Source type, so a LoopVideo source
             * cannot be passed here by mistake.
             */
            class BackgroundAudio(
                val enabled: Boolean,
                val source: Source
            ) : NpawEvent.Dimensions() {
                @JvmInline
                value class Source private constructor(val value: String) {
                    companion object {
                        val VideoDetail = Source("Video Detail")
                        val Settings = Source("Settings")
                    }
                }

                override fun toMap(): Map<String, String> = mapOf(
                    "Value" to if (enabled) "On" else "Off",
                    "Source" to source.value
                )
            }

            /**
             * Same mapping again with a separate Source type; all three toggles send identical
             * keys and differ only in event name.
             */
            class AutoPlay(
                val enabled: Boolean,
                val source: Source
            ) : NpawEvent.Dimensions() {
                @JvmInline
                value class Source private constructor(val value: String) {
                    companion object {
                        val VideoDetail = Source("Video Detail")
                        val Settings = Source("Settings")
                    }
                }

                override fun toMap(): Map<String, String> = mapOf(
                    "Value" to if (enabled) "On" else "Off",
                    "Source" to source.value
                )
            }
        }

        /**
         * PlaybackSpeed builds the dimension and converts it in one step, so callers pass only the
         * Float.
         */
        companion object {
            fun PlaybackSpeed(speed: Float) = PlayerInteraction(
                "Video Playback Speed Changed",
                Dimensions.PlaybackSpeed.PlaybackSpeed(speed).toMap()
            )

            fun ToggleSubtitles(dimensions: Dimensions.Subtitles) =
                PlayerInteraction("Video Playback Toggle Subtitles", dimensions.toMap())

            /**
             * These three factories return a CustomEvent, not a PlayerInteraction, even though
             * they sit in this companion; a when over event type finds them under CustomEvent.
             */
            fun LoopVideo(dimensions: Dimensions.LoopVideo): CustomEvent =
                CustomEvent("Loop Video Toggled", dimensions.toMap())

            fun BackgroundAudio(dimensions: Dimensions.BackgroundAudio): CustomEvent =
                CustomEvent("Background Audio Toggled", dimensions.toMap())

            fun AutoPlay(dimensions: Dimensions.AutoPlay): CustomEvent =
                CustomEvent("Autoplay Next Video Toggled", dimensions.toMap())

            fun ChromecastEnabled(): PlayerInteraction =
                PlayerInteraction("Chromecast Enabled")

            /**
             * No-argument factories send only the event name; dimensions stay null.
             */
            fun FullScreen() = PlayerInteraction("Video Playback Full screen")
            fun Seek() = PlayerInteraction("Video Playback Seek")
            fun Forward() = PlayerInteraction("Video Playback Forward 10s")
            fun Rewind() = PlayerInteraction("Video Playback Rewind 10s")
            fun Play() = PlayerInteraction("Video Playback Resumed")
            fun Pause() = PlayerInteraction("Video Playback Paused")
            fun Seeking() = PlayerInteraction("Video Playback Seeking")

            /**
             * PictureInPictureEnabled and EnterPip yield equal events, since both pass the same
             * name and data class equality compares fields.
             */
            fun PictureInPictureEnabled() = PlayerInteraction("Enable Picture In Picture")
            fun EnterPip() = PlayerInteraction("Enable Picture In Picture")
        }
    }

    /** Custom event with an optional map of dimensions. */
    data class CustomEvent(
        val eventName: String,
        val dimensions: Map<String, String>? = null,
    ) : NpawEvent {

        /**
         * Typed values for the CustomEvent factories below; each toMap turns numbers and flags
         * into strings.
         */
        object Dimensions {
            /**
             * The Long id goes in through a string template, so 123L is sent as 123; every ad and
             * bumper factory uses this one shape.
             */
            class OriginalVideoId(val originalVideoId: Long) : NpawEvent.Dimensions() {
                override fun toMap() = mapOf("Original Video ID" to "$originalVideoId")
            }

            /**
             * Sends both ids as decimal text, always as two entries.
             */
            class NextEpisode(
                val originalVideoId: Long,
                val nextVideoId: Long
            ) : NpawEvent.Dimensions() {
                override fun toMap() = mapOf(
                    "Original Video ID" to "$originalVideoId",
                    "Next Video ID" to "$nextVideoId",
                )
            }

            /**
             * Term text is lowercase (monthly, yearly) and freeTrial is sent as true or false.
             */
            class Subscription(
                val term: Term,
                val freeTrial: Boolean
            ) : NpawEvent.Dimensions() {
                @JvmInline
                value class Term(val value: String) {
                    companion object {
                        val Monthly = Term("monthly")
                        val Yearly = Term("yearly")
                    }

                    override fun toString() = value
                }

                override fun toMap(): Map<String, String> = mapOf(
                    "Term" to term.value,
                    "Free trial" to freeTrial.toString()
                )
            }

            /**
             * Its Type values are capitalized, unlike the lowercase Purchase.Type below, so the
             * two kinds send different text for the same word.
             */
            class BuyOrRentInitiated(
                val contentId: String,
                val type: Type,
            ) : NpawEvent.Dimensions() {
                @JvmInline
                value class Type(val value: String) {
                    companion object {
                        val Purchase = Type("Purchase")
                        val Rental = Type("Rental")
                    }

                    override fun toString() = value
                }

                override fun toMap(): Map<String, String> = mapOf(
                    "Type" to type.value,
                    "Content ID" to contentId
                )
            }

            /**
             * Price and currency are strings sent unchanged, so formatting them is up to the
             * caller; all five entries are always present.
             */
            class Purchase(
                val type: Type,
                val term: Term,
                val price: String,
                val currency: String,
                val productSku: String,
            ) : NpawEvent.Dimensions() {
                @JvmInline
                value class Type(val value: String) {
                    companion object {
                        val Purchase = Type("purchase")
                        val Rental = Type("rental")
                        val Subscription = Type("subscription")
                    }

                    override fun toString() = value
                }

                @JvmInline
                value class Term(val value: String) {
                    companion object {
                        val Purchase = Term("purchase")
                        val Monthly = Term("monthly")
                        val Yearly = Term("yearly")
                        /**
                         * Builds the term from a day count: Rental(3) gives "3-day rental". The
                         * count is not checked, so zero or negative values pass through as text.
                         */
                        fun Rental(days: Int) = Term("$days-day rental")
                    }

                    override fun toString() = value
                }

                override fun toMap() = mapOf(
                    "Price" to price,
                    "Currency" to currency,
                    "Type" to type.value,
                    "Term" to term.value,
                    "Product SKU" to productSku
                )
            }

            /**
             * Both keys are always sent; a null label or contentId becomes an empty string instead
             * of dropping the entry, and label?.value reads the text from SignUpLabel.
             */
            class SignUp(
                val label: SignUpLabel?,
                val contentId: String?,
            ) : NpawEvent.Dimensions() {
                override fun toMap(): Map<String, String> = mapOf(
                    "Label" to (label?.value ?: ""),
                    "Content ID" to (contentId ?: ""),
                )
            }
        }

        /**
         * Declared directly in CustomEvent rather than in its Dimensions object, so it is referred
         * to as CustomEvent.StreamQuality; its constructor is public.
         */
        class StreamQuality(val value: String) : NpawEvent.Dimensions() {
            companion object {
                val Low = StreamQuality("Low")
                val Medium = StreamQuality("Medium")
                val Auto = StreamQuality("Auto")
            }

            override fun toMap(): Map<String, String> = mapOf("Value" to value)
        }


        companion object {
            fun NotificationOptInShown() = CustomEvent("Notification Opt-In Shown")
            fun NotificationsOptedIn() = CustomEvent("Notifications Opted In")

            fun SignInCtaClick() = CustomEvent("Sign In CTA Click")
            fun SignInComplete() = CustomEvent("Sign In Complete")

            fun PurchaseCtaClick() = CustomEvent("Purchase CTA Click")
            fun SubscriptionPlanSelected(dimensions: Dimensions.Subscription) =
                CustomEvent("Subscription Plan Selected", dimensions.toMap())

            fun BuyOrRentInitiated(dimensions: Dimensions.BuyOrRentInitiated) =
                CustomEvent("Buy Or Rent Initiated", dimensions.toMap())

            fun SignUpStarted() = CustomEvent("Sign Up Started")
            fun SignUpCtaClick(dimensions: Dimensions.SignUp) =
                CustomEvent("Sign Up CTA Click", dimensions.toMap())

            fun CheckoutStarted() = CustomEvent("Checkout Started")
            fun AccountCreated() = CustomEvent("Account Created")
            fun PurchaseCompleted(dimensions: Dimensions.Purchase) =
                CustomEvent("Purchase Completed", dimensions.toMap())

            /**
             * Settings toggles build their one-entry map inline instead of through a Dimensions
             * class: show true gives {Value=Show}, false gives {Value=Hide}.
             */
            fun SettingsToggleResumeWatching(show: Boolean) = CustomEvent(
                "Settings Toggle Resume Watching Row Visibility",
                mapOf("Value" to if (show) "Show" else "Hide")
            )

            fun SettingsAdjustStreamQuality(dimensions: StreamQuality) =
                CustomEvent("Settings Adjust Stream Quality", dimensions.toMap())

            fun SettingsToggleBeginPlaybackAutomatically(enabled: Boolean) = CustomEvent(
                "Settings Toggle Begin Playback Automatically",
                mapOf("Value" to if (enabled) "On" else "Off")
            )

            fun SettingsToggleHdDownloads(enabled: Boolean) = CustomEvent(
                "Settings Toggle HD Downloads",
                mapOf("Value" to if (enabled) "On" else "Off")
            )

            fun SettingsOnlyDownloadOverWifi(enabled: Boolean) = CustomEvent(
                "Settings Only Download Over Wifi",
                mapOf("Value" to if (enabled) "On" else "Off")
            )

            /**
             * Light when useLightTheme is true, Dark otherwise, under the key Value.
             */
            fun SettingsToggleSelectedTheme(useLightTheme: Boolean) = CustomEvent(
                "Settings Switch Theme",
                mapOf("Value" to if (useLightTheme) "Light" else "Dark")
            )

            fun RateThisApp() = CustomEvent("Rate This App Click")
            fun RestorePurchase() = CustomEvent("Restore Purchase")
            fun LogOutOfAllDevices() = CustomEvent("Log Out Of All Devices Click")
            fun LogOutClick() = CustomEvent("Log Out Click")

            fun AccountDeleted() = CustomEvent("Account Deleted")

            /**
             * Ad and bumper events all carry only the original video id and differ in event name
             * alone.
             */
            fun AdClicked(dimensions: Dimensions.OriginalVideoId) =
                CustomEvent("Video Ad Clicked", dimensions.toMap())

            fun AdPlayed(dimensions: Dimensions.OriginalVideoId) =
                CustomEvent("Video Ad Played", dimensions.toMap())

            fun AdSkipped(dimensions: Dimensions.OriginalVideoId) =
                CustomEvent("Video Ad Skipped", dimensions.toMap())

            fun AdFailed(dimensions: Dimensions.OriginalVideoId) =
                CustomEvent("Video Ad Failed", dimensions.toMap())

            /**
             * The sent name is "Bumper Played", not the function name.
             */
            fun BumperStarted(dimensions: Dimensions.OriginalVideoId) =
                CustomEvent("Bumper Played", dimensions.toMap())

            fun BumperSkipped(dimensions: Dimensions.OriginalVideoId) =
                CustomEvent("Bumper Skipped", dimensions.toMap())

            fun NextEpisode(dimensions: Dimensions.NextEpisode) =
                CustomEvent("Next Episode Played", dimensions.toMap())
        }
    }

    /** Event for marketing attribution */
    data class Attribution(
        val utmSource: String?,
        val utmMedium: String?,
        val utmCampaign: String?,
        val utmContent: String?,
        val utmTerm: String?,
    ) : NpawEvent

    /**
     * Base for every typed dimension: subclasses supply toMap, and toString prints that map, so
     * Cta.StartOver shows as {CTA=Start Over}. It does not implement NpawEvent; it only feeds maps
     * into events.
     */
    abstract class Dimensions {
        abstract fun toMap(): Map<String, String>

        override fun toString() = toMap().toString()
    }
}
