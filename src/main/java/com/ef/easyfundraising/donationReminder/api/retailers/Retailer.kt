/*
 * Holds the retailer record parsed by Gson and the helpers that turn its raw fields into display
 * values: a logo address, a donation sentence with the rate in bold, and per-browser and deep-link
 * flags. getDonationMessage prefers the HTML donation message and pulls the first rate out of it
 * with extractDonationRate. If there is no such message it falls back to the donation rate field,
 * and buildMessage wraps the chosen rate in the two string resources. Integer flags count as set
 * only when they equal 1.
 */
package com.ef.easyfundraising.donationReminder.api.retailers

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.core.text.HtmlCompat
import com.ef.easyfundraising.R
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.ef.easyfundraising.donationReminder.api.config.ConfigRepository
import com.ef.easyfundraising.donationReminder.api.config.getField
import com.google.gson.annotations.SerializedName

data class Retailer(

    @SerializedName("id")
    val id: Long,

    @SerializedName("uri")
    val uri: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("alert_type_id")
    val alertTypeId: Int?,

    @SerializedName("retailer_domain")
    val retailerDomain: String?,

    @SerializedName("retailer_path")
    val retailerPath: String?,

    @SerializedName("donation_message")
    val donationMessage: String?,

    @SerializedName("do")
    val retailerDomains: List<String>?,

    @SerializedName("dl")
    val deniedDomains: List<String>?,

    @SerializedName("rate")
    val donationRate: String?,

    @SerializedName("aass")
    val showSamsungBrowser: Int?,

    @SerializedName("aasc")
    val showChrome: Int?,

    @SerializedName("go_back_to_activation_page")
    val nativeDeepLinkSupport: Int?,

    @SerializedName("deep")
    val nativeDeepLinkSupportV2: Int?,

    @SerializedName("logo_uri")
    val logoUri: String?
)

/**
 * Reads the excludedDeeplinkingRetailers config field as a list of Long ids and reports whether
 * this retailer's id is in it.
 */
fun Retailer.isExcludedDeeplinkingRetailer(analyticsEvents: AnalyticsEvents): Boolean {
    val excludedRetailers =
        ConfigRepository.config.getField("excludedDeeplinkingRetailers", analyticsEvents)
            .let { list ->
                @Suppress("UNCHECKED_CAST")
                list as List<Long>
            }
    return excludedRetailers.contains(id)
}

val Retailer.isNativeDeeplinkSupported: Boolean get() {
    return nativeDeepLinkSupport == 1
}

/**
 * Prefixes logoUri with a fixed image host; with no logoUri the result is an empty string, not a
 * URL.
 */
fun Retailer.logoUrl(): String {
    return if (logoUri != null) "https://images.donations.example$logoUri" else ""
}

fun Retailer.getDonationMessage(context: Context): SpannableStringBuilder {
    return if (this.donationMessage != null) {
        val spannedString = HtmlCompat.fromHtml(donationMessage, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Example: a message rendering as "Earn 2.5% for your cause" yields "2.5%". With no rate
        // in the text this is empty, and the sentence keeps only the surrounding spaces.
        val donationAmountFromString = spannedString.extractDonationRate()

        buildMessage(context, donationAmountFromString)
    } else if (this.donationRate != null) {
        // The rate field is also parsed as HTML, so any tags are stripped before it is inserted.
        buildMessage(
            context, HtmlCompat.fromHtml(donationRate, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        )
    } else {
        SpannableStringBuilder("")
    }
}

fun Retailer.alternativeDonationMessage(): Spanned {
    return HtmlCompat.fromHtml(donationMessage.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
}

internal fun buildMessage(context: Context, rate: String): SpannableStringBuilder {
    val resultSB = SpannableStringBuilder()
        .append(context.getString(R.string.donation_message_first_part))

    val startX = resultSB.length

    // The bold run covers the rate plus the space on each side. For example, a first part of 10
    // characters and rate "5%" bolds positions 10 to 14.
    resultSB.append(" $rate ")
    val boldSpan = StyleSpan(android.graphics.Typeface.BOLD)
    // INCLUSIVE_EXCLUSIVE stops the span from growing over text appended at its end, so the second
    // part stays regular weight.
    resultSB.setSpan(boldSpan, startX, resultSB.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

    resultSB.append(context.getString(R.string.donation_message_second_part))

    return resultSB
}

internal fun Spanned.extractDonationRate(): String {
    // Matches either a percentage with optional decimals, like "3%" or "2.5%", or a pound sign
    // followed by digits and dots, like "£1.50". Only the first match is used.
    val regex = Regex("""(?:\d+(?:\.\d+)?%|£[\d.]+)""")
    val match = regex.find(this)
    return match?.value ?: "" // If no match is found, return an empty string
}

fun Retailer.shouldShowInBrowser(browserPackageName: String): Boolean {

    // Only the Samsung Internet and Chrome package names are recognised; any other browser gets
    // false.
    when (browserPackageName) {
        "com.sec.android.app.sbrowser" -> {
            return (this.showSamsungBrowser == 1)
        }

        "com.android.chrome" -> {
            return (this.showChrome == 1)
        }
        else -> {
            return false
        }
    }
}
