package com.ef.easyfundraising.donationReminder

import android.app.Application
import android.text.SpannableString
import com.ef.easyfundraising.donationReminder.api.config.Config
import com.ef.easyfundraising.donationReminder.api.config.getField
import com.ef.easyfundraising.donationReminder.api.retailers.Retailer
import com.ef.easyfundraising.donationReminder.api.retailers.extractDonationRate
import com.ef.easyfundraising.donationReminder.api.retailers.getDonationMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RetailerMessagesTest {
  private val app: Application = RuntimeEnvironment.getApplication()

  /**
   * Only the donation message and the rate are set, and the other fields are null.
   */
  private fun message(donationMessage: String?, rate: String?) = Retailer(
    1, "r", "R", 1, null, null, donationMessage, null, null, rate, null, null, null, null, null
  ).getDonationMessage(app).toString()

  @Test
  fun donationRateIsTheFirstPercentOrPoundAmount() {
    assertEquals("3.5%", SpannableString("Up to 3.5% back").extractDonationRate())
    assertEquals("£2.50", SpannableString("£2.50 per order, or 4%").extractDonationRate())
    // A number with no % or £ gives an empty string, not null.
    assertEquals("", SpannableString("Up to 5 back").extractDonationRate())
  }

  @Test
  fun donationMessageWinsOverTheRate() {
    // The message's markup is dropped, and its rate wins over the rate field.
    assertEquals("Get a free donation of up to 4% for your cause", message("Up to <b>4%</b> donation", "9%"))
    assertEquals("Get a free donation of up to £5.00 for your cause", message(null, "£5.00"))
    // With neither set, the message is empty.
    assertEquals("", message(null, null))
  }

  @Test
  fun nullConfigFieldFallsBackToTheDefaultAndIsReported() {
    val analytics = RecordingAnalytics()
    // A null field gives the default, 3600, plus one monitoring event naming the field.
    assertEquals(3600L, Config(nprVisitTimeoutInSeconds = null).getField("nprVisitTimeoutInSeconds", analytics.events))
    assertTrue(analytics.args("monitoringEvent").single()[0].toString().contains("nprVisitTimeoutInSeconds"))
    assertEquals(5L, Config(nprVisitTimeoutInSeconds = 5).getField("nprVisitTimeoutInSeconds", analytics.events))
    // A set field is read as is and reports nothing, so there is still only one call.
    assertEquals(1, analytics.calls.size)
  }
}
