package com.ef.easyfundraising

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.iterable.iterableapi.IterableFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationHandlerTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * JUnit makes a new instance for each test, so every test gets a fresh service.
   */
  private val handler = Robolectric.setupService(PushNotificationHandler::class.java)
  private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

  /**
   * Only data fields are set and there is no notification payload, so whatever is posted is built
   * by the handler.
   */
  private fun receive(vararg data: Pair<String, String>) =
    handler.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(*data)).build())

  @Test
  fun aDataMessagePostsANotificationThatOpensMainActivityAndGhostPushesPostNothing() {
    receive("body" to "Shop now", "channel" to "cause", "action" to "open", "url" to "https://x.example")
    val notification = posted.single()
    assertEquals("CHANNEL_CAUSES", notification.channelId)
    // The title is fixed and does not come from the message.
    assertEquals("charityapp", notification.extras.getString("android.title"))
    val intent = shadowOf(notification.contentIntent).savedIntent
    assertEquals(MainActivity::class.java.name, intent.component!!.className)
    // The body travels as "message" in the bundle, alongside action and url.
    val bundle = intent.getBundleExtra(MainActivity.NOTIFICATION)!!
    assertEquals(listOf("open", "https://x.example", "Shop now"), listOf(bundle.getString("action"), bundle.getString("url"), bundle.getString("message")))

    // A ghost push posts nothing, and so does an itbl with no isGhostPush flag, which leaves the
    // one notification.
    receive("body" to "ghost", "itbl" to """{"isGhostPush":true}""")
    receive("body" to "no flag", "itbl" to "{}")
    assertEquals(1, posted.size)
    // An explicit false does post, and channel "offers" maps to CHANNEL_OFFERS.
    receive("body" to "shown", "channel" to "offers", "itbl" to """{"isGhostPush":false}""")
    assertEquals(setOf("CHANNEL_CAUSES", "CHANNEL_OFFERS"), posted.map { it.channelId }.toSet())
  }

  @Test
  fun aNewTokenIsStoredAndHandedToIterable() {
    // The count is class-wide and other tests may have raised it, so only the step of one is
    // checked.
    val refreshes = IterableFirebaseMessagingService.tokenRefreshCount
    handler.onNewToken("token-1")
    val prefs = app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE)
    assertEquals("token-1", prefs.getString(app.getString(R.string.pushToken), null))
    assertEquals(refreshes + 1, IterableFirebaseMessagingService.tokenRefreshCount)
  }
}
