/*
 * Turns per-entity experiment data from the repository into yes/no feature answers. isInExperiment
 * counts any variant other than "control", compared case-insensitively, as enrolled, and treats a
 * missing response or variant as not enrolled. The deeplinking check first looks at the
 * alternative-alert flag. Entities in that flag get both deeplinking treatments off, so the two
 * experiments never overlap.
 */
package com.ef.easyfundraising.donationReminder.api.flagr

import java.util.Locale

class FlagrExperimentUseCase(private val flagrExperimentRepository: FlagrExperimentRepository) {

    private suspend fun isInExperiment(entityID: String, flagKey: String): Boolean {
        return flagrExperimentRepository
            .getExperimentData(entityID, flagKey)
            ?.variantKey
            ?.lowercase(Locale.getDefault())
            ?.let { it != "control" } ?: false
    }

    suspend fun isInAlternativeAlertExperiment(entityID: String): Boolean {
        return isInExperiment(entityID, "mobile-app-android-dr-alternative-alert")
    }

    suspend fun isInDeeplinkingExperiment(entityID: String): Map<String, Boolean> {
        return if (isInAlternativeAlertExperiment(entityID)) {
            mapOf("treatmentA" to false, "treatmentB" to false)
        } else {
            val response =
                flagrExperimentRepository.getExperimentData(entityID, "mobile-app-android-dr-custom-deeplinking")
            // Matching here is exact and case-sensitive, unlike isInExperiment, so "treatment-a"
            // leaves both flags false, as does a null response.
            val treatmentA = response?.variantKey != null && response.variantKey == "Treatment-A"
            val treatmentB = response?.variantKey != null && response.variantKey == "Treatment-B"
            mapOf("treatmentA" to treatmentA, "treatmentB" to treatmentB)
        }
    }

    suspend fun isInAutoDeeplinkingExperiment(entityID: String): Boolean {
        // Each call repeats both repository lookups rather than reusing an earlier result.
        return isInDeeplinkingExperiment(entityID)["treatmentA"] ?: false
    }

    suspend fun isInManualDeeplinkingExperiment(entityID: String): Boolean {

        return isInDeeplinkingExperiment(entityID)["treatmentB"] ?: false
    }

    suspend fun isRASApiEnabled(entityID: String): Boolean {
        return isInExperiment(entityID, "mobile-app-android-dr-ras-api")
    }
}
