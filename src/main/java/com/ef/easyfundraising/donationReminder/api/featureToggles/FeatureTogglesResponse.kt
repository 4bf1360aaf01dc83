/*
 * Wraps the toggle details as the body that getFeatureToggles returns.
 */
package com.ef.easyfundraising.donationReminder.api.featureToggles

data class FeatureTogglesResponse(
    val details: FeatureTogglesDetails,
)
