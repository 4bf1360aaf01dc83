/*
 * Holds a retailer's id, display name and app package name together.
 */
package com.ef.easyfundraising.donationReminder.api.config

data class RetailerApp(
    val retailerId: Long,
    val retailerName: String,
    val packageName: String,
)
