package com.ef.easyfundraising.donationReminder

import android.app.Application
import android.view.LayoutInflater
import android.view.WindowManager
import com.ef.easyfundraising.donationReminder.api.RetrofitClient
import com.ef.easyfundraising.donationReminder.api.config.BrowserConfig
import com.ef.easyfundraising.donationReminder.api.config.Config
import com.ef.easyfundraising.donationReminder.api.featureToggles.FeatureTogglesRepository
import com.ef.easyfundraising.donationReminder.api.flagr.FlagrExperimentRepository
import com.ef.easyfundraising.donationReminder.api.flagr.FlagrExperimentUseCase
import com.ef.easyfundraising.donationReminder.api.retailers.RASRepository
import com.ef.easyfundraising.donationReminder.api.retailers.RetailersRepository
import com.ef.easyfundraising.donationReminder.auth.UserIdManagerImpl
import com.ef.easyfundraising.stubs.LocalApiServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UrlHandlerTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  private val analytics = RecordingAnalytics()
  /**
   * Construction throws if the default config lacks either browser package.
   */
  private val chrome = Config.default.browsers!!.first { it.packageName == "com.android.chrome" }
  private val samsung = Config.default.browsers!!.first { it.packageName == "com.sec.android.app.sbrowser" }
  private var v2 = false
  private lateinit var coordinator: DRNotificationCoordinator
  private lateinit var handler: UrlHandler

  @Before
  fun setUp() {
    // start is idempotent and the server lives as long as the JVM, so reset drops the data and
    // events earlier tests left behind.
    LocalApiServer.start()
    LocalApiServer.reset()
  }

  /** Serves [retailers] in the given management mode and wires the handler as the service does. */
  private fun wire(v2: Boolean, retailers: String) {
    this.v2 = v2
    LocalApiServer.setData("feature-toggles.json", togglesJson(v2))
    // The toggle and the file must agree: v2 reads retailers.v2.json and v1 reads retailers.json.
    LocalApiServer.setData(if (v2) "retailers.v2.json" else "retailers.json", retailers)
    val events = analytics.events
    val userIdManager = UserIdManagerImpl(app)
    val toggles = FeatureTogglesRepository(RetrofitClient.api, events)
    val efrTracker = EFRWebsiteTrackerImpl()
    val visiter = RetailerVisiter(app, userIdManager, toggles, events, CoroutineScope(Dispatchers.IO))
    coordinator = DRNotificationCoordinator(
      app, app.getSystemService(WindowManager::class.java), LayoutInflater.from(app), visiter, events, efrTracker
    )
    handler = UrlHandler(
      GetRetailersUseCase(RetailersRepository(RetrofitClient.retailersApi, events, toggles), toggles, events),
      coordinator, efrTracker, FlagrExperimentUseCase(FlagrExperimentRepository(RetrofitClient.flagrApi, events)),
      userIdManager, events, RASUseCase(RASRepository(RetrofitClient.retailerActivationApi, events))
    )
  }

  /** The retailer whose alert [url] brings up in [browser], if any; the alert is then taken down. */
  private fun shown(url: String, browser: BrowserConfig = chrome): Long? {
    // Clearing the calls means displayed() sees only this URL's alerts. singleOrNull gives null
    // for none and also for more than one.
    analytics.calls.clear()
    runBlocking { handler.handleUrl(url, browser, v2) }
    // Each URL must start with no alert showing.
    coordinator.hideNotification()
    return analytics.displayed().singleOrNull()
  }

  @Test
  fun v2WildcardDomainsMatchAndInvalidPatternsNever() {
    wire(true, retailersJson(
      retailerJson(1, "*.shop.example"),
      retailerJson(2, "a.*.bad.example", "**.two.example", "*.com", "*")
    ))
    // "*.shop.example" also matches the bare domain and deeper subdomains.
    assertEquals(1L, shown("https://shop.example/shoes"))
    assertEquals(1L, shown("https://www.sub.shop.example"))
    // A wildcard in the middle, "**", "*" before a bare TLD and a lone "*" never match.
    for (url in listOf("a.x.bad.example", "x.two.example", "store.com", "other.example")) {
      assertNull(url, shown("https://$url/"))
    }
  }

  @Test
  fun v2PathSegmentsAndDenyList() {
    wire(true, retailersJson(
      retailerJson(3, "books.example/store/*/item"),
      retailerJson(5, "*.deny.example", denied = "\"deny.example/account*\""),
      retailerJson(4, "deep.example/a/b")
    ))
    assertEquals(3L, shown("books.example/store/42/item"))
    // Extra trailing segments still match.
    assertEquals(3L, shown("books.example/store/42/item/reviews"))
    // "*" fills exactly one segment; a different or missing next segment misses.
    assertNull(shown("books.example/store/42/other"))
    assertNull(shown("books.example/store"))
    assertEquals(4L, shown("deep.example/a/b/c"))
    assertNull(shown("deep.example/b/c/d"))
    assertEquals(5L, shown("deny.example/shop"))
    // A deny-list pattern wins over a matching domain.
    assertNull(shown("deny.example/account/orders"))
  }

  @Test
  fun samsungMatchesOnTheDomainOnly() {
    // aasc = 0 turns the retailer off in Chrome, and aass = 0 turns it off in Samsung.
    wire(true, retailersJson(
      retailerJson(10, "samsung.example", aasc = 0),
      retailerJson(11, "chrome.example", aass = 0),
      retailerJson(12, "paths.example/store/*/item")
    ))
    assertEquals(10L, shown("samsung.example", samsung))
    assertNull(shown("samsung.example"))
    assertEquals(11L, shown("chrome.example"))
    assertNull(shown("chrome.example", samsung))
    // Samsung ignores the path part of the pattern: the bare domain matches there but not in
    // Chrome.
    assertEquals(12L, shown("paths.example", samsung))
    assertNull(shown("paths.example"))

    wire(false, retailersJson(retailerJson(20, domain = "v1.example", path = "/shop")))
    // In v1, Samsung matches only the exact bare domain, while Chrome also accepts www and URLs
    // under retailer_path.
    assertEquals(20L, shown("v1.example", samsung))
    assertNull(shown("v1.example/shop", samsung))
    assertNull(shown("sub.v1.example", samsung))
    assertEquals(20L, shown("https://www.v1.example/shop/shoes"))
  }

  @Test
  fun notParticipatingRetailerIsReportedOncePerTimeout() {
    // Nothing is served as participating, and reset left the shipped not-participating data in
    // place.
    wire(false, retailersJson())
    val start = System.currentTimeMillis()
    assertNull(shown("https://www.not-participating.example/deals"))
    assertTrue(analytics.args("donationAlertNotParticipating").single()[0].toString().contains("\"retailerId\":\"901\""))
    val deadlines = handler.read<HashMap<Long, Long>>("nextTimeVisitNPRTimeout")
    // The deadline is one hour (3,600,000 ms) after the report, with 10 s of slack for the test's
    // own run time.
    assertTrue(deadlines[901L]!! - start in 3_600_000L..3_610_000L)

    // Reports are keyed by retailer id, so another path on the same domain stays silent.
    shown("not-participating.example/other")
    assertEquals(0, analytics.args("donationAlertNotParticipating").size)

    // This is the handler's own map, so moving the deadline into the past allows one more report.
    deadlines[901L] = System.currentTimeMillis() - 1
    shown("not-participating.example")
    assertEquals(1, analytics.args("donationAlertNotParticipating").size)
  }
}
