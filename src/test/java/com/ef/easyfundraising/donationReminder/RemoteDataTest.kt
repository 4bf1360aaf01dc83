package com.ef.easyfundraising.donationReminder

import com.ef.easyfundraising.donationReminder.api.RetailerActivationService
import com.ef.easyfundraising.donationReminder.api.RetrofitClient
import com.ef.easyfundraising.donationReminder.api.featureToggles.FeatureTogglesRepository
import com.ef.easyfundraising.donationReminder.api.flagr.FlagrExperimentRepository
import com.ef.easyfundraising.donationReminder.api.flagr.FlagrExperimentUseCase
import com.ef.easyfundraising.donationReminder.api.retailers.RASRepository
import com.ef.easyfundraising.donationReminder.api.retailers.RetailersRepository
import com.ef.easyfundraising.stubs.LocalApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class RemoteDataTest {
  private val events = RecordingAnalytics().events

  @Before
  fun setUp() {
    LocalApiServer.start()
    LocalApiServer.reset()
  }

  @Test
  fun retailerListIsFilteredByModeCachedAndRetriedAfterAFailure() = runBlocking<Unit> {
    // One list is served from both files, and each mode filters it: V1 keeps id 1, V2 keeps 2 and
    // 3.
    val list = retailersJson(
      retailerJson(1, type = 1, aass = 0, aasc = 0),
      retailerJson(2, type = 2, aass = 1, aasc = 0),
      retailerJson(3, type = 2, aass = 0, aasc = 1)
    )
    // The toggles are off at first, so V1 is read, and the broken file gives an empty answer.
    LocalApiServer.setData("retailers.json", "not json")
    LocalApiServer.setData("retailers.v2.json", list)
    val toggles = FeatureTogglesRepository(RetrofitClient.api, events)
    val useCase = GetRetailersUseCase(RetailersRepository(RetrofitClient.retailersApi, events, toggles), toggles, events)
    assertEquals(emptyList<Long>(), useCase.getRetailers().map { it.id })

    // A failed fetch isn't cached, so this call tries again, but a good answer is, so the empty
    // list served next still yields id 1.
    LocalApiServer.setData("retailers.json", list)
    assertEquals(listOf(1L), useCase.getRetailers().map { it.id })
    LocalApiServer.setData("retailers.json", retailersJson())
    assertEquals(listOf(1L), useCase.getRetailers().map { it.id })

    LocalApiServer.setData("feature-toggles.json", togglesJson(true))
    // Setting the toggles' update time to 0 forces a fresh fetch, which now turns V2 on.
    toggles.write("lastTimeUpdated", 0L)
    assertEquals(listOf(2L, 3L), useCase.getRetailers().map { it.id })
  }

  @Test
  fun togglesAreCachedAndAFailureReadsFalse() = runBlocking<Unit> {
    LocalApiServer.setData("feature-toggles.json", togglesJson(true))
    val toggles = FeatureTogglesRepository(RetrofitClient.api, events)
    assertTrue(toggles.isRetailerManagementV2Enabled())
    LocalApiServer.setData("feature-toggles.json", togglesJson(false))
    // The answer is cached, so the changed file isn't fetched yet.
    assertTrue(toggles.isRetailerManagementV2Enabled())

    LocalApiServer.setData("feature-toggles.json", "not json")
    // A fresh repository whose fetch fails reads false.
    assertFalse(FeatureTogglesRepository(RetrofitClient.api, events).isRetailerManagementV2Enabled())
  }

  @Test
  fun flagrAnswersAreCachedAndAnUnknownFlagIsNull() = runBlocking<Unit> {
    val repository = FlagrExperimentRepository(RetrofitClient.flagrApi, events)
    assertEquals("control", repository.getExperimentData("1", ALTERNATIVE_ALERT)?.variantKey)
    flagr(alternative = "treatment")
    // The answer for this flag is cached, so the new variant isn't seen.
    assertEquals("control", repository.getExperimentData("1", ALTERNATIVE_ALERT)?.variantKey)
    assertNull(repository.getExperimentData("1", "no-such-flag"))
  }

  @Test
  fun anyVariantButControlIsInTheExperiment() = runBlocking<Unit> {
    // Control is matched regardless of case, so any spelling of it is outside the experiment.
    assertFalse(flagr(alternative = "CoNtRoL").isInAlternativeAlertExperiment("1"))
    assertTrue(flagr(alternative = "variant-x").isInAlternativeAlertExperiment("1"))
  }

  @Test
  fun deeplinkingNeedsTheExactTreatmentAndYieldsToTheAlternativeAlert() = runBlocking<Unit> {
    suspend fun autoAndManual(alternative: String, deeplinking: String) = flagr(alternative, deeplinking).let {
      listOf(it.isInAutoDeeplinkingExperiment("1"), it.isInManualDeeplinkingExperiment("1"))
    }
    // Deeplinking matches case-sensitively: Treatment-A is auto, Treatment-B is manual, and
    // treatment-a is neither.
    assertEquals(listOf(true, false), autoAndManual("control", "Treatment-A"))
    assertEquals(listOf(false, true), autoAndManual("control", "Treatment-B"))
    assertEquals(listOf(false, false), autoAndManual("control", "treatment-a"))
    // Anyone in the alternative-alert experiment gets no deeplinking.
    assertEquals(listOf(false, false), autoAndManual("variant-x", "Treatment-A"))
    assertEquals(listOf(false, false), autoAndManual("variant-x", "Treatment-B"))
  }

  @Test
  fun retailerActivationIsTrueOnlyWhenTheApiHasOne() = runBlocking<Unit> {
    val date = getFromDate()
    val ras = RASRepository(RetrofitClient.retailerActivationApi, events)
    assertTrue(ras.getRetailerActivationFromNetwork(42, 101, date, "Google Chrome"))
    assertFalse(ras.getRetailerActivationFromNetwork(42, 102, date, "Google Chrome"))

    // Nothing listens on port 1 of the loopback, so the call fails and reads false instead of
    // throwing.
    val unreachable = Retrofit.Builder().baseUrl("http://127.0.0.1:1/").addConverterFactory(GsonConverterFactory.create())
      .build().create(RetailerActivationService::class.java)
    assertFalse(RASRepository(unreachable, events).getRetailerActivationFromNetwork(42, 101, date, "Google Chrome"))
  }

  /** Serves these variants and answers a fresh use case over a fresh repository. */
  private fun flagr(alternative: String, deeplinking: String = "control"): FlagrExperimentUseCase {
    // Flag names are keys of one JSON object, each holding its flagID and variantKey.
    LocalApiServer.setData("flagr-variants.json", """{"$ALTERNATIVE_ALERT":{"flagID":1,"variantKey":"$alternative"},""" +
      """"mobile-app-android-dr-custom-deeplinking":{"flagID":2,"variantKey":"$deeplinking"}}""")
    // A fresh repository is used so no answer cached by an earlier call hides the new variants.
    return FlagrExperimentUseCase(FlagrExperimentRepository(RetrofitClient.flagrApi, events))
  }

  private companion object {
    const val ALTERNATIVE_ALERT = "mobile-app-android-dr-alternative-alert"
  }
}
