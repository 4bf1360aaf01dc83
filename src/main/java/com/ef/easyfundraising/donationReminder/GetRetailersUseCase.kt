/*
 * Caches two retailer lists from the repository for four hours each. getRetailers refetches when
 * its cache has expired or when the V2 retailer-management toggle differs from the mode the cache
 * was built with; getNotParticipatingRetailers refetches on expiry only. generateRetailers keeps
 * retailers by display flags chosen by that toggle, then drops ids on the configured suppression
 * list. A null repository result returns an empty list but leaves the old cache and timestamps
 * alone, so the next call fetches again.
 */
package com.ef.easyfundraising.donationReminder

import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.ef.easyfundraising.donationReminder.api.config.ConfigRepository
import com.ef.easyfundraising.donationReminder.api.config.getField
import com.ef.easyfundraising.donationReminder.api.featureToggles.FeatureTogglesRepository
import com.ef.easyfundraising.donationReminder.api.retailers.NotParticipatingRetailer
import com.ef.easyfundraising.donationReminder.api.retailers.Retailer
import com.ef.easyfundraising.donationReminder.api.retailers.RetailersRepository
import java.util.concurrent.TimeUnit

class GetRetailersUseCase(
    private val retailersRepository: RetailersRepository,
    private val featureTogglesRepository: FeatureTogglesRepository,
    private val analyticsClient: AnalyticsEvents
) {

    private var cachedRetailers: List<Retailer> = emptyList()
    private var cachedNotParticipatingRetailers: List<NotParticipatingRetailer> = emptyList()

    /**
     * Starting at 0 means the first call of either getter always fetches, because the current time
     * is far past 0 plus four hours.
     */
    private var lastTimeUpdated = 0L
    private var lastTimeUpdatedNPR = 0L
    /**
     * Records which toggle state built cachedRetailers, so flipping the toggle forces a rebuild
     * even inside the four-hour window.
     */
    private var lastV2Enabled = false

    suspend fun getRetailers(): List<Retailer> {
        val v2Enabled = featureTogglesRepository.isRetailerManagementV2Enabled()

        // Regenerate when the cache has expired or the retailer management mode changed
        if (System.currentTimeMillis() > (lastTimeUpdated + RETAILERS_MAX_CACHE_IN_MS) || lastV2Enabled != v2Enabled) {
            return generateRetailers(v2Enabled)
        }

        return cachedRetailers
    }

    suspend fun getNotParticipatingRetailers(): List<NotParticipatingRetailer> {
        // Unlike getRetailers, this list does not depend on the V2 toggle, so only expiry triggers
        // a refetch.
        if (System.currentTimeMillis() > (lastTimeUpdatedNPR + RETAILERS_MAX_CACHE_IN_MS)) {
            return generateNonParticipatingRetailers()
        }

        return cachedNotParticipatingRetailers
    }

    private suspend fun generateRetailers(v2Enabled: Boolean): List<Retailer> {

        // Retailer ids under the suppressedRetailers config key, removed from the result after the
        // mode filter.
        val suppressedRetailerIds = ConfigRepository.config.getField("suppressedRetailers", analyticsClient) as List<Long>
        val result = retailersRepository.getRetailers()

        if (result != null) {
            cachedRetailers = result.retailers
                .filter {
                    // With V2 on, a retailer with showChrome = 1 and alertTypeId = 0 is kept; with
                    // V2 off, the same retailer is dropped, since only alertTypeId 1 passes.
                    if (v2Enabled) it.showSamsungBrowser == 1 || it.showChrome == 1
                    else it.alertTypeId == 1
                }
                .filter {
                    !suppressedRetailerIds.contains(it.id)
                }

            // Mode and timestamp are stored only after a successful fetch, so a failed fetch never
            // marks the cache as fresh.
            lastV2Enabled = v2Enabled
            lastTimeUpdated = System.currentTimeMillis()
        } else {
            // The previous cachedRetailers is not returned here, even if it still holds data.
            return emptyList()
        }

        return cachedRetailers
    }

    private suspend fun generateNonParticipatingRetailers(): List<NotParticipatingRetailer> {
        val result = retailersRepository.getNotParticipatingRetailers()
        if (result != null) {
            cachedNotParticipatingRetailers = result.retailers
            lastTimeUpdatedNPR = System.currentTimeMillis()
        } else {
            return emptyList()
        }

        return cachedNotParticipatingRetailers
    }

    companion object {
        private const val TAG = "GetRetailersUseCase"
        /**
         * Four hours is 14,400,000 ms, shared by both caches.
         */
        private val RETAILERS_MAX_CACHE_IN_MS = TimeUnit.HOURS.toMillis(4) // 4 hours
    }
}
