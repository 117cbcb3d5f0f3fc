/*
 * Gson models for a customer profile, a link and an item's thumbnail URLs, all Serializable.
 */
package tv.vhx.api.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable, so a key missing from the JSON gives null.
 */
data class Customer(
    @SerializedName("id") val id: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("avatar_url") val avatarUrl: String?,
) : Serializable

/**
 * href is not nullable, unlike the customer's fields.
 */
data class Link(@SerializedName("href") val href: String) : Serializable

/** Image URLs of an item, by size. */
data class Thumbnails(
    @SerializedName("small") val small: String? = null,
    @SerializedName("medium") val medium: String? = null,
    @SerializedName("large") val large: String? = null,
) : Serializable
