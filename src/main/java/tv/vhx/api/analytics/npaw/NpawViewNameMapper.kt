/*
 * Maps the screen of an analytics platform event to a fixed display name under npaw, with one
 * string for each listed Screen value.
 */
package tv.vhx.api.analytics.npaw

import tv.vhx.api.analytics.Screen
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent

/**
 * This is a read-only extension property, recomputed from screen and screenName on each access, so
 * it holds no state.
 */
val AnalyticsPlatformEvent.npawScreenName: String
    get() = when (screen) {
        Screen.LOGIN_SUCCESSFUL -> "Login Successful"
        Screen.ACCOUNT_CREATION -> "Account Creation"
        // ACTIVATION is reported as "TV Activation" whatever device the event came from.
        Screen.ACTIVATION -> "TV Activation"
        Screen.BROWSE -> "Browse"
        Screen.COLLECTION_DETAIL -> "Collection"
        Screen.PRODUCT_DETAIL -> "Product Detail"
        Screen.PRODUCT_SELECTION -> "Product Selection"
        Screen.CONCURRENT_LIMIT -> "Concurrent Device Limit"
        Screen.CONTACT_FORM -> "Contact Form"
        Screen.CONTINUE_WATCHING -> "Continue Watching"
        Screen.LEGAL_POLICIES_LINKS -> "Legal Policy Links"
        Screen.LOGIN -> "Login"
        Screen.METADATA_SEARCH -> "Metadata Search"
        Screen.LIBRARY -> "Library"
        Screen.MY_LIST -> "Watch List"
        Screen.OFFLINE_VIDEOS -> "Offline Downloads"
        Screen.PARENTAL_GATE -> "Parental Gate"
        Screen.PLAN_SELECTION -> "Plan Selection"
        Screen.SETTINGS -> "Settings"
        Screen.PURCHASES -> "Purchases"
        Screen.RENEWAL_GATE -> "Renewal Gate"
        Screen.ROADBLOCK -> "Roadblock"
        Screen.SEARCH -> "Search"
        Screen.SETTINGS_MANAGE_SUBSCRIPTION -> "Settings Manage Subscription"
        Screen.PRIVACY_POLICY -> "Privacy Policy"
        Screen.TERM_OF_SERVICE -> "Terms of Service"
        Screen.UNAVAILABLE_GEOBLOCKED -> "Content Geoblocked"
        Screen.VIDEO -> "Video Detail"
        Screen.OVERFLOW_MENU -> "Overflow Menu"
        Screen.WELCOME_GATE -> "Welcome Gate"
        Screen.MANAGE_DEVICES -> "Manage Devices"
        else -> screenName ?: ""
    }
