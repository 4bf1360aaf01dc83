package com.ef.easyfundraising.donationReminder

import android.animation.AnimatorSet
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.ef.easyfundraising.Host
import com.ef.easyfundraising.R
import com.ef.easyfundraising.donationReminder.DRNotificationCoordinator.RetailerSession
import com.ef.easyfundraising.donationReminder.api.RetrofitClient
import com.ef.easyfundraising.donationReminder.api.config.Config
import com.ef.easyfundraising.donationReminder.api.featureToggles.FeatureTogglesRepository
import com.ef.easyfundraising.donationReminder.api.retailers.Retailer
import com.ef.easyfundraising.donationReminder.auth.UserIdManagerImpl
import com.ef.easyfundraising.stubs.LocalApiServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DRNotificationCoordinatorTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  private val analytics = RecordingAnalytics()
  private val efrTracker = EFRWebsiteTrackerImpl()
  private val windowManager = app.getSystemService(WindowManager::class.java)
  private lateinit var visiter: RetailerVisiter
  private lateinit var coordinator: DRNotificationCoordinator

  @Before
  fun setUp() {
    LocalApiServer.start()
    // The server outlives a test, so start is followed by reset to clear data served to an earlier
    // test.
    LocalApiServer.reset()
    val userIdManager = UserIdManagerImpl(app)
    val toggles = FeatureTogglesRepository(RetrofitClient.api, analytics.events)
    // Dispatchers.IO keeps the visiter's network calls off the main looper that Host.settle
    // drives.
    visiter = RetailerVisiter(app, userIdManager, toggles, analytics.events, CoroutineScope(Dispatchers.IO))
    coordinator = DRNotificationCoordinator(app, windowManager, LayoutInflater.from(app), visiter, analytics.events, efrTracker)
  }

  /**
   * Retailer n has domain rn.example, and the browser is Chrome's entry in the default config.
   */
  private fun session(id: Long) = RetailerSession(
    Retailer(id, "r$id", "R$id", 1, "r$id.example", "", "Up to 3% donation", listOf("r$id.example"), null, "3%", 1, 1, 0, 0, null),
    "r$id.example/item", Config.default.browsers!!.first { it.packageName == "com.android.chrome" }
  )

  /**
   * The newest overlay is taken, because earlier alerts stay in the window manager.
   */
  private fun overlay() = Host.overlays().last()

  private fun tap(id: Int) = overlay().findViewById<View>(id).performClick()

  /**
   * This maps retailer id to the epoch-ms time its dismissal ends, and the test edits it in place.
   */
  private fun dismissTimeouts() = coordinator.read<HashMap<Long, Long>>("dismissTimeouts")

  @Test
  fun dismissedRetailerIsStoodDownUntilItsCooldownEnds() {
    coordinator.show(session(1))
    // Closing starts the cooldown, so the same retailer is stood down with a reason, while another
    // retailer still shows.
    tap(R.id.closeText)
    coordinator.show(session(1))
    assertEquals(listOf("Retailer was dismissed"), analytics.standDowns())
    coordinator.show(session(2))
    assertEquals(listOf(1L, 2L), analytics.displayed())

    // A cooldown that ended 1 ms ago has lapsed, so retailer 1 shows again.
    dismissTimeouts()[1L] = System.currentTimeMillis() - 1
    coordinator.show(session(1))
    assertEquals(listOf(1L, 2L, 1L), analytics.displayed())
  }

  @Test
  fun retailerActivatedByTheApiIsStoodDown() {
    // The API's answer decides: activated is stood down, not activated is shown.
    coordinator.show(session(1), useRASApi = true, isRetailerActivated = true)
    assertEquals(listOf("Retailer is already activated, API check"), analytics.standDowns())
    assertEquals(emptyList<Long>(), analytics.displayed())
    coordinator.show(session(1), useRASApi = true, isRetailerActivated = false)
    assertEquals(listOf(1L), analytics.displayed())
  }

  @Test
  fun recentEfrVisitSuppressesTheAlertAndStartsTheDismissCooldown() {
    efrTracker.trackLastUrlVisited("easyfundraising.org.uk/cause")
    coordinator.show(session(1))
    // A recent visit to the fundraising site suppresses the alert, but not when useRASApi is set.
    coordinator.show(session(2), useRASApi = true)
    assertEquals(listOf(2L), analytics.displayed())

    // With the last visit at epoch 0 the visit window has lapsed, yet retailer 1 is stood down as
    // dismissed because the suppression started its cooldown.
    efrTracker.write("lastTimeVisited", 0L)
    coordinator.show(session(1))
    assertEquals(
      listOf("Retailer is being suppressed due to recent EFR visit", "Retailer was dismissed"), analytics.standDowns()
    )
  }

  @Test
  fun onlyAForcedHideTakesTheAlertAwayWhileActivating() {
    coordinator.show(session(1))
    tap(R.id.ctaButton)
    // After the CTA tap the alert is activating, so a plain hide is ignored.
    coordinator.hideNotification()
    assertEquals(View.VISIBLE, overlay().visibility)
    coordinator.hideNotification(forced = true)
    assertEquals(View.INVISIBLE, overlay().visibility)
    // A forced hide with no visit tracked starts no cooldown.
    assertNull(dismissTimeouts()[1L])

    coordinator.show(session(1))
    tap(R.id.ctaButton)
    efrTracker.trackLastUrlVisited("easyfundraising.org.uk/retailer/r1/visit")
    coordinator.hideNotification(forced = true)
    // Once r1's visit URL is tracked, the forced hide starts the cooldown. 3,500,000 ms is just
    // under an hour, which leaves slack for the test's own run time.
    assertTrue(dismissTimeouts()[1L]!! > System.currentTimeMillis() + 3_500_000)
    coordinator.show(session(1))
    assertEquals(listOf("Retailer was dismissed"), analytics.standDowns())
  }

  @Test
  fun jobsOfAHiddenAlertLeaveTheNextAlertAlone() {
    coordinator.show(session(1))
    tap(R.id.ctaButton)
    // The 1100 ms let the activation move on before the same retailer is shown again in its
    // completed view.
    Host.settle(1100)
    coordinator.show(session(1))
    assertEquals(View.VISIBLE, overlay().findViewById<View>(R.id.completedRootView).visibility)
    coordinator.hideNotification()
    Host.settle(1000)
    coordinator.show(session(2))
    // After 9500 ms, with the earlier alert's jobs having run, session 2's alert must still be
    // visible.
    Host.settle(9500)
    assertEquals(View.VISIBLE, overlay().visibility)

    coordinator.show(session(3))
    tap(R.id.ctaButton)
    coordinator.hideNotification(forced = true)
    coordinator.show(session(4))
    // Jobs begun by the forcibly hidden alert 3 must leave alert 4's offer view showing.
    Host.settle(5500)
    assertEquals(View.VISIBLE, overlay().findViewById<View>(R.id.donationRootView).visibility)
    // Retailer 1 counts twice: shown fresh, then shown again in its completed state.
    assertEquals(listOf(1L, 1L, 2L, 3L, 4L), analytics.displayed())
  }

  @Test
  fun theLoadingDotsStopWhenTheAlertLeavesTheWindow() {
    coordinator.show(session(1))
    // The 100 ms let the dots' animation start on the paused choreographer.
    Host.settle(100)
    val dots = overlay().findViewById<JumpingDotsView>(R.id.ctaLoadingView).read<AnimatorSet>("animatorSet")
    assertTrue(dots.isStarted)
    // Removing the view detaches it, and the dots must stop then, or the endless animation would
    // keep the looper busy.
    windowManager.removeView(overlay())
    Host.settle(100)
    assertFalse(dots.isStarted)
  }

  @Test
  fun withoutTheSessionsBrowserTheVisitOpensInAnyViewer() {
    val url = "https://www.donations.example/retailer/r1/visit"
    // With checkActivities on, startActivity fails unless some activity resolves the intent, so a
    // viewer is registered.
    shadowOf(app).checkActivities(true)
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)),
      ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer.example"; name = "Viewer" } })
    // Chrome isn't installed here, so the intent must carry no package and any viewer may take it.
    visiter.openUrlInBrowser(url, session(1).browserConfig)
    val started = shadowOf(app).nextStartedActivity
    assertEquals(listOf(url, null), listOf(started.dataString, started.`package`))
    // It is started from the application context, not an activity, so a new task is required.
    assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
  }
}
