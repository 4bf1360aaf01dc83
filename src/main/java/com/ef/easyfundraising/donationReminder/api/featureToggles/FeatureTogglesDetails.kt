/*
 * Maps each feature-toggle key to whether it is on.
 */
package com.ef.easyfundraising.donationReminder.api.featureToggles

data class FeatureTogglesDetails(
    val flags: Map<String, Boolean>,
)
