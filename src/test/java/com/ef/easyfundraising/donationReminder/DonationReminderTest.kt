package com.ef.easyfundraising.donationReminder

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.ef.easyfundraising.Host
import com.ef.easyfundraising.R
import com.ef.easyfundraising.ShadowNodeSearch
import com.ef.easyfundraising.donationReminder.api.analytics.AlertConfiguration
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEventsImpl
import com.ef.easyfundraising.donationReminder.api.analytics.Level
import com.ef.easyfundraising.donationReminder.api.analytics.RedirectMethod
import com.ef.easyfundraising.donationReminder.auth.UserIdManagerImpl
import com.ef.easyfundraising.stubs.LocalApiServer
import com.ef.easyfundraising.stubs.RemoteConfigServer
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

/**
 * ShadowNodeSearch lets the service find the address bar by view id in the windows Host builds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowNodeSearch::class])
class DonationReminderTest {
  private val app = RuntimeEnvironment.getApplication()
  private val chrome = "com.android.chrome"

  @Before
  fun setUp() {
    LocalApiServer.start()
    LocalApiServer.reset()
    // The test WorkManager lets the heartbeat work be enqueued and inspected without a real
    // scheduler.
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
  }

  @Test
  fun aRetailerPageInChromeShowsTheAlertActivatesAndConfirms() {
    val service = Host.connectService()
    Host.browse(service, chrome, "https://www.example-shop.com/shoes")
    Host.settle()
    val overlay = Host.overlays().single()
    assertEquals(View.VISIBLE, overlay.visibility)
    assertEquals("Get a free donation of up to 2.5% for your cause", overlay.findViewById<TextView>(R.id.description).text.toString())

    overlay.findViewById<View>(R.id.ctaButton).performClick()
    Host.settle()
    val visit = shadowOf(app).nextStartedActivity
    // The visit opens in the browser the shop page was in, at the donation site's visit path for
    // the retailer.
    assertEquals(listOf(Intent.ACTION_VIEW, chrome), listOf(visit.action, visit.`package`))
    assertEquals("www.donations.example/retailer/example-shop/visit", visit.data!!.host + visit.data!!.path)

    // Back on the shop after activating, the alert shows its completed view in place of the offer.
    Host.browse(service, chrome, "https://www.example-shop.com/shoes")
    Host.settle()
    assertEquals(View.VISIBLE, overlay.findViewById<View>(R.id.completedRootView).visibility)
    assertEquals(View.INVISIBLE, overlay.findViewById<View>(R.id.donationRootView).visibility)

    // A page matching no retailer hides the alert.
    Host.browse(service, chrome, "https://www.unknown.example/")
    Host.settle()
    assertEquals(View.INVISIBLE, overlay.visibility)

    // A Settings screen titled with the service's name counts as the user opening its settings.
    Host.windowOf(service, "com.android.settings", "action_bar" to app.getString(R.string.accessibility_service_title))
    Host.received("openDrSettings")
  }

  @After
  fun tearDown() {
    // The remote config is shared across tests, so each test's changes are undone after it.
    RemoteConfigServer.reset()
  }

  @Test
  fun aRetailerSuppressedByTheRemoteConfigShowsNoAlert() {
    val shipped = RemoteConfigServer.values.getValue("dr_remote_config_json")
    // This works only while the shipped JSON holds this exact empty list. Otherwise nothing is
    // suppressed and the first assertion fails.
    val suppressed = shipped.replace("\"suppressedRetailers\":[]", "\"suppressedRetailers\":[101]")
    RemoteConfigServer.setValues(Gson().toJson(mapOf("dr_remote_config_json" to suppressed)))
    val service = Host.connectService()
    Host.browse(service, chrome, "https://www.example-shop.com/shoes")
    Host.settle()
    assertTrue(Host.overlays().none { it.visibility == View.VISIBLE })
    // Another retailer still shows, so only 101 is held back.
    Host.browse(service, chrome, "https://books.example/store/x")
    Host.settle()
    assertEquals(View.VISIBLE, Host.overlays().single().visibility)
  }

  @Test
  fun anAnalyticsEventReachesTheServerWithItsFieldsFilled() {
    val analytics = AnalyticsEventsImpl(app, UserIdManagerImpl(app), DrStoreImpl(app))
    analytics.displayAlert(AlertConfiguration.Alert, "alert-1", 101, "example-shop.com/shoes", chrome, "Google Chrome", RedirectMethod.None, "ANC")
    val event = Host.received("displayAlert")
    assertEquals(listOf("donation-reminder", "donationAlert", "info"), listOf("property", "category", "level").map { event[it].asString })
    val data = event["eventData"].asJsonObject
    // Every field arrives as a string: retailer 101 as "101", RedirectMethod.None as "none",
    // staging as "false".
    assertEquals(
      listOf("alert", "alert-1", "101", "example-shop.com/shoes", chrome, "Google Chrome", "none", "ANC", EVENT_TOOLBAR_VERSION, "false"),
      listOf("alertConfiguration", "alertId", "retailerId", "url", "appId", "browser", "redirectMethod", "toolbarBrowser", "toolbarVersion", "staging")
        .map { data[it].asString }
    )
    // These differ per install and run, so only their presence is checked.
    assertTrue(listOf("installationId", "sessionId", "userIdOverride", "device").all { data[it].asString.isNotEmpty() })
    assertTrue(event["eventTime"].asString.isNotEmpty())

    // An experiment event is named by its flag and sent with category "experiment".
    analytics.experimentEvent("mobile-app-android-dr-ras-api", jsonData = "{}", level = Level.Error)
    val experiment = Host.received("mobile-app-android-dr-ras-api")
    assertEquals(listOf("experiment", "error"), listOf(experiment["category"].asString, experiment["level"].asString))
  }

  @Test
  fun theServiceSchedulesTheHeartbeatWhichReportsTheServiceState() {
    Host.connectService()
    // Connecting the service enqueues the heartbeat as unique work, so there is exactly one entry.
    val heartbeat = WorkManager.getInstance(app).getWorkInfosForUniqueWork(UrlExtractorService.HEARTBEAT_WORK).get().single()
    assertEquals(WorkInfo.State.ENQUEUED, heartbeat.state)

    // The worker runs directly, outside WorkManager's schedule.
    val worker = TestWorkerBuilder.from(app, HeartbeatWorker::class.java, Executors.newSingleThreadExecutor()).build()
    assertEquals(ListenableWorker.Result.success(), worker.doWork())
    // The service was enabled through Host, so the heartbeat reports drEnabled as the string
    // "true".
    assertEquals("""{"drEnabled":"true"}""", Host.received("monitoringEvent", "heartBeat")["eventData"].asJsonObject["jsonData"].asString)
  }
}
