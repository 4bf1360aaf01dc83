/*
 * Redirect methods for analytics; the two redirect values serialise in snake_case and the others
 * as single lowercase words.
 */
package com.ef.easyfundraising.donationReminder.api.analytics

import com.google.gson.annotations.SerializedName

enum class RedirectMethod {
    @SerializedName("affiliate")
    Affiliate,
    @SerializedName("auto_redirect")
    AutoRedirect,
    @SerializedName("manual_redirect")
    ManualRedirect,
    @SerializedName("none")
    None
}
