package com.ef.easyfundraising

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.ef.easyfundraising.donationReminder.DrStoreImpl
import com.ef.easyfundraising.donationReminder.auth.UserIdManagerImpl
import com.ef.easyfundraising.stubs.LocalApiServer
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableFirebaseMessagingService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EasyfundraisingBridgeModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val answers = mutableListOf<List<Any?>>()
  private val callback = Callback { args -> answers += args.toList() }

  private fun module(withActivity: Boolean = true): EasyfundraisingBridgeModule {
    val reactContext = ReactApplicationContext(app)
    if (withActivity) reactContext.onHostResume(controller.get())
    return EasyfundraisingBridgePackage().createNativeModules(reactContext).single() as EasyfundraisingBridgeModule
  }

  @Before
  fun startApi() {
    LocalApiServer.start()
  }

  @Test
  fun thePushPayloadIsAnsweredOnceAndItsOpenTrackedWithIterable() {
    val notification = Notification("m1", "d1", "Title", "Text", "CHANNEL_NEWS", "open", "https://x.example",
      """{"campaignId":11,"templateId":22,"messageId":"it-1"}""")
    Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
      .putExtra(MainActivity.NOTIFICATION, notification.toBundle())).setup()
    module().getPushNotificationPayload(callback)
    assertEquals(IterableApi.PushOpen(11, 22, "it-1"), IterableApi.getInstance().lastPushOpen)
    module().getPushNotificationPayload(callback)
    assertEquals(listOf(listOf("open", "https://x.example"), listOf("", "")), answers)
  }

  @Test
  fun aRegisteredTokenIsStoredWhereOnNewTokenStoresIt() {
    val refreshes = IterableFirebaseMessagingService.tokenRefreshCount
    module().registerUserIdForNeolane("user", "token-2", callback, callback)
    val prefs = app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE)
    assertEquals("token-2", prefs.getString(app.getString(R.string.pushToken), null))
    assertEquals(refreshes + 1, IterableFirebaseMessagingService.tokenRefreshCount)
    assertEquals(listOf(listOf("OK", "token-2")), answers)
  }

  @Test
  fun installAndUserIdsLandInTheDataStoresOnlyWithAnActivity() {
    module().setInstallId("install-1", callback)
    module().setUserId(42.9, callback, callback)
    Host.settle(3000)
    assertEquals("install-1", runBlocking { DrStoreImpl(app).getInstallId().first() })
    assertEquals(42L, runBlocking { UserIdManagerImpl(app).getUserId().first() })
    Host.received("authenticationChange")
    assertEquals(listOf(listOf(true), listOf(true)), answers)

    module(withActivity = false).setInstallId("install-2", callback)
    module(withActivity = false).setUserId(7.0, callback, callback)
    assertEquals(List(2) { listOf(false, "There is no current activity") }, answers.drop(2))
  }

  @Test
  fun withoutThePlayStoreTheReferrerFeatureIsNotSupported() {
    module().requestPlaystoreReferralDetails(callback)
    assertEquals(listOf(listOf(false, "FEATURE NOT SUPPORTED", "", "", "", "")), answers)
  }

  @Test
  fun throughThePlayStoreTheReferrerIsReadInFull() {
    PlayStore.install("utm_source=mail")
    val seconds = (System.currentTimeMillis() / 1000).toString()
    module().requestPlaystoreReferralDetails(callback)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf(listOf(true, "OK", "utm_source=mail", seconds, seconds, "false")), answers)
  }

  @Test
  fun theNotificationPermissionAnswersYesOnlyWhenGranted() {
    val module = module()
    module.shouldShowPermissionRationale(callback)
    module.askForNotificationPermission(callback)
    val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    controller.get().onRequestPermissionsResult(101, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    controller.pause().resume()
    module.onRequestPermissionsResult(101, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    module.onRequestPermissionsResult(101, permissions, intArrayOf())
    assertEquals(listOf(listOf(false), listOf("YES"), listOf("NO"), listOf("NO")), answers)
  }

  @Test
  fun theDonationReminderAndSettingsMethods() {
    val module = module()
    module.isDREnabled(callback)
    Host.enableService()
    module.isDREnabled(callback)
    module.logMessage("hello", callback)
    module.openAccessibilitySettings(callback)
    module.openDisplaySettings(callback)
    assertEquals(listOf(listOf(false), listOf(true), listOf(), listOf(), listOf()), answers)
    val started = List(2) { shadowOf(app).nextStartedActivity }
    assertEquals(setOf(Settings.ACTION_ACCESSIBILITY_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS), started.map { it.action }.toSet())
    assertTrue(started.all { it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 })
  }
}
