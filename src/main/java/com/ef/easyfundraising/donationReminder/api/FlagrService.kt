/*
 * Declares one Retrofit POST that sends a FlagrBody for evaluation and returns the parsed
 * FlagrResponse inside a Response.
 */
package com.ef.easyfundraising.donationReminder.api

import com.ef.easyfundraising.donationReminder.api.flagr.FlagrBody
import com.ef.easyfundraising.donationReminder.api.flagr.FlagrResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface FlagrService {
    @POST("/api/v1/evaluation")
    suspend fun fetchExperimentData(@Body flagrBody: FlagrBody): Response<FlagrResponse>
}
