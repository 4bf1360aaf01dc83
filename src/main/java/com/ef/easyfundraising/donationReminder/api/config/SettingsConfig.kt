/*
 * Pairs an app package name with the id of its navigation-bar title.
 */
package com.ef.easyfundraising.donationReminder.api.config

data class SettingsConfig(
    val packageName: String,
    val navBarTitleId: String,
)
