/*
 * Asks the retailer activation service whether a user has an activation for a retailer since a
 * given date, and reduces the answer to a Boolean. Each outcome (success, HTTP error or thrown
 * exception) sends one "fetchedRetailerActivation" monitoring event tagged with the caller's
 * browser. On any failure the caller gets false rather than an error.
 */
package com.ef.easyfundraising.donationReminder.api.retailers

import com.ef.easyfundraising.donationReminder.api.RetailerActivationService
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.ef.easyfundraising.donationReminder.toJSONString

class RASRepository(
    private val retailerActivationService: RetailerActivationService,
    private val analyticsClient: AnalyticsEvents,
) {

    /**
     * Returns the response body on success, or false when that body is null, the call is
     * unsuccessful or anything throws.
     */
    suspend fun getRetailerActivationFromNetwork(
        userId: Long,
        retailerId: Long,
        fromDate: String,
        browser: String
    ): Boolean {
        try {
            val response = retailerActivationService.getRetailerActivation(userId, retailerId, fromDate)
            if (response.isSuccessful) {
                analyticsClient.monitoringEvent(
                    "fetchedRetailerActivation",
                    mapOf("result" to "success").toJSONString(), browser = browser)
                return response.body() ?: false
            } else {
                // The error body is read once as text, and a missing body becomes an empty error
                // message.
                val msg = response.errorBody()?.string().orEmpty()
                analyticsClient.monitoringEvent(
                    "fetchedRetailerActivation",
                    mapOf("result" to "fail", "error" to msg).toJSONString(), browser = browser
                )
                return false
            }
        } catch (e: Exception) {
            // The full stack trace goes into the event's error field.
            val msg = e.stackTraceToString()
            analyticsClient.monitoringEvent(
                "fetchedRetailerActivation",
                mapOf("result" to "fail", "error" to msg).toJSONString(), browser = browser
            )
            return false
        }
    }

}
