/*
 * Plain settings record describing one browser, identified by its package name.
 */
package com.ef.easyfundraising.donationReminder.api.config

data class BrowserConfig(
    val packageName: String,
    val softKill: Boolean,
    val addressBarId: String,
    val obscuringViews: List<String>
)
