package com.ef.easyfundraising.donationReminder.api.config

import android.os.Build
import com.ef.easyfundraising.donationReminder.EVENT_TOOLBAR_BROWSER_CHROME
import com.ef.easyfundraising.donationReminder.EVENT_TOOLBAR_BROWSER_SAMSUNG
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlin.reflect.full.memberProperties

/**
 * The brand is lowercased so that any casing of the brand name matches; unknown brands fall back
 * to otherDeviceConfig.
 */
fun Config.getDeviceConfig(analyticsClient: AnalyticsEvents): DeviceConfig {
    val brand = Build.BRAND.lowercase()
    return when {
        // These field names are looked up by reflection, so they must match the Config property
        // names exactly.
        brand == "samsung" -> this.getField("samsungDeviceConfig",analyticsClient) as DeviceConfig
        brand == "google" -> this.getField("googleDeviceConfig",analyticsClient) as DeviceConfig
        else -> this.getField("otherDeviceConfig",analyticsClient) as DeviceConfig
    }
}

fun BrowserConfig.getBrowserName(): String {
    return when {
        this.packageName == "com.sec.android.app.sbrowser" ->
            "Samsung Internet Browser"

        this.packageName == "com.android.chrome" ->
            "Google Chrome"
        else -> "Unknown browser"
    }
}

fun BrowserConfig.isSamsungBrowser()  = this.packageName == "com.sec.android.app.sbrowser"
/**
 * Every browser that is not the Samsung one gets "ANC".
 */
val BrowserConfig.toolbarBrowser get() = if (this.isSamsungBrowser()) EVENT_TOOLBAR_BROWSER_SAMSUNG else EVENT_TOOLBAR_BROWSER_CHROME



/**
 * This reads the property reflectively by name. A null value is reported to analytics and
 * Crashlytics, and then the value from Config.default is used in its place.
 */
fun Config.getField(fieldName: String,analyticsClient: AnalyticsEvents): Any {

    val defaultConfig: Config = Config.default
    val field = Config::class.memberProperties.firstOrNull { it.name == fieldName }
    if (field?.get(this) == null) {
            analyticsClient.monitoringEvent("Config field $fieldName is null, using default value: ${field?.get(defaultConfig)}")
        Firebase.crashlytics.recordException(Exception("Config field $fieldName is null, using default value: ${field?.get(defaultConfig)}"))
    }
    // The !! throws if the default is also null, or if no property has this name.
    return field?.get(this) ?: field?.get(defaultConfig)!!
}
