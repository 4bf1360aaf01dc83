/*
 * Declares one Retrofit GET whose three path segments are filled from its arguments, returning the
 * activation status as a Boolean body inside a Response.
 */
package com.ef.easyfundraising.donationReminder.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface RetailerActivationService {

    @GET("/users/{userId}/retailers/{retailerId}/from-date/{fromDate}")
    suspend fun getRetailerActivation(
        @Path("userId") userId: Long,
        @Path("retailerId") retailerId: Long,
        @Path("fromDate") fromDate: String
    ): Response<Boolean>
}
