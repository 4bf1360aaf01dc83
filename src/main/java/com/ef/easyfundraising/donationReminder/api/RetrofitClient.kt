/*
 * Builds the app's network clients as a singleton. One OkHttpClient is shared by four Retrofit
 * instances, one per host, each with a Gson converter. Each service interface is created lazily on
 * first access to its property. The base URL override is read once when the object initialises, so
 * setting the system property later has no effect.
 */
package com.ef.easyfundraising.donationReminder.api

import com.ef.easyfundraising.donationReminder.IS_STAGING

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private val logging = HttpLoggingInterceptor().apply {
        setLevel(HttpLoggingInterceptor.Level.BASIC)
    }

    private val bodyLogging = HttpLoggingInterceptor().apply {
        setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    /**
     * Both interceptors are added together, so when IS_STAGING is true each request is logged at
     * BASIC and again at BODY level.
     */
    private val client = OkHttpClient.Builder().apply {
        // IS_STAGING is false in this build, so the logging interceptors are never added.
        if (IS_STAGING) {
            addInterceptor(logging)
            addInterceptor(bodyLogging)
        }
    }.build()

    /**
     * When the efr.api.baseUrl system property is set, all four hosts are replaced by that one
     * server, such as the local stand-in; unset, the URLs below stay.
     */
    private val baseUrl: String? = System.getProperty("efr.api.baseUrl")

    /**
     * Endpoint paths begin with "/", so Retrofit resolves them from the host root and ignores any
     * path part of a base URL, including an override.
     */
    private val retrofitApi = Retrofit.Builder()
        .client(client)
        .baseUrl(baseUrl ?: "https://api-v3.donations.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val api: ApiService by lazy {
        retrofitApi.create(ApiService::class.java)
    }

    private val retrofitRetailersApi = Retrofit.Builder()
        .client(client)
        .baseUrl(baseUrl ?: "https://api-data.donations.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val retailersApi: RetailersService by lazy {
        retrofitRetailersApi.create(RetailersService::class.java)
    }

    private val retrofitFlagrApi = Retrofit.Builder()
        .client(client)
        .baseUrl(baseUrl ?: "https://dice.donations.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val flagrApi: FlagrService by lazy {
        retrofitFlagrApi.create(FlagrService::class.java)
    }

    private val retrofitRetailerActivationApi = Retrofit.Builder()
        .client(client)
        .baseUrl(baseUrl ?: "https://retailer-activation.donations.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val retailerActivationApi: RetailerActivationService by lazy {
        retrofitRetailerActivationApi.create(RetailerActivationService::class.java)
    }

}
