/*
 * Settings for one manufacturer; ignoreAll is optional and defaults to null.
 */
package com.ef.easyfundraising.donationReminder.api.config

data class DeviceConfig(
    val manufacturer: String,
    val settingsAppConfig: SettingsConfig,
    val ignoreAll: List<VisibilityConfig>? = null
)
