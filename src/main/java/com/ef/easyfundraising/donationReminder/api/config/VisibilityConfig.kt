/*
 * Names an app package, optionally with a list of excepted ids.
 */
package com.ef.easyfundraising.donationReminder.api.config

data class VisibilityConfig(
    val packageName: String,
    val exceptIds: List<String>? = null
)
