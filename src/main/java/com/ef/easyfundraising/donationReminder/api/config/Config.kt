package com.ef.easyfundraising.donationReminder.api.config

/**
 * Gson model of the remote config JSON. Every field is nullable, so a key missing from the JSON
 * stays null and getField falls back to the same field of [default].
 */
data class Config(
    val browsers: List<BrowserConfig>? = null,
    val suppressedRetailers: List<Long>? = null,
    val excludedDeeplinkingRetailers: List<Long>? = null,
    val nprVisitTimeoutInSeconds: Long? = null,
    val autoRedirectDelayInMs: Long? = null,
    val autoDismissPeriodInSeconds: Long? = null,
    val loaderMinPeriodInMs: Long? = null,
    val loaderMaxTimeoutPeriodInMs: Long? = null,
    val completeDismissPeriodInSeconds: Long? = null,
    val dismissPeriodInSeconds: Long? = null,
    val dismissActivatedPeriodInSeconds: Long? = null,
    val samsungDeviceConfig: DeviceConfig? = null,
    val googleDeviceConfig: DeviceConfig? = null,
    val otherDeviceConfig: DeviceConfig? = null,
) {
    companion object {
        private val settingsApp = SettingsConfig("com.android.settings", "action_bar")

        val default = Config(
            browsers = listOf(
                BrowserConfig("com.android.chrome", false, "url_bar", emptyList()),
                BrowserConfig("com.sec.android.app.sbrowser", false, "location_bar_edit_text", emptyList()),
            ),
            suppressedRetailers = emptyList(),
            excludedDeeplinkingRetailers = emptyList(),
            nprVisitTimeoutInSeconds = 3600,
            autoRedirectDelayInMs = 1000,
            autoDismissPeriodInSeconds = 10,
            loaderMinPeriodInMs = 1000,
            loaderMaxTimeoutPeriodInMs = 5000,
            completeDismissPeriodInSeconds = 10,
            dismissPeriodInSeconds = 60,
            dismissActivatedPeriodInSeconds = 3600,
            samsungDeviceConfig = DeviceConfig("samsung", settingsApp),
            googleDeviceConfig = DeviceConfig("google", settingsApp),
            otherDeviceConfig = DeviceConfig("other", settingsApp),
        )
    }
}
