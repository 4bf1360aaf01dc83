/*
 * Holds the request body for a flag evaluation; the repository sends it, leaving the entity type
 * and debug flag at their defaults.
 */
package com.ef.easyfundraising.donationReminder.api.flagr

data class FlagrBody(
    val entityID: String,
    val flagKey: String,
    val entityContext: Map<String, Any>,
    val entityType: String = "report",
    val enableDebug: Boolean = false,
)
