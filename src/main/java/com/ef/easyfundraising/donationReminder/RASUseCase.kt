/*
 * Forwards the user id, retailer id, start date and browser unchanged to the repository's network
 * activation lookup and returns its Boolean result, with no caching or mapping of its own.
 */
package com.ef.easyfundraising.donationReminder

import com.ef.easyfundraising.donationReminder.api.retailers.RASRepository

class RASUseCase(private val rasRepository: RASRepository) {
    suspend fun getRetailerActivation(
        userId: Long,
        retailerId: Long,
        fromDate: String,
        browser: String
    ): Boolean {
        return rasRepository.getRetailerActivationFromNetwork(
            userId,
            retailerId,
            fromDate,
            browser
        )
    }
}
