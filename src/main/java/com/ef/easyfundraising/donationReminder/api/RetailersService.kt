/*
 * Declares Retrofit GETs for static JSON lists on the retailer data host: not-participating
 * retailers and two retailer files, both parsed into the same Retailers type.
 */
package com.ef.easyfundraising.donationReminder.api

import com.ef.easyfundraising.donationReminder.api.retailers.NotParticipatingRetailers
import com.ef.easyfundraising.donationReminder.api.retailers.Retailers

import retrofit2.Response
import retrofit2.http.GET

interface RetailersService {

    @GET("/notParticipatingRetailers.json")
    suspend fun getNotParticipatingRetailers(): Response<NotParticipatingRetailers>

    @GET("/retailers.json")
    suspend fun getRetailers(): Response<Retailers>

    @GET("/retailers.v2.json")
    suspend fun getRetailersV2(): Response<Retailers>

}
