package com.ef.easyfundraising.donationReminder

/**
 * Each event constant is a fixed string, so renaming it changes every event sent under it.
 */
const val EVENT_PROPERTY = "donation-reminder"
const val EVENT_DEFAULT_TOOLBAR_BROWSER = "AN"
const val EVENT_TOOLBAR_BROWSER_SAMSUNG = "ANS"
const val EVENT_TOOLBAR_BROWSER_CHROME = "ANC"
const val EVENT_TOOLBAR_VERSION = "5.5.36"

// This build targets the "live" environment.
val IS_STAGING = "live" == "staging"
