/*
 * Gson model for one retailer in the not-participating list, read by id, name and domain.
 */
package com.ef.easyfundraising.donationReminder.api.retailers

import com.google.gson.annotations.SerializedName

data class NotParticipatingRetailer(

    @SerializedName("id")
    val id: Long,

    @SerializedName("name")
    val name: String,

    @SerializedName("domain")
    val domain: String,

    )
