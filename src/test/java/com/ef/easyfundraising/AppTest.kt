package com.ef.easyfundraising

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.adobe.marketing.mobile.MobileCore
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun startCreatesTheChannelsAndSetsUpAdobe() {
    val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.associate { it.id to it.name }
    assertEquals(mapOf("CHANNEL_OFFERS" to "Offers", "CHANNEL_CAUSES" to "Causes", "CHANNEL_NEWS" to "News"), channels)
    assertEquals(app.getString(R.string.ADOBE_APP_ID), MobileCore.appId)
    assertEquals(7, MobileCore.registeredExtensions.takeLast(7).distinct().size)
  }

  @Test
  fun aNotificationLaunchStoresItsValuesAndAnyOtherLaunchBlanksThem() {
    val notification = Notification("m1", "d1", "Title", "Text", "CHANNEL_NEWS", "open", "https://x.example", "{}")
    val activity = launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.NOTIFICATION, notification.toBundle()))
    assertEquals(listOf("open", "https://x.example", "m1", "d1", "{}"), stored())
    val delegate = ReactActivity::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(activity)
    val launchOptions = ReactActivityDelegate::class.java.getDeclaredMethod("getLaunchOptions").apply { isAccessible = true }.invoke(delegate) as Bundle
    assertEquals("open", launchOptions.getBundle("launchOptions")!!.getBundle(MainActivity.NOTIFICATION)!!.getString("action"))

    launch(Intent(app, MainActivity::class.java))
    assertEquals(List(5) { "" }, stored())
  }

  private fun launch(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

  private fun stored() = app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE).let { prefs ->
    listOf(R.string.launchAction, R.string.launchUrl, R.string.messageId, R.string.deliveryId, R.string.iterableData)
      .map { prefs.getString(app.getString(it), null) }
  }
}
