package com.ef.easyfundraising.donationReminder.api.retailers

import com.google.gson.annotations.SerializedName

/**
 * Gson model; nullable fields may be absent in the JSON, and the short keys map to longer property
 * names here.
 */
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
