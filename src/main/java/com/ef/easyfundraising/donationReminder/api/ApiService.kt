/*
 * Declares Retrofit endpoints on the main API host: a GET for feature toggles and two POSTs to one
 * analytics path, one with a structured and one with a string body. HTTP error codes arrive inside
 * Response rather than as exceptions.
 */
package com.ef.easyfundraising.donationReminder.api

import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEventBody
import com.ef.easyfundraising.donationReminder.api.analytics.Event
import com.ef.easyfundraising.donationReminder.api.featureToggles.FeatureTogglesResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {

    @GET("/feature-toggles")
    suspend fun getFeatureToggles(): Response<FeatureTogglesResponse>

    @POST("/analytics/event")
    suspend fun sendEvent(@Body analyticsEventBody: AnalyticsEventBody<Event>): Response<Any>

    @POST("/analytics/event")
    suspend fun sendStringEvent(@Body analyticsEventBody: AnalyticsEventBody<String>): Response<Any>

}
